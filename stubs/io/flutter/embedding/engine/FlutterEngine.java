// Stand-in for the Flutter engine: the engine is its own Dart executor.
package io.flutter.embedding.engine;

import java.util.ArrayList;
import java.util.List;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;

public class FlutterEngine {
    private final List<FlutterPlugin> plugins = new ArrayList<>();
    private final BinaryMessenger messenger = new BinaryMessenger();

    public List<FlutterPlugin> getPlugins() {
        return plugins;
    }

    /**
     * Returns the engine itself; Flutter returns a separate DartExecutor.
     */
    public FlutterEngine getDartExecutor() {
        return this;
    }

    public BinaryMessenger getBinaryMessenger() {
        return messenger;
    }
}
