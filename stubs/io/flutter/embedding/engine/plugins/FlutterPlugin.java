// Stand-in for the Flutter engine.
package io.flutter.embedding.engine.plugins;

public interface FlutterPlugin {
}
