package com.albelix.utils;

/**
 * Names shared with the app's Flutter screens: channels, entry points and the calls on them.
 */
public class FlutterConstants {

    /** The call that carries a screen's data from the app to Flutter. */
    public static final String dataBus = "dataBus";

    public static class MethodChannel {
        public static final String pushSettings = "com.albelix/pushSettings";
        public static final String spotBooking = "com.albelix/spotBooking";
    }

    public static class EntryPoints {
        public static final String pushSettings = "pushSettings";
    }

    public static class Events {
        public static final String pushSettingUpdated = "pushSettingUpdated";
        public static final String spotSelected = "spotSelected";
    }
}
