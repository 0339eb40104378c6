/*
 * Robolectric tests of the Browser activity, covering its ads, navigation, address bar, teardown,
 * Tor controls and the proxying of page requests. Each test gets a freshly set-up Browser and
 * reads or drives its WebView through a ShadowWebView. Time only moves through idle, which runs
 * the main looper's queued tasks up to a given delay, so delayed ad reloads and broadcasts are
 * checked at exact moments. The Tor tests run TorService through Robolectric's service controller
 * and read its state back from the button, the onion icon's tint and the latest toast.
 */
package com.cyberel.fortvpn;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.*;
import android.widget.EditText;
import android.widget.ListView;

import com.applovin.mediation.ads.MaxInterstitialAd;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.torproject.jni.TorService;

@RunWith(RobolectricTestRunner.class)
public class BrowserTest {
    /**
     * JUnit makes a new instance per test method, so each test starts from a newly created and
     * resumed activity.
     */
    private final ActivityController<Browser> controller = Robolectric.buildActivity(Browser.class).setup();
    private final Browser browser = controller.get();
    /**
     * Records the WebView's loads, back, forward and reload calls and destruction, and exposes the
     * clients the activity installed.
     */
    private final ShadowWebView web = shadowOf(browser.webView);

    /**
     * Runs the main-looper tasks due within millis and moves the clock; idle(0) only drains what
     * is already due, such as sent broadcasts.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void bannerShowsAndInterstitialLoadsAgain() {
        assertEquals(View.VISIBLE, browser.bannerAd.getVisibility());
        assertTrue(browser.bannerAd.loaded && browser.bannerAd.autoRefresh);
        // A retry count of 1 puts the reload from this failure 4000 ms out, which the idle(3999)
        // and idle(1) pair below checks.
        browser.retryCount = 1;
        browser.onAdLoadFailed("2715b59a60b9f5a8", null);
        browser.interstitialAd = new MaxInterstitialAd("2715b59a60b9f5a8", browser);
        browser.interstitialAd.setListener(browser);
        // A failed display must load the ad again at once, with no delay.
        browser.onAdDisplayFailed(browser.interstitialAd, null);
        assertTrue(browser.interstitialAd.isReady());
        // A fresh ad that has not loaded, so it can only become ready through the delayed reload
        // scheduled above.
        browser.interstitialAd = new MaxInterstitialAd("2715b59a60b9f5a8", browser);
        browser.interstitialAd.setListener(browser);
        idle(3999);
        assertFalse(browser.interstitialAd.isReady());
        idle(1);
        assertTrue(browser.interstitialAd.isReady());
        // The successful delayed load resets the count.
        assertEquals(0, browser.retryCount);
    }

    /** Showing the interstitial sets its retry count back to 0, as it loads again once hidden. */
    @Test
    public void quitAndBackKeyShowInterstitialAndClose() {
        // With history, back navigates inside the WebView instead of leaving.
        web.setCanGoBack(true);
        browser.onBackPressed();
        assertEquals(1, web.getGoBackInvocations());
        web.setCanGoBack(false);
        browser.retryCount = 3;
        // Without history, back finishes the activity.
        browser.onBackPressed();
        assertTrue(browser.isFinishing());
        assertEquals(0, browser.retryCount);

        // A second activity, since the first is already finishing; the first popup entry, position
        // 0, must quit it.
        Browser other = Robolectric.buildActivity(Browser.class).setup().get();
        other.retryCount = 3;
        other.menuButton.performClick();
        ((ListView) shadowOf(other.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, 0, 0);
        assertTrue(other.isFinishing());
        assertEquals(0, other.retryCount);
    }

    @Test
    public void closingDestroysBannerAndWebViewAndStopsTor() {
        // Destroying the activity must destroy the banner and WebView and stop TorService.
        controller.pause().stop().destroy();
        assertTrue(browser.bannerAd.destroyed);
        assertTrue(web.wasDestroyCalled());
        assertEquals(TorService.class.getName(),
                shadowOf(browser.getApplication()).getNextStoppedService().getComponent().getClassName());
    }

    /**
     * Types text and fires the IME action as the keyboard would, and returns the last URL handed
     * to the WebView.
     */
    private String search(EditText location, String text) {
        // The activity gets a current focus, since the keyboard is expected to be hidden after a
        // search.
        shadowOf(browser).setCurrentFocus(location);
        location.setText(text);
        location.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return web.getLastLoadedUrl();
    }

    @Test
    public void addressBarLoadsAddressOrSearches() {
        EditText location = browser.findViewById(R.id.location_view);
        InputMethodManager keyboard = browser.getSystemService(InputMethodManager.class);
        keyboard.showSoftInput(location, 0);
        assertEquals("https://example.com/page", search(location, "example.com/page"));
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
        assertEquals("http://example.com", search(location, "http://example.com"));
        assertEquals("https://api.duckduckgo.com/?q=cats%20and%20dogs", search(location, "cats and dogs"));
        assertEquals("https://api.duckduckgo.com/?q=", search(location, ""));
        // IME_ACTION_GO is not handled, so the last load stays the empty search from above.
        location.setText("example.org");
        location.onEditorAction(EditorInfo.IME_ACTION_GO);
        assertEquals("https://api.duckduckgo.com/?q=", web.getLastLoadedUrl());
    }

    @Test
    public void buttonsDriveWebViewAndProgressShows() {
        // Two history entries give the back and forward buttons somewhere to go.
        web.pushEntryToHistory("https://example.com/");
        web.pushEntryToHistory("https://example.org/");
        browser.backButton.performClick();
        browser.forwardButton.performClick();
        browser.refreshButton.performClick();
        assertEquals("1 1 1", web.getGoBackInvocations() + " " + web.getGoForwardInvocations() + " " + web.getReloadInvocations());
        String shown = "";
        // The bar must be hidden at 0 and 99 and shown at 1 and 98, giving "-++-".
        for (int progress : new int[]{0, 1, 98, 99}) {
            web.getWebChromeClient().onProgressChanged(browser.webView, progress);
            shown += browser.progressBar.getVisibility() == View.VISIBLE ? "+" : "-";
        }
        assertEquals("-++-", shown);
        // Finishing a page copies its URL into the address bar.
        web.getWebViewClient().onPageFinished(browser.webView, "https://example.com/");
        assertEquals("https://example.com/", ((EditText) browser.findViewById(R.id.location_view)).getText().toString());
        // Plain HTTP content must never load inside an HTTPS page.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, browser.webView.getSettings().getMixedContentMode());
    }

    /**
     * Sends the status broadcast TorService sends, limited to this package, then idles so the
     * activity's receiver runs before any check.
     */
    private void status(String status) {
        browser.sendBroadcast(new Intent("org.torproject.android.intent.action.STATUS").setPackage(browser.getPackageName())
                .putExtra("org.torproject.android.intent.extra.STATUS", status));
        idle(0);
    }

    private void assertTorShown(int color, String toast) {
        assertEquals(new PorterDuffColorFilter(browser.getColor(color), PorterDuff.Mode.SRC_IN), browser.onionButton.getColorFilter());
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void enableTorConnectsAndDisableDisconnects() {
        // The click must start TorService; the service is then built from that same start intent,
        // so its STARTING and ON broadcasts reach the activity.
        browser.enableButton.performClick();
        assertFalse(browser.enableButton.isEnabled());
        assertEquals("Starting...", browser.enableButton.getText());
        assertEquals("Initiating Tor Tunnel", ShadowToast.getTextOfLatestToast());
        Intent start = shadowOf(browser.getApplication()).getNextStartedService();
        ServiceController<TorService> tor = Robolectric.buildService(TorService.class, start).create().startCommand(0, 1);
        idle(0);
        assertTrue(browser.enableButton.isEnabled());
        assertEquals("Disable Tor", browser.enableButton.getText());
        assertEquals(View.GONE, browser.findViewById(R.id.browsingView).getVisibility());
        assertEquals("https://duckduckgo.com/", web.getLastLoadedUrl());
        assertTorShown(R.color.torConnected, "You are connected through Tor Secure Tunnel");

        // A second click while connected stops the service; the OFF broadcast sent by
        // tor.destroy() is what the later checks wait for.
        browser.enableButton.performClick();
        assertNotNull(shadowOf(browser.getApplication()).getNextStoppedService());
        assertEquals("Enable Tor", browser.enableButton.getText());
        tor.destroy();
        idle(0);
        assertTrue(browser.enableButton.isEnabled());
        assertTorShown(R.color.torDisconnected, "You are no longer connected through Tor Tunnel");
    }

    /**
     * A main-frame GET with no headers, enough for shouldInterceptRequest.
     */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    /**
     * Formats an intercepted response as "status mime encoding body", for example "200 text/html
     * utf-8 hello".
     */
    private String fetch(String url) throws Exception {
        WebResourceResponse page = web.getWebViewClient().shouldInterceptRequest(browser.webView, request(url));
        return page.getStatusCode() + " " + page.getMimeType() + " " + page.getEncoding() + " " + new String(page.getData().readAllBytes());
    }

    @Test
    public void pagesGoThroughTorWhileConnected() throws Exception {
        // An ephemeral local HTTP server answering every path with the 5 bytes "hello" as
        // text/html; charset=utf-8, 200 for "/" and 404 for anything else.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/") ? 200 : 404, 5);
            exchange.getResponseBody().write("hello".getBytes());
            exchange.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // Before any ON status, requests are left to WebView.
        assertNull(web.getWebViewClient().shouldInterceptRequest(browser.webView, request(url)));
        // ON with no TorService running: nothing listens on 9050, so the proxied fetch fails and
        // comes back as the 502 text response.
        status("ON");
        assertTrue(fetch(url).startsWith("502 text/plain"));
        int toasts = ShadowToast.shownToastCount();
        // STOPPING must show no toast, yet it already turns proxying off.
        status("STOPPING");
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertNull(web.getWebViewClient().shouldInterceptRequest(browser.webView, request(url)));
        browser.onionButton.performClick();
        assertTorShown(R.color.torDisconnected, "You are no longer connected through Tor Tunnel");
        ServiceController<TorService> tor = Robolectric.buildService(TorService.class).create().startCommand(0, 1);
        // The relay and server are stopped in finally so a failed check does not leave port 9050
        // bound for later tests.
        try {
            assertEquals("200 text/html utf-8 hello", fetch(url));
            // A 404 still carries its body, read from the error stream, and keeps its content
            // type.
            assertEquals("404 text/html utf-8 hello", fetch(url + "missing"));
        } finally {
            tor.destroy();
            server.stop(0);
        }
    }
}
