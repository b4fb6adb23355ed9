/*
 * Detaches a WebView from its parent, stops loading, clears history and child views, and calls
 * destroy last, after all other calls.
 */
package util;

import android.view.ViewGroup;
import android.webkit.WebView;

/** WebView clean-up when its screen closes. */
public class WebViewUtils {

    public static void destroy(WebView webView) {
        if (webView.getParent() instanceof ViewGroup) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        webView.stopLoading();
        webView.clearHistory();
        webView.removeAllViews();
        webView.destroy();
    }
}
