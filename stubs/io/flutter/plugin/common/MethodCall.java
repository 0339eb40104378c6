// Stand-in for the Flutter engine's method call (not the real engine): a is the method's name.
package io.flutter.plugin.common;

public final class MethodCall {
    public final String a;

    public MethodCall(String method) {
        a = method;
    }
}
