/*
 * Wipes a WebView's browsing state: cookies, Web Storage data, navigation history and saved form
 * data. It does nothing for a null view.
 */
package com.fenmevo.wisdomseal;

import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebStorage;
import android.webkit.WebView;

/**
 * 基本工具类
 */
public class BaseTool {

    /**
     * 清除Webview缓存
     */
    public static void clearCache(WebView webView){
        if (webView == null){
            return;
        }
        //清除cookie
        try {
            CookieManager instance = CookieManager.getInstance();
            // From Lollipop on, the cookie removal is written through with flush(); on older
            // releases CookieSyncManager.sync() pushes it instead.
            if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.LOLLIPOP){
                instance.removeSessionCookies(null);
                instance.removeAllCookie();
                instance.flush();
            } else {
                instance.removeSessionCookies(null);
                instance.removeAllCookie();
                CookieSyncManager.getInstance().sync();
            }
            WebStorage.getInstance().deleteAllData();
            webView.clearHistory();
            webView.clearFormData();
        }catch (Exception e){
            // Any exception skips the remaining clearing steps and does not reach the caller.
            e.getMessage();
        }
    }


}
