/*
 * Stands in for Flutter's DartExecutor (no Dart runtime here). It remembers the entry point and
 * carries the channel messages: calls from the app are kept for the Dart side (the stand-in screen
 * of FlutterFragment), whose answers go to the handler the app set on that channel.
 */
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

public class DartExecutor implements BinaryMessenger {

    public static class DartEntrypoint {
        public final String pathToBundle;
        public final String dartEntrypointFunctionName;

        public DartEntrypoint(String pathToBundle, String dartEntrypointFunctionName) {
            this.pathToBundle = pathToBundle;
            this.dartEntrypointFunctionName = dartEntrypointFunctionName;
        }

        public static DartEntrypoint createDefault() {
            return new DartEntrypoint("flutter_assets", "main");
        }
    }

    /** The Dart side: told of each call the app sends. */
    public interface DartListener {
        void onCall(String channel, MethodCall call);
    }

    private DartEntrypoint entrypoint;
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    private final Map<String, MethodCall> lastSent = new HashMap<>();
    private DartListener dartListener;

    public void executeDartEntrypoint(DartEntrypoint entrypoint) {
        this.entrypoint = entrypoint;
    }

    public boolean isExecutingDart() {
        return entrypoint != null;
    }

    @Override
    public void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
        handlers.put(channel, handler);
    }

    @Override
    public void send(String channel, MethodCall call) {
        lastSent.put(channel, call);
        if (dartListener != null) dartListener.onCall(channel, call);
    }

    /** Attaches the Dart side and hands it the last call sent on each channel. */
    public void setDartListener(DartListener listener) {
        dartListener = listener;
        if (listener != null) {
            for (Map.Entry<String, MethodCall> call : lastSent.entrySet()) listener.onCall(call.getKey(), call.getValue());
        }
    }

    /** A call from the Dart side to the app's handler of the channel. */
    public void sendFromDart(String channel, MethodCall call) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) return;
        handler.onMethodCall(call, new MethodChannel.Result() {
            public void success(Object result) {
            }

            public void error(String errorCode, String errorMessage, Object errorDetails) {
            }

            public void notImplemented() {
            }
        });
    }
}
