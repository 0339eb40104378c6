// Stand-in for the AppLovin ad SDK: a banner that records being loaded, refreshed and destroyed.
package com.applovin.mediation.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MaxAdView extends View {
    public boolean loaded, autoRefresh, destroyed;

    public MaxAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only records the call here; AppLovin's banner requests an ad.
     */
    public void loadAd() {
        loaded = true;
    }

    public void startAutoRefresh() {
        autoRefresh = true;
    }

    public void destroy() {
        destroyed = true;
    }
}
