package app.customwebview;

import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.common.AppLogger;

/**
 * WebViewClient that stores load errors on its CustomWebView and logs finished page loads.
 */
public final class WebViewErrorClient extends WebViewClient {
    public final CustomWebView host;

    public WebViewErrorClient(CustomWebView host) {
        super();
        this.host = host;
    }

    @Override
    public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        // String.valueOf turns a missing error into the text "null", so errorDescription is never null after
        // an error.
        host.errorDescription = String.valueOf(error != null ? error.getDescription() : null);
        AppLogger.logError("WebViewError", String.valueOf(error != null ? error.getDescription() : null));
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Logged for every finished load, whether or not an error was recorded.
        AppLogger.recordEvent("onPageFinished " + url);
    }
}
