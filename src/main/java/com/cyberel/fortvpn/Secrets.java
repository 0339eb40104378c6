/*
 * Loads the native "secrets" library on first use and exposes one native string method.
 */
package com.cyberel.fortvpn;

public final class Secrets {
    static {
        System.loadLibrary("secrets");
    }
    public final native String getKGxgipON(String input);
}
