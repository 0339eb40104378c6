// Stand-in for the AppLovin MAX ad SDK (not the real SDK): a loaded ad.
package com.applovin.mediation;

public interface MaxAd {
    String getAdUnitId();
}
