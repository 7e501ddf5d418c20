package com.albelix.myfitapplib.model;

/**
 * Share-with-friends settings (only a field type of GetAccountInfoApi).
 */
public class ShareFriends {
}
