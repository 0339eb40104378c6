// Stand-in for the Flutter engine's plugin type (not the real engine).
package io.flutter.embedding.engine.plugins;

public interface FlutterPlugin {
}
