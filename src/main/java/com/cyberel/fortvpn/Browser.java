/*
 * Hosts an in-app WebView browser and keeps it in step with the Tor service. The enable button
 * starts or stops TorService. A broadcast receiver, registered only between onResume and onPause,
 * reads STATUS broadcasts, updates torConnected, passes it to the TorWebViewClient and recolours
 * the onion button. The address bar loads a URL, adding https when no scheme is typed, or sends
 * the text as a DuckDuckGo query. An interstitial is loaded at start, shown on quit or final back,
 * and reloaded after it closes or fails, with exponential backoff on load errors.
 */
package com.cyberel.fortvpn;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;

import app.core.web.TorWebViewClient;

import java.util.concurrent.TimeUnit;

import org.torproject.jni.TorService;

public class Browser extends AppCompatActivity implements ServiceConnection, MaxAdListener {
    public WebView webView;
    public MaxInterstitialAd interstitialAd;
    public MaxAdView bannerAd;
    public ImageButton onionButton;
    public ImageButton backButton;
    public ImageButton forwardButton;
    public ImageButton refreshButton;
    public ImageButton menuButton;
    public Button enableButton;
    public TorWebViewClient torWebClient;
    public ProgressBar progressBar;
    public BroadcastReceiver statusReceiver;
    /**
     * Set only by the status receiver, so it stays false until an ON broadcast arrives; copied
     * into torWebClient after every change.
     */
    public boolean torConnected = false;
    /**
     * Counts interstitial load failures in a row to size the backoff delay; onAdLoaded sets it
     * back to zero.
     */
    public int retryCount;
    @RequiresApi(value = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);
        webView = findViewById(R.id.webView);


        backButton = findViewById(R.id.btnBack);
        forwardButton = findViewById(R.id.btnForward);
        refreshButton = findViewById(R.id.btnRefresh);
        EditText locationView = findViewById(R.id.location_view);
        progressBar = findViewById(R.id.page_progress);
        enableButton = findViewById(R.id.btnEnable);
        menuButton = findViewById(R.id.btnMenu);

        onionButton = findViewById(R.id.btnOnion);

        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setJavaScriptEnabled(true);
        // Refuses mixed content, so an https page cannot pull in plain http resources.
        webView.getSettings().setMixedContentMode(
                WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        webView.getSettings().setDomStorageEnabled(true);
        // Sends a fixed mobile Chrome user agent instead of the WebView default.
        webView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; Android 10) AppleWebKit/537.36 " +
                "(KHTML, like Gecko) Chrome/98.0.4758.101 Mobile Safari/537.36");
        // Anonymous subclass that copies each finished page's URL into the address bar, including
        // pages reached by links.
        torWebClient = new TorWebViewClient(this) {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                locationView.setText(url);
            }
        };
        webView.setWebViewClient(torWebClient);
        // Seeds the client with false, since no status broadcast has arrived yet.
        torWebClient.setTorConnected(torConnected);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The bar shows only for values 1 to 98, so 50 shows it while 0, 99 and 100 hide
                // it.
                if (newProgress > 0 && newProgress < 99) {
                    progressBar.setVisibility(View.VISIBLE);
                } else {
                    progressBar.setVisibility(View.GONE);
                }
                progressBar.setProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }
        });

        backButton.setOnClickListener(v -> webView.goBack());
        forwardButton.setOnClickListener(v -> webView.goForward());
        refreshButton.setOnClickListener(v -> webView.reload());

        menuButton.setOnClickListener(view -> {
            PopupMenu popup = new PopupMenu(Browser.this, view);
            //Inflating the Popup using xml file
            popup.getMenuInflater()
                    .inflate(R.menu.menu_browser, popup.getMenu());

            //registering popup with OnMenuItemClickListener
            popup.setOnMenuItemClickListener(item -> {
                // Quit shows the interstitial if one is loaded, then closes the activity.
                if (item.getItemId() == R.id.quit) {
                    showInterstitialAd();
                    finish();
                    return true;
                }
                return false;
            });

            popup.show(); //showing popup menu
        });
        enableButton.setOnClickListener((v -> {
            // Stays disabled until the status receiver gets ON or OFF, so the toggle can't be
            // tapped again mid-change.
            enableButton.setEnabled(false);
            // The label holds the state: "Disable Tor" is set only after an ON status, so "Enable
            // Tor" or "Starting..." both mean start.
            if (enableButton.getText().equals("Disable Tor")) {
                stopService(new Intent(this, TorService.class));
                enableButton.setText("Enable Tor");
            } else {
                // start the service again
                startService(new Intent(this, TorService.class));
                enableButton.setText("Starting...");
                Toast.makeText(Browser.this, "Initiating Tor Tunnel", Toast.LENGTH_SHORT).show();
            }
        }));
        onionButton.setOnClickListener(view -> showTorStatus());
        locationView.setOnEditorActionListener((v, actionId, event) -> {
            String location = locationView.getText().toString();
            // Only the search action is handled; returning false leaves every other action to the
            // default handling.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (Patterns.WEB_URL.matcher(location).matches()) {
                    location = ensureHttpScheme(location);
                    webView.loadUrl(location);
                    Log.e("Browser", "Link is valid " + location);
                } else {
                    Log.e("Browser", "Link is not valid");
                    webView.loadUrl("https://api.duckduckgo.com/?q=" + Uri.encode(location));
                }
                // Hides the keyboard and moves focus to the page so the location field stops
                // taking input.
                View view = this.getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                webView.requestFocus();
                return true;
            }
            return false;
        });
        statusReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String status = intent.getStringExtra("org.torproject.android.intent.extra.STATUS");
                Log.e("Browser", "status: " + status);
                // ON marks the tunnel up, re-enables the toggle, hides browsingView and opens the
                // DuckDuckGo home page.
                if (status.equals("ON")) {
                    torConnected = true;
                    enableButton.setEnabled(true);

                    showTorStatus();

                    findViewById(R.id.browsingView).setVisibility(View.GONE);

                    try {
                        webView.loadUrl("https://duckduckgo.com/");
                        enableButton.setText("Disable Tor");
                    } catch (Exception ioe) {
                        Log.e("Browser", "Could not start WebkitProxy", ioe);
                    }
                } else {
                    // Every status other than ON counts as disconnected, but only OFF re-enables
                    // the button and shows the toast, so in-between statuses leave it disabled.
                    torConnected = false;
                    if (status.equals("OFF")) {
                        enableButton.setEnabled(true);
                        showTorStatus();
                    }
                }
                // Runs for every status, so the client always matches torConnected.
                torWebClient.setTorConnected(torConnected);
            }
        };
        loadInterstitialAd();
        loadBannerAd();
    }
    @Override
    public void onBackPressed() {
        // Back walks the page history first; at the first page it shows a loaded interstitial and
        // leaves the activity.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            showInterstitialAd();
            super.onBackPressed();
        }
    }
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Accepts only a TorService LocalBinder; the service it returns is not kept.
        if (service instanceof TorService.LocalBinder) {
            TorService.LocalBinder torBinder = (TorService.LocalBinder) service;
            torBinder.getService();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {

    }

    public void loadInterstitialAd() {
        // Registers this activity as the listener, so the onAd callbacks below handle this
        // interstitial's load, hide and failure events.
        interstitialAd = new MaxInterstitialAd("2715b59a60b9f5a8", this);
        interstitialAd.setListener(this);
        interstitialAd.loadAd();
    }
    public void loadBannerAd() {
        // Takes the banner from the layout; after the first load it keeps refreshing itself.
        bannerAd = findViewById(R.id.adView);
        bannerAd.setVisibility(View.VISIBLE);
        bannerAd.loadAd();
        bannerAd.startAutoRefresh();
    }
    public void showInterstitialAd() {
        // With no loaded ad nothing is shown, and the caller carries on, for example with
        // finish().
        if (interstitialAd.isReady()) {
            interstitialAd.showAd();
        }
    }

    /**
     * Tints the onion icon and toasts the message that match torConnected, so callers must set
     * that field first.
     */
    public final void showTorStatus() {
        int color;
        String statusText;
        if (torConnected) {
            color = R.color.torConnected;
            statusText = "You are connected through Tor Secure Tunnel";
        } else {
            color = R.color.torDisconnected;
            statusText = "You are no longer connected through Tor Tunnel";
        }
        onionButton.setColorFilter(ContextCompat.getColor(this, color), android.graphics.PorterDuff.Mode.SRC_IN);
        Toast.makeText(this, statusText, Toast.LENGTH_SHORT).show();
    }
    public String ensureHttpScheme(String url) {
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "https://" + url;
        }
        return url;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Undoes the registration made in onResume, so status broadcasts sent while paused are not
        // seen.
        unregisterReceiver(statusReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Not exported, so outside apps cannot deliver STATUS broadcasts to it.
        ContextCompat.registerReceiver(this, statusReceiver,
                new IntentFilter("org.torproject.android.intent.action.STATUS"),
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onDestroy() {
        // Releases the banner and the WebView, then stops TorService, so closing the browser ends
        // the tunnel.
        bannerAd.destroy();
        torWebClient = null;
        // Detaches the client before destroying the WebView, now that the field no longer points
        // to it.
        webView.setWebViewClient(null);
        webView.destroy();
        stopService(new Intent(this, TorService.class));
        Log.e("Browser", "Destroyed");
        super.onDestroy();
    }

    @Override
    public void onAdLoaded(MaxAd ad) {
        // Reset retry attempt
        retryCount = 0;
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {

    }

    @Override
    public void onAdHidden(MaxAd ad) {
        // Interstitial Ad is hidden. Pre-load the next ad.
        interstitialAd.loadAd();
    }

    @Override
    public void onAdClicked(MaxAd ad) {

    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
        // Interstitial ad failed to load.
        // Retry with exponentially higher delays up to a maximum delay
        // (in this case 64 seconds).

        retryCount++;
        // Delay is 2^min(6, retryCount) seconds: the first failure waits 2 s, the third 8 s, and
        // from the sixth on 64 s.
        long delayMillis = TimeUnit.SECONDS.toMillis(( long ) Math.pow(2, Math.min(6, retryCount)));

        // A no-argument Handler posts to this thread's looper; the retry reloads the same
        // interstitial.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                interstitialAd.loadAd();
            }
        }, delayMillis);
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        // A failed display still loads a fresh ad for the next request.
        interstitialAd.loadAd();
    }
}
