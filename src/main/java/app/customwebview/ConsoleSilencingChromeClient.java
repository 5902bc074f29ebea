/*
 * Intercepts WebView JavaScript console messages; returning true marks them handled, which happens
 * only when Flags.DEFAULT_FLAG is false.
 */
package app.customwebview;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

import app.common.Flags;

/**
 * WebChromeClient that controls JavaScript console messages.
 */
public final class ConsoleSilencingChromeClient extends WebChromeClient {
    @Override
    public final boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        return !Flags.DEFAULT_FLAG;
    }
}
