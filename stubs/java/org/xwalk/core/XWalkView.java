// Stand-in for Crosswalk's XWalkView, a renderer: a plain WebView that fetches each page itself and reports it to its clients.
package org.xwalk.core;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A load posts onPageLoadStarted to the main looper, fetches the page on a background thread
 * (offering it to shouldInterceptLoadRequest first), then on the main looper shows it and reports
 * FINISHED, or reports onReceivedLoadError and FAILED. No page script runs; evaluateJavascript
 * only follows a "location.href = '...'" assignment.
 */
public class XWalkView extends WebView {
    private static final Pattern LOCATION_HREF = Pattern.compile("location\\.href\\s*=\\s*['\"]([^'\"]*)['\"]");

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final XWalkNavigationHistory history = new XWalkNavigationHistory(this);
    private XWalkResourceClient resourceClient = new XWalkResourceClient(this);
    private XWalkUIClient uiClient = new XWalkUIClient(this);
    private String url;
    // Bumped by every load, stopLoading and onDestroy, so the result of an older fetch is dropped.
    private int loadId;
    private boolean loading;

    public XWalkView(Context context, Activity activity) {
        super(context);
    }

    public void setResourceClient(XWalkResourceClient client) {
        resourceClient = client;
    }

    public void setUIClient(XWalkUIClient client) {
        uiClient = client;
    }

    public XWalkNavigationHistory getNavigationHistory() {
        return history;
    }

    @Override
    public void loadUrl(String url) {
        loadUrl(url, null);
    }

    @Override
    public void loadUrl(String url, Map<String, String> headers) {
        history.add(url);
        load(url, headers, false);
    }

    /**
     * The mode is ignored here, so every reload fetches the page the same way, whereas Crosswalk's
     * mode chooses between a normal reload and one that ignores the cache.
     */
    public void reload(int mode) {
        if (url != null) {
            load(url, null, true);
        }
    }

    @Override
    public void stopLoading() {
        if (loading) {
            loading = false;
            loadId++;
            final String stopped = url;
            mainHandler.post(() -> uiClient.onPageLoadStopped(this, stopped, XWalkUIClient.LoadStatus.CANCELLED));
        }
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
        Matcher matcher = LOCATION_HREF.matcher(script);
        if (matcher.find()) {
            loadUrl(matcher.group(1));
        } else {
            // Other scripts go to the plain WebView, whose JavaScript stays off unless its
            // settings turn it on; Crosswalk runs page scripts.
            super.evaluateJavascript(script, resultCallback);
        }
    }

    public void onDestroy() {
        loadId++;
        loading = false;
        destroy();
    }

    void load(final String url, final Map<String, String> headers, final boolean isReload) {
        // As the engine, it takes its calls on the UI thread only.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("XWalkView called off the UI thread: " + Thread.currentThread().getName());
        }
        this.url = url;
        final int id = ++loadId;
        loading = true;
        mainHandler.post(() -> {
            if (id == loadId) {
                uiClient.onPageLoadStarted(this, url);
            }
        });
        new Thread(() -> {
            String mimeType = "text/html";
            String encoding = "UTF-8";
            byte[] body = null;
            int errorCode = XWalkResourceClient.ERROR_UNKNOWN;
            String error = null;
            try {
                XWalkWebResourceResponse response = resourceClient.shouldInterceptLoadRequest(this, () -> Uri.parse(url));
                InputStream in;
                if (response != null) {
                    mimeType = response.getMimeType() != null ? response.getMimeType() : mimeType;
                    encoding = response.getEncoding() != null ? response.getEncoding() : encoding;
                    in = response.getData();
                } else if (url.startsWith("about:")) {
                    in = null;
                } else {
                    URLConnection connection = new URL(url).openConnection();
                    if (headers != null) {
                        for (Map.Entry<String, String> header : headers.entrySet()) {
                            connection.setRequestProperty(header.getKey(), header.getValue());
                        }
                    }
                    if (connection instanceof HttpURLConnection && ((HttpURLConnection) connection).getResponseCode() >= 400) {
                        errorCode = ((HttpURLConnection) connection).getResponseCode();
                        throw new IOException("HTTP " + errorCode + " " + ((HttpURLConnection) connection).getResponseMessage());
                    }
                    String contentType = connection.getContentType();
                    if (contentType != null) {
                        String[] parts = contentType.split(";");
                        mimeType = parts[0].trim();
                        for (String part : parts) {
                            if (part.trim().toLowerCase().startsWith("charset=")) {
                                encoding = part.trim().substring(8);
                            }
                        }
                    }
                    in = connection.getInputStream();
                }
                body = readAll(in);
            } catch (IOException | RuntimeException e) {
                error = e.toString();
            }
            final String mime = mimeType, charset = encoding, description = error;
            final byte[] data = body;
            final int code = errorCode;
            mainHandler.post(() -> finishLoad(id, url, isReload, mime, charset, data, code, description));
        }).start();
    }

    private void finishLoad(int id, String url, boolean isReload, String mimeType, String encoding, byte[] data, int errorCode, String error) {
        if (id != loadId) {
            return;
        }
        loading = false;
        if (error != null) {
            resourceClient.onReceivedLoadError(this, errorCode, error, url);
            uiClient.onPageLoadStopped(this, url, XWalkUIClient.LoadStatus.FAILED);
            return;
        }
        String html;
        try {
            html = new String(data, encoding);
        } catch (IOException e) {
            html = new String(data);
        }
        // Only the main document is fetched here. The resources the page then asks for are loaded
        // by WebView and never reach shouldInterceptLoadRequest, whereas Crosswalk offers every
        // resource request to it.
        loadDataWithBaseURL(url, html, mimeType, encoding, url);
        resourceClient.doUpdateVisitedHistory(this, url, isReload);
        uiClient.onPageLoadStopped(this, url, XWalkUIClient.LoadStatus.FINISHED);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in != null) {
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
        }
        return out.toByteArray();
    }
}
