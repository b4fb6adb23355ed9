package com.fenmevo.wisdomseal.bean;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.fenmevo.wisdomseal.R;
import com.fenmevo.wisdomseal.activity.LoadAppActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.Wait;

/** The shell's page in the tests: starts LoadAppActivity past the consent, calls the bridge, collects the JavaScript sent back. */
public final class Page {

    /** Register with @Config(shadows = Page.Scripts.class). */
    @Implements(WebView.class)
    public static class Scripts extends ShadowWebView {
        public static final List<String> SENT = new CopyOnWriteArrayList<>();

        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            SENT.add(script);
            super.evaluateJavascript(script, callback);
        }
    }

    public final LoadAppActivity activity;
    public final JSBean bean;

    public Page() throws Exception {
        PackageInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(info.requestedPermissions);
        shadowOf((android.app.AppOpsManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.APP_OPS_SERVICE))
                .setMode(android.app.AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, android.os.Process.myUid(),
                        RuntimeEnvironment.getApplication().getPackageName(), android.app.AppOpsManager.MODE_ALLOWED);
        org.robolectric.shadows.ShadowEnvironment.addExternalDir("sdcard");
        Scripts.SENT.clear();
        // the click filter's last click outlives a test, while the device clock starts again
        java.lang.reflect.Field lastClick = com.fenmevo.wisdomseal.utils.ClickFilter.class.getDeclaredField("lastClick");
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0);
        // so does the seal SDK's listener of an earlier test's screen
        com.shjysoft.zgj.TTCBLEManage.getInstance().setUseSealListen(null);
        activity = Robolectric.buildActivity(LoadAppActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.yes) != null) {
            ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
            ShadowLooper.idleMainLooper();
        }
        WebView webView = activity.findViewById(R.id.wv_load_app);
        bean = (JSBean) shadowOf(webView).getJavascriptInterface("android");
    }

    /** The page calls the bridge. */
    public void call(String json) throws Exception {
        bean.JSToNative(json);
    }

    /** The page calls {@code method} with the members {@code paramObj}; returns the reply to {@code callback}. */
    public String ask(String method, String callback, String paramObj) throws Exception {
        int seen = calls(callback).size();
        call("{\"methods\":\"" + method + "\",\"callback\":\"" + callback + "\",\"paramObj\":{" + paramObj + "}}");
        return reply(callback, seen);
    }

    /** Waits for the next call of the page function {@code name} after {@code seen} earlier ones; returns its argument. */
    public static String reply(String name, int seen) throws InterruptedException {
        Wait.until(() -> calls(name).size() > seen);
        return calls(name).get(seen);
    }

    public static String reply(String name) throws InterruptedException {
        return reply(name, 0);
    }

    public static List<String> calls(String name) {
        List<String> found = new java.util.ArrayList<>();
        for (String script : Scripts.SENT) {
            if (script.startsWith("javascript:" + name + "(")) found.add(script.substring(name.length() + 11));
        }
        return found;
    }
}
