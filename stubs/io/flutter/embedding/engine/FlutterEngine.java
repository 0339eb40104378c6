// Stand-in for the Flutter engine: p() is its plugin registry, h() its Dart executor, j() the messenger.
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
