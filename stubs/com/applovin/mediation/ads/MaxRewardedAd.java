// Stand-in for the AppLovin ad SDK: a rewarded ad, loaded and shown as an interstitial is.
package com.applovin.mediation.ads;

import android.app.Activity;

public class MaxRewardedAd extends MaxInterstitialAd {
    private MaxRewardedAd(String adUnitId, Activity activity) {
        super(adUnitId, activity);
    }

    public static MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        // A new object every call; AppLovin keeps one per ad unit.
        return new MaxRewardedAd(adUnitId, activity);
    }
}
