// Stand-in for the Flutter engine: a is the method's name.
package io.flutter.plugin.common;

public final class MethodCall {
    public final String a;

    public MethodCall(String method) {
        a = method;
    }
}
