package com.nordenor.sign.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.nordenor.sign.R;
import com.nordenor.sign.activity.LogIn;
import com.nordenor.sign.activity.lock.LockActivity;
import com.nordenor.sign.activity.lock.LockSetupActivity;
import com.nordenor.sign.base.BaseData;
import com.nordenor.sign.tool.YqtSharedPreferencesTools;
import com.nordenor.sign.view.signatureLock.LockPatternView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Set the gesture (drawn twice), change it after the old one, close it after the current one. */
@RunWith(RobolectricTestRunner.class)
public class PasswordManagerActivityTest {

    @After
    public void logOut() {
        BaseData.isLogin = false;
        YqtSharedPreferencesTools.saveGesturesMd5(org.robolectric.RuntimeEnvironment.getApplication(), "");
    }

    @Test
    public void gestureIsSetChangedAndClosed() throws Exception {
        LogIn.as("13800138000", "Sign2026");
        ActivityController<PasswordManagerActivity> controller = Robolectric.buildActivity(PasswordManagerActivity.class).setup();
        PasswordManagerActivity manager = controller.get();

        manager.findViewById(R.id.set_gesture).performClick();
        Intent setup = shadowOf(manager).getNextStartedActivityForResult().intent;
        LockSetupActivity draw = Robolectric.buildActivity(LockSetupActivity.class, setup).setup().get();
        draw.onPatternDetected(LockPatternView.stringToPattern("0124"));
        draw.onPatternDetected(LockPatternView.stringToPattern("0125")); // not the same: drawn again
        assertEquals(false, draw.isFinishing());
        draw.onPatternDetected(LockPatternView.stringToPattern("0124"));
        assertEquals(true, draw.isFinishing());
        shadowOf(manager).receiveResult(setup, 0, null);
        assertEquals(View.VISIBLE, manager.findViewById(R.id.close_gesture).getVisibility());
        assertEquals(View.GONE, manager.findViewById(R.id.set_gesture).getVisibility());

        manager.findViewById(R.id.change_gesture).performClick();
        Intent change = shadowOf(manager).getNextStartedActivityForResult().intent;
        LockActivity lock = Robolectric.buildActivity(LockActivity.class, change).setup().get();
        lock.onPatternDetected(LockPatternView.stringToPattern("0124"));
        Intent again = shadowOf(lock).getNextStartedActivity();
        draw = Robolectric.buildActivity(LockSetupActivity.class, again).setup().get();
        draw.onPatternDetected(LockPatternView.stringToPattern("3678"));
        draw.onPatternDetected(LockPatternView.stringToPattern("3678"));
        assertEquals("3678", YqtSharedPreferencesTools.getGesturesMd5(manager));

        manager.findViewById(R.id.close_gesture).performClick();
        Intent close = shadowOf(manager).getNextStartedActivityForResult().intent;
        lock = Robolectric.buildActivity(LockActivity.class, close).setup().get();
        lock.onPatternDetected(LockPatternView.stringToPattern("0124")); // the old one no longer opens it
        assertEquals(false, lock.isFinishing());
        lock.onPatternDetected(LockPatternView.stringToPattern("3678"));
        assertEquals(111, shadowOf(lock).getResultCode());
        shadowOf(manager).receiveResult(close, 111, null);
        assertEquals("", YqtSharedPreferencesTools.getGesturesMd5(manager));
        assertEquals(View.VISIBLE, manager.findViewById(R.id.set_gesture).getVisibility());
    }
}
