// Stand-in for the Flutter engine: send() is the Dart side calling a method on a channel.
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

public class BinaryMessenger {
    final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();

    public void send(String channel, String method, MethodChannel.Result result) {
        // Runs the handler synchronously, unlike Flutter's asynchronous messaging.
        handlers.get(channel).onMethodCall(new MethodCall(method), result);
    }
}
