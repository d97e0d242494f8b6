package com.zenlator.testing;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

/**
 * Robolectric's WebView renders nothing and never finishes a page. This shadow does the host's
 * part: once a client is set on a WebView that was given data, the client hears that the page
 * finished, on the main looper, as on a device.
 */
@Implements(WebView.class)
public class PageFinishingWebView extends ShadowWebView {
    @RealObject
    private WebView webView;

    @Implementation
    @Override
    protected void setWebViewClient(final WebViewClient client) {
        super.setWebViewClient(client);
        if (getLastLoadDataWithBaseURL() != null) {
            new Handler(Looper.getMainLooper()).post(() -> client.onPageFinished(webView, "about:blank"));
        }
    }
}
