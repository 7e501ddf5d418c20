/* Stands in for Flutter's BinaryMessenger: the app side of the channels, as method calls (no byte codec). */
package io.flutter.plugin.common;

public interface BinaryMessenger {

    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);

    void send(String channel, MethodCall call);
}
