// Stand-in for the Flutter engine (not the real engine): p() is its plugin registry, whose f(plugin) registers,
// and h() its Dart executor, whose j() gives the messenger that carries the method channels.
package io.flutter.embedding.engine;

import java.util.ArrayList;
import java.util.List;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;

public class FlutterEngine {
    public final List<FlutterPlugin> plugins = new ArrayList<>();
    private final BinaryMessenger messenger = new BinaryMessenger();

    public FlutterEngine p() {
        return this;
    }

    public void f(FlutterPlugin plugin) {
        plugins.add(plugin);
    }

    public FlutterEngine h() {
        return this;
    }

    public BinaryMessenger j() {
        return messenger;
    }
}
