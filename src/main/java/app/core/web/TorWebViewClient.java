package app.core.web;

import android.content.Context;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayInputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class TorWebViewClient extends WebViewClient {
    private static final Proxy TOR = new Proxy(Proxy.Type.SOCKS, new InetSocketAddress("127.0.0.1", 9050));
    private boolean torConnected;

    public TorWebViewClient(Context context) {
    }

    public void setTorConnected(boolean torConnected) {
        this.torConnected = torConnected;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // While false, WebViewClient's default answer of null lets WebView load the resource
        // itself.
        if (!torConnected) {
            return super.shouldInterceptRequest(view, request);
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl().toString()).openConnection(TOR);
            connection.setRequestMethod(request.getMethod());
            request.getRequestHeaders().forEach(connection::setRequestProperty);
            int status = connection.getResponseCode();
            Map<String, String> headers = new HashMap<>();
            connection.getHeaderFields().forEach((name, values) -> {
                // HttpURLConnection lists the status line under a null key, so it is skipped;
                // repeated headers are joined with ", ".
                if (name != null) headers.put(name, String.join(", ", values));
            });
            // "text/html; charset=utf-8" splits into "text/html" and "utf-8"; without a charset
            // the encoding passed on is null.
            String[] type = Objects.toString(connection.getContentType(), "application/octet-stream").split(";\\s*charset=");
            return new WebResourceResponse(type[0], type.length > 1 ? type[1] : null, status,
                    connection.getResponseMessage(), headers,
                    status < 400 ? connection.getInputStream() : connection.getErrorStream());
        } catch (Exception e) {
            return new WebResourceResponse("text/plain", "utf-8", 502, "Bad Gateway", null,
                    new ByteArrayInputStream(String.valueOf(e).getBytes(StandardCharsets.UTF_8)));
        }
    }
}
