/*
 * Hosts the Flutter UI and links Dart to native code. The "browser" channel opens the Browser
 * activity. The "ad_channel" channel shows an interstitial or rewarded ad and answers Dart once it
 * closes. Both ad objects are created only in the SDK initialisation callback, so calls made
 * before it runs find them null and get an immediate answer. Pending Dart results wait in the
 * callback fields until onAdHidden completes them, and listener callbacks tell the two ads apart
 * by ad unit id, each with its own backoff counter.
 */
package com.cyberel.fortvpn;

import android.content.Intent;
import android.os.Handler;

import androidx.annotation.NonNull;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.facebook.ads.AdSettings;

import app.core.web.plugin.AppPlugin;

import io.flutter.Log;
import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;

import java.util.concurrent.TimeUnit;

public class MainActivity extends FlutterActivity implements MaxAdListener, MaxRewardedAdListener {
    public MaxInterstitialAd interstitialAd;
    public MaxRewardedAd rewardedAd;
    public int interstitialRetryCount;
    public int rewardedRetryCount;
    /**
     * Dart results waiting for an ad to close; onAdHidden completes them with true.
     */
    public MethodChannel.Result interstitialCallback, rewardedCallback;

    @Override
    public void configureFlutterEngine(@NonNull FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        // Passes an empty data-processing options array to AdSettings before the ad SDK starts.
        AdSettings.setDataProcessingOptions(new String[]{});
        AppLovinSdk.getInstance(this).setMediationProvider("max");
        // Ads load only after initialisation finishes, so until then both ad fields stay null.
        AppLovinSdk.initializeSdk(this, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                MainActivity.this.loadInterstitialAd();
                MainActivity.this.loadRewardedAd();
            }
        });
        flutterEngine.getPlugins().add(new AppPlugin());

        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "browser")
                .setMethodCallHandler((methodCall, result) -> {
                   Log.d("MainActivity", "Method call: " + methodCall.method);
                   // Launches Browser and replies true at once, without waiting for the browser to
                   // close.
                   if(methodCall.method.equals("start")) {
                       startActivity(new Intent(this, Browser.class));
                       result.success(true);
                   }
                });
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "ad_channel")
            .setMethodCallHandler((methodCall, result) -> {
                Log.d("MainActivity", "Method call: " + methodCall.method);
                // INTER stores the result first; with a ready ad the reply waits for onAdHidden,
                // otherwise Dart gets true at once.
                if(methodCall.method.equals("INTER")) {
                   interstitialCallback = result;
                    if (interstitialAd != null && interstitialAd.isReady()) {
                        interstitialAd.showAd();
                    } else {
                        result.success(true);
                    }
                }else if(methodCall.method.equals("REWARD")) {
                    // REWARD tries the rewarded ad, falls back to a ready interstitial, and
                    // answers true at once when neither is ready; every path replies true, whether
                    // or not a reward was earned.
                    if (rewardedAd != null && rewardedAd.isReady()) {
                        rewardedCallback = result;
                        rewardedAd.showAd();
                    } else  if (interstitialAd != null && interstitialAd.isReady()) {
                        interstitialCallback = result;
                        interstitialAd.showAd();
                    } else {
                        result.success(true);
                    }
                }
            });


    }

    public void loadInterstitialAd() {
        interstitialAd = new MaxInterstitialAd("2715b59a60b9f5a8", this);
        interstitialAd.setListener(this);
        interstitialAd.loadAd();
    }
    public void loadRewardedAd() {
        // The rewarded ad comes from MaxRewardedAd.getInstance instead of a constructor; this
        // activity listens for its events.
        rewardedAd = MaxRewardedAd.getInstance("1ab52383f3ceda40", this);
        rewardedAd.setListener(this);
        rewardedAd.loadAd();
    }
    /**
     * MAX Ad Listener
     */

    @Override
    public void onAdLoaded(final MaxAd maxAd) {
        // Reset retry attempt
        if (maxAd.getAdUnitId().equals("2715b59a60b9f5a8")) {
            // Matching on unit id keeps each ad's retry counter separate.
            interstitialRetryCount = 0;
        } else if(maxAd.getAdUnitId().equals("1ab52383f3ceda40")) {
            rewardedRetryCount = 0;
        }
    }

    @Override
    public void onAdDisplayed(final MaxAd maxAd) {

    }

    @Override
    public void onAdHidden(final MaxAd maxAd) {
        // Ad is hidden. Pre-load the next ad.
        if (maxAd.getAdUnitId().equals("2715b59a60b9f5a8")) {
            // Starts the next load before answering Dart, so a later request may find an ad ready.
            interstitialAd.loadAd();
            // No stored result means no Dart call is waiting on this ad.
            if (interstitialCallback == null) return;
            interstitialCallback.success(true);
        } else if(maxAd.getAdUnitId().equals("1ab52383f3ceda40")) {
            rewardedAd.loadAd();
            if (rewardedCallback == null) return;
            rewardedCallback.success(true);
        }
    }

    @Override
    public void onAdClicked(final MaxAd maxAd) {

    }

    @Override
    public void onAdLoadFailed(final String adUnitId, final MaxError error) {
        // Ad failed to load.
        // Retry with exponentially higher delays up to a maximum delay
        // (in this case 64 seconds).
        long delayMillis;
        if (adUnitId.equals("2715b59a60b9f5a8")) {
            interstitialRetryCount++;
            // Same backoff for each unit: the second failure waits 4 s, and from the sixth on 64
            // s.
            delayMillis = TimeUnit.SECONDS.toMillis(( long ) Math.pow(2, Math.min(6, interstitialRetryCount)));
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    interstitialAd.loadAd();
                }
            }, delayMillis);
        } else if(adUnitId.equals("1ab52383f3ceda40")) {
            // Tracked apart from the interstitial, so failures of one ad don't lengthen the
            // other's delay.
            rewardedRetryCount++;
            delayMillis = TimeUnit.SECONDS.toMillis(( long ) Math.pow(2, Math.min(6, rewardedRetryCount)));
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    rewardedAd.loadAd();
                }
            }, delayMillis);
        }
    }

    @Override
    public void onAdDisplayFailed(final MaxAd maxAd, final MaxError error) {
        // Load the next ad and answer Dart, as when the ad is hidden.
        onAdHidden(maxAd);
    }
    @Override
    public void onRewardedVideoStarted(MaxAd ad) {

    }

    @Override
    public void onRewardedVideoCompleted(MaxAd ad) {

    }

    @Override
    public void onUserRewarded(MaxAd ad, final MaxReward reward) {

    }
}
