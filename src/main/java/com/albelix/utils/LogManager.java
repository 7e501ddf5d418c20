/*
 * Sends usage events to the server, one ServerLogRequest each, fired as soon as it is built.
 */
package com.albelix.utils;

import com.albelix.module.Module;

/**
 * Logs usage events to the server.
 */
public class LogManager {

    public static void logEvent(ServerLogRequest.EventType eventType, Module module, Integer clubId,
                                EventSourceType sourceType, String sourceId, String param1, String param2) {
        ServerLogRequest request = new ServerLogRequest(eventType);
        // The module contributes only its id, and only when present; the other parameters are
        // added whether or not they are null.
        if (module != null) request.addParam("moduleId", module.getId());
        request.addParam("clubId", clubId);
        request.addParam("sourceType", sourceType != null ? sourceType.getValue() : null);
        request.addParam("sourceId", sourceId);
        request.addParam("param1", param1);
        request.addParam("param2", param2);
        request.fire();
    }

    public static void logEvent(SourceInfo sourceInfo, ServerLogRequest.EventType eventType, Module module) {
        ServerLogRequest request = new ServerLogRequest(eventType);
        if (module != null) request.addParam("moduleId", module.getId());
        // Source type and id are added only when source info is given; this overload sends no club
        // id or free parameters.
        if (sourceInfo != null) {
            request.addParam("sourceType", sourceInfo.getSourceType());
            request.addParam("sourceId", sourceInfo.getSourceId());
        }
        request.fire();
    }
}
