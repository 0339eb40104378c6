/*
 * A FlutterPlugin with no members of its own.
 */
package app.core.web.plugin;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

public class AppPlugin implements FlutterPlugin {
}
