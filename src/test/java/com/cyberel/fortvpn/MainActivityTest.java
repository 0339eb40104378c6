package com.cyberel.fortvpn;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.core.web.plugin.AppPlugin;
import io.flutter.plugin.common.BinaryMessenger;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    private final BinaryMessenger dart = activity.engine.h().j();

    @Test
    public void appStarts() {
        assertTrue(activity.interstitialAd.isReady());
        assertTrue(activity.rewardedAd.isReady());
        assertTrue(activity.engine.plugins.get(0) instanceof AppPlugin);
        Boolean[] answer = new Boolean[1];
        dart.send("ad_channel", "INTER", result -> answer[0] = (Boolean) result);
        assertTrue(answer[0]);
    }

    @Test
    public void browserStartOpensBrowser() {
        dart.send("browser", "start", null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Browser.class.getName(), intent.getComponent().getClassName());
        Browser browser = Robolectric.buildActivity(Browser.class, intent).setup().get();
        for (int id : new int[]{R.id.webView, R.id.btnBack, R.id.btnForward, R.id.btnRefresh, R.id.btnMenu, R.id.btnOnion,
                R.id.location_view, R.id.page_progress, R.id.btnEnable, R.id.browsingView, R.id.adView}) {
            assertNotNull(browser.findViewById(id));
        }
    }
}
