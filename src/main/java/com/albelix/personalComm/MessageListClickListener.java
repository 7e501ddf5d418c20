package com.albelix.personalComm;

/** Implemented by the activity that shows a MessageListAdapter: a tap on an image or button part. */
public interface MessageListClickListener {

    /** messagePart is the part's JSONObject, with the message's id added as "messageId". */
    void clickOnMessageAction(PCMessage message, Object messagePart);
}
