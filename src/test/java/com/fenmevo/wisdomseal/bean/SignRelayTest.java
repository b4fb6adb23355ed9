package com.fenmevo.wisdomseal.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.fenmevo.wisdomseal.activity.sign.CameraAutoPlatformActivity;
import com.fenmevo.wisdomseal.activity.sign.CameraZgjActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import stubserver.Wait;

/** The page's remote sign result and seal count update reach the camera screen that is running. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Page.Scripts.class)
public class SignRelayTest {

    private static Activity open(Page page, String json, Class<? extends Activity> screen) throws Exception {
        page.call(json);
        Intent[] started = new Intent[1];
        Wait.until(() -> (started[0] = shadowOf(page.activity).getNextStartedActivity()) != null);
        assertEquals(screen.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(screen, started[0]).setup().get();
    }

    @Test
    public void refusedRemoteResultEndsTheConsoleAndSealCountDoneEndsThePhoneScreen() throws Exception {
        Page page = new Page();
        Activity console = open(page, "{\"methods\":\"platform\",\"callback\":\"pCb\",\"paramObj\":{\"deviceType\":\"ZGJ\"}}",
                CameraAutoPlatformActivity.class);
        page.call("{\"methods\":\"remoteResult\",\"callback\":\"rCb\",\"paramObj\":{\"result\":\"2\"}}");
        Wait.until(console::isFinishing); // the console finishes once its end command's task is done
        assertTrue(Page.reply("platformCallback").contains("用印被拒绝"));

        Activity phone = open(page, "{\"methods\":\"stamp\",\"callback\":\"sCb\",\"paramObj\":{\"deviceType\":\"ZGJ\"}}",
                CameraZgjActivity.class);
        page.call("{\"methods\":\"updateSealCount\",\"callback\":\"uCb\",\"paramObj\":{\"success\":\"0\"}}");
        ShadowLooper.idleMainLooper();
        assertFalse(phone.isFinishing());
        page.call("{\"methods\":\"updateSealCount\",\"callback\":\"uCb\",\"paramObj\":{\"success\":\"-100\"}}");
        ShadowLooper.idleMainLooper();
        assertTrue(phone.isFinishing());
        Wait.until(() -> Page.Scripts.SENT.stream().anyMatch(js -> js.contains("退出用印")));
    }
}
