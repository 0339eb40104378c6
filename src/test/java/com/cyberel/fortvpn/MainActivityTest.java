/*
 * Robolectric tests of MainActivity: the ads it loads at start, its engine's plugin list, and the
 * two channels Dart calls, "browser" to open the Browser activity and "ad_channel" to show an ad
 * before answering. A Dart call is simulated with send on the engine's BinaryMessenger, which runs
 * the handler and its result before returning, so an answer can be read right after. Ad readiness
 * and retry counts are read from the activity's fields, and unloadInterstitial and unloadRewarded
 * swap in ads that have not loaded, forcing the fallback paths.
 */
package com.cyberel.fortvpn;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.core.web.plugin.AppPlugin;
import io.flutter.plugin.common.BinaryMessenger;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String INTER = "2715b59a60b9f5a8", REWARDED = "1ab52383f3ceda40";
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    private final BinaryMessenger dart = activity.engine.getDartExecutor().getBinaryMessenger();

    @Test
    public void appStarts() {
        assertTrue(activity.interstitialAd.isReady());
        assertTrue(activity.rewardedAd.isReady());
        assertTrue(activity.engine.getPlugins().get(0) instanceof AppPlugin);
    }

    @Test
    public void browserStartOpensBrowser() {
        dart.send("browser", "start", r -> {});
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Browser.class.getName(), intent.getComponent().getClassName());
        Browser browser = Robolectric.buildActivity(Browser.class, intent).setup().get();
        for (int id : new int[]{R.id.webView, R.id.btnBack, R.id.btnForward, R.id.btnRefresh, R.id.btnMenu, R.id.btnOnion,
                R.id.location_view, R.id.page_progress, R.id.btnEnable, R.id.browsingView, R.id.adView}) {
            assertNotNull(browser.findViewById(id));
        }
    }

    /** The answer, and the retry counts then: 0 if that ad was shown and loaded again first. */
    private String answer(String method) {
        // If the handler never calls success, the result reads "unanswered".
        activity.interstitialRetryCount = activity.rewardedRetryCount = 3;
        String[] state = {"unanswered"};
        dart.send("ad_channel", method,
                result -> state[0] = result + " " + activity.interstitialRetryCount + " " + activity.rewardedRetryCount);
        return state[0];
    }

    private void unloadInterstitial() {
        activity.interstitialAd = new MaxInterstitialAd(INTER, activity);
        activity.interstitialAd.setListener(activity);
    }

    private void unloadRewarded() {
        activity.rewardedAd = MaxRewardedAd.getInstance(REWARDED, activity);
        activity.rewardedAd.setListener(activity);
    }

    @Test
    public void interShowsReadyAdBeforeAnswering() {
        // A ready interstitial is shown and only its count resets; with it unloaded or null the
        // call still answers true.
        assertEquals("true 0 3", answer("INTER"));
        unloadInterstitial();
        assertEquals("true 3 3", answer("INTER"));
        activity.interstitialAd = null;
        assertEquals("true 3 3", answer("INTER"));
    }

    @Test
    public void rewardFallsBackToInterstitial() {
        // The rewarded ad is shown first, the interstitial only when rewarded isn't ready; with
        // neither the answer is still true and no count changes.
        assertEquals("true 3 0", answer("REWARD"));
        unloadRewarded();
        assertEquals("true 0 3", answer("REWARD"));
        unloadInterstitial();
        assertEquals("true 3 3", answer("REWARD"));
        activity.interstitialAd = null;
        activity.rewardedAd = null;
        assertEquals("true 3 3", answer("REWARD"));
    }

    private String ready() {
        return activity.interstitialAd.isReady() + " " + activity.rewardedAd.isReady();
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void failedAdsLoadAgain() {
        // The interstitial, at count 0 after its start-up load, must reload 2000 ms after failing,
        // and the rewarded ad at count 6 after 64000 ms.
        activity.rewardedRetryCount = 6;
        activity.onAdLoadFailed(INTER, null);
        activity.onAdLoadFailed(REWARDED, null);
        // Unloaded replacements, so readiness can only come from the delayed reloads.
        unloadInterstitial();
        unloadRewarded();
        idle(1999);
        assertEquals("false false", ready());
        idle(1);
        assertEquals("true false", ready());
        idle(61999);
        assertEquals("true false", ready());
        // In total 1999 + 1 + 61999 + 1 = 64000 ms have passed since the failures.
        idle(1);
        assertEquals("true true 0 0", ready() + " " + activity.interstitialRetryCount + " " + activity.rewardedRetryCount);
        unloadInterstitial();
        unloadRewarded();
        String[] answers = {""};
        // A failed display must load the ad again at once and answer the waiting callback with
        // true.
        activity.interstitialCallback = activity.rewardedCallback = result -> answers[0] += result;
        activity.onAdDisplayFailed(activity.interstitialAd, null);
        activity.onAdDisplayFailed(activity.rewardedAd, null);
        assertEquals("true true truetrue", ready() + " " + answers[0]);
    }
}
