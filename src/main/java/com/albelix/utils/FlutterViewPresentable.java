/*
 * Base for screens that talk to Flutter over a method channel. A subclass sets channelName, then
 * calls addChannelListeners, which uses that name as the engine cache key, so screens with the
 * same channel share one engine that stays cached. Calls from Dart go to didReceiveResponse, empty
 * here for subclasses to override, and are always answered with a null success. sendData does
 * nothing until the channel is opened.
 */
package com.albelix.utils;

import android.content.Context;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

/**
 * A screen that shows a Flutter view: one cached engine per channel, whose calls from Flutter
 * arrive in didReceiveResponse and to which sendData sends.
 */
public class FlutterViewPresentable extends BaseActivity {

    protected String channelName;
    protected String engineId;
    private MethodChannel methodChannel;

    public void addChannelListeners(Context context) {
        engineId = channelName;
        methodChannel = openChannel(context, engineId, DartExecutor.DartEntrypoint.createDefault(), channelName,
                new MethodChannel.MethodCallHandler() {
                    @Override
                    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
                        didReceiveResponse(call.method, call.arguments);
                        result.success(null);
                    }
                });
    }

    public void sendData(String channel, Map data) {
        if (methodChannel != null) methodChannel.invokeMethod(channel, data);
    }

    public void didReceiveResponse(String channel, Object data) {
    }

    static MethodChannel openChannel(Context context, String engineId, DartExecutor.DartEntrypoint entrypoint,
                                     String channelName, MethodChannel.MethodCallHandler handler) {
        // The engine runs the entry point only when first created; a cached engine keeps its
        // running Dart state, and only the channel and its handler are new.
        FlutterEngine engine = FlutterEngineCache.getInstance().get(engineId);
        if (engine == null) {
            engine = new FlutterEngine(context.getApplicationContext());
            engine.getDartExecutor().executeDartEntrypoint(entrypoint);
            FlutterEngineCache.getInstance().put(engineId, engine);
        }
        MethodChannel channel = new MethodChannel(engine.getDartExecutor(), channelName);
        channel.setMethodCallHandler(handler);
        return channel;
    }
}
