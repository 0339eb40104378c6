// Stand-in for the AppLovin MAX ad SDK (not the real SDK): why an ad failed.
package com.applovin.mediation;

public interface MaxError {
}
