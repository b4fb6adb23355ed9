package com.fenmevo.wisdomseal.activity.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.fenmevo.wisdomseal.R;
import com.fenmevo.wisdomseal.activity.LoadAppActivity;
import com.fenmevo.wisdomseal.bean.JSBean;
import com.fenmevo.wisdomseal.utils.PrefsStore;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import stubserver.Platform;
import stubserver.StubServer;
import stubserver.Wait;

/** The page's setGesture draws a gesture; on the next start the lock screen checks it on the server. */
@RunWith(RobolectricTestRunner.class)
public class LockActivityTest {

    /** Draws through the cells (row * 3 + column) on a 900 x 900 pattern view. */
    private static void draw(View pattern, int... cells) {
        pattern.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY));
        pattern.layout(0, 0, 900, 900);
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            pattern.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 150 + 300 * (cells[i] % 3), 150 + 300 * (cells[i] / 3), 0));
        }
        int last = cells[cells.length - 1];
        pattern.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 150 + 300 * (last % 3), 150 + 300 * (last / 3), 0));
    }

    private static JsonObject page(WebView webView, String callback) throws Exception {
        Wait.until(() -> String.valueOf(shadowOf(webView).getLastEvaluatedJavascript()).startsWith("javascript:" + callback));
        String script = shadowOf(webView).getLastEvaluatedJavascript();
        return JsonParser.parseString(argument(script)).getAsJsonObject();
    }

    /** The string that the page's callback gets: the call's quoted argument, read as JavaScript reads it. */
    public static String argument(String script) {
        String literal = script.substring(script.indexOf("('") + 2, script.length() - 2);
        return JsonParser.parseString("\"" + literal.replace("\"", "\\\"").replace("\\'", "'") + "\"").getAsString();
    }

    @Test
    public void aDrawingRightAfterAMismatchIsNotTakenAsTheConfirmation() {
        LockSetupActivity drawing = Robolectric.buildActivity(LockSetupActivity.class).setup().get();
        View pattern = drawing.findViewById(R.id.pattern_view);
        draw(pattern, 0, 1, 2, 5, 8);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        draw(pattern, 0, 3, 6, 7);
        // drawn again at once, before the setup resets: not a confirmation of the first drawing
        draw(pattern, 0, 1, 2, 5, 8);
        assertFalse(drawing.isFinishing());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        draw(pattern, 0, 1, 2, 5, 8);
        assertEquals("确认手势解锁密码", ((TextView) drawing.findViewById(R.id.hint_setup)).getText().toString());
        assertFalse(drawing.isFinishing());
    }

    @Test
    public void gestureIsSetAndCheckedOnStart() throws Exception {
        StubServer.get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PrefsStore.clearFirstMark(RuntimeEnvironment.getApplication());
        LoadAppActivity shell = Robolectric.buildActivity(LoadAppActivity.class).setup().get();
        WebView webView = shell.findViewById(R.id.wv_load_app);
        JSBean bridge = (JSBean) shadowOf(webView).getJavascriptInterface("android");
        // the page keeps its user and its platform's address (storage 1), which the gesture check reads
        bridge.JSToNative("{\"methods\":\"storage\",\"paramObj\":{\"type\":\"1\",\"key\":\"account\",\"value\":\"13800138000\"}}");
        bridge.JSToNative("{\"methods\":\"storage\",\"paramObj\":{\"type\":\"1\",\"key\":\"baseUrl\",\"value\":\"https://" + Platform.API + "\"}}");
        bridge.JSToNative("{\"methods\":\"setGesture\"}");
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult setup = shadowOf(shell).getNextStartedActivityForResult();
        LockSetupActivity drawing = Robolectric.buildActivity(LockSetupActivity.class, setup.intent).setup().get();
        View pattern = drawing.findViewById(R.id.pattern_view);
        draw(pattern, 0, 1, 2);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        draw(pattern, 0, 1, 2, 5, 8);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("确认手势解锁密码", ((TextView) drawing.findViewById(R.id.hint_setup)).getText().toString());
        draw(pattern, 0, 1, 2, 5, 8);
        assertEquals(Activity.RESULT_OK, shadowOf(drawing).getResultCode());
        shadowOf(shell).receiveResult(setup.intent, Activity.RESULT_OK, shadowOf(drawing).getResultIntent());
        JsonObject set = page(webView, "setGestureCallback").getAsJsonObject("data");
        String facilityId = set.get("facilityId").getAsString();
        // the page saves the gesture on its platform
        StubServer.get().platform.setGesture("13800138000", facilityId, set.get("gesturePassword").getAsString());

        // the shell starts again (the page loaded): the gesture check runs
        shadowOf(shell).clearNextStartedActivities();
        shadowOf(webView).getWebViewClient().onPageFinished(webView, webView.getUrl());
        Wait.until(() -> shadowOf(shell).peekNextStartedActivity() != null);
        Intent lockIntent = shadowOf(shell).getNextStartedActivity();
        assertEquals(LockActivity.class.getName(), lockIntent.getComponent().getClassName());
        LockActivity lock = Robolectric.buildActivity(LockActivity.class, lockIntent).setup().get();
        TextView account = lock.findViewById(R.id.text_account);
        assertEquals("13800138000", account.getText().toString());
        View lockPattern = lock.findViewById(R.id.pattern_view);
        draw(lockPattern, 0, 3, 6, 7);
        Wait.until(() -> account.getText().toString().startsWith("手势密码不正确"));
        assertEquals("手势密码不正确，剩余尝试次数4次", account.getText().toString());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        draw(lockPattern, 0, 1, 2, 5, 8);
        JsonObject checked = page(webView, "checkGesturePasswordCallback");
        assertEquals("0", checked.get("code").getAsString());
        assertEquals(facilityId, checked.getAsJsonObject("data").get("facilityId").getAsString());
        assertNotNull(checked.getAsJsonObject("data").get("token"));
        assertEquals("seal:use", checked.getAsJsonObject("data").getAsJsonArray("permissions").get(0).getAsString());
    }
}
