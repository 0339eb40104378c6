package com.cyberel.fortvpn;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.applovin.mediation.ads.MaxInterstitialAd;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BrowserTest {
    private final ActivityController<Browser> controller = Robolectric.buildActivity(Browser.class).setup();
    private final Browser browser = controller.get();

    private void unloadInterstitial() {
        browser.interstitialAd = new MaxInterstitialAd("2715b59a60b9f5a8", browser);
        browser.interstitialAd.setListener(browser);
    }

    @Test
    public void bannerShowsAndInterstitialLoadsAgain() {
        assertEquals(View.VISIBLE, browser.bannerAd.getVisibility());
        assertTrue(browser.bannerAd.loaded && browser.bannerAd.autoRefresh);
        browser.retryCount = 1;
        browser.onAdLoadFailed("2715b59a60b9f5a8", null);
        unloadInterstitial();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3999));
        assertFalse(browser.interstitialAd.isReady());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertTrue(browser.interstitialAd.isReady());
        assertEquals(0, browser.retryCount);
        unloadInterstitial();
        browser.onAdDisplayFailed(browser.interstitialAd, null);
        assertTrue(browser.interstitialAd.isReady());
    }

    /** The interstitial's retry count goes back to 0 when it is shown, as it loads again once hidden. */
    @Test
    public void quitShowsInterstitialAndCloses() {
        browser.retryCount = 3;
        browser.menuButton.performClick();
        ListView menu = (ListView) shadowOf(browser.getApplication()).getLatestPopupWindow().getContentView();
        menu.performItemClick(null, 0, R.id.quit);
        assertTrue(browser.isFinishing());
        assertEquals(0, browser.retryCount);
    }

    @Test
    public void backKeyGoesBackThenCloses() {
        shadowOf(browser.webView).setCanGoBack(true);
        browser.onBackPressed();
        assertEquals(1, shadowOf(browser.webView).getGoBackInvocations());
        assertFalse(browser.isFinishing());
        shadowOf(browser.webView).setCanGoBack(false);
        browser.retryCount = 3;
        browser.onBackPressed();
        assertTrue(browser.isFinishing());
        assertEquals(0, browser.retryCount);
    }

    @Test
    public void closingDestroysBannerAndWebViewAndStopsTor() {
        controller.pause().stop().destroy();
        assertTrue(browser.bannerAd.destroyed);
        assertTrue(shadowOf(browser.webView).wasDestroyCalled());
        assertEquals("org.torproject.jni.TorService",
                shadowOf(browser.getApplication()).getNextStoppedService().getComponent().getClassName());
    }
}
