package com.albelix.utils;

/**
 * The kinds of GS list events the app reports (GSLogApi).
 */
public class GSErrorLog {

    public enum GSActivityLogTypes {
        LIST_SUCCESS, LIST_ERROR, ACTIVITY_AVAILABILITY_SUCCESS, ACTIVITY_AVAILABILITY_ERROR
    }
}
