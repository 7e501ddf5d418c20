/*
 * Hosts a Flutter view in a fragment and links it to native code over one method channel. A
 * subclass sets channelName, then calls addChannelListeners to start the Dart entry point and open
 * the channel. After that, sendData pushes maps to Dart, and every call from Dart reaches
 * didReceiveResponse.
 */
package com.albelix.utils;

import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

/**
 * A fragment that shows a Flutter view started at an entry point; see FlutterViewPresentable.
 */
public class FlutterViewPresentableFragment extends BaseFragment {

    protected String channelName;
    protected String engineId;
    private MethodChannel methodChannel;

    public void addChannelListeners(Context context, String entryPoint) {
        // The channel name also serves as the engine id, so channelName must be set before this
        // runs; a null name gives a null id.
        engineId = channelName;
        methodChannel = FlutterViewPresentable.openChannel(context, engineId,
                new DartExecutor.DartEntrypoint("flutter_assets", entryPoint), channelName,
                new MethodChannel.MethodCallHandler() {
                    @Override
                    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
                        didReceiveResponse(call.method, call.arguments);
                        // Each call from Dart is answered with a null success once
                        // didReceiveResponse returns, so the Dart side gets no reply value.
                        result.success(null);
                    }
                });
    }

    public void sendData(String channel, Map data) {
        // The channel argument is sent as the method name; before addChannelListeners has opened
        // the channel, the data is dropped.
        if (methodChannel != null) methodChannel.invokeMethod(channel, data);
    }

    /**
     * Empty hook that subclasses override to act on messages from Dart; by default they are
     * ignored.
     */
    public void didReceiveResponse(String channel, Object data) {
    }
}
