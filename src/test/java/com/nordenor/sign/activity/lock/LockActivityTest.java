package com.nordenor.sign.activity.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.nordenor.sign.activity.LogIn;
import com.nordenor.sign.activity.LoginYqtActivity;
import com.nordenor.sign.activity.homePage.MainActivity;
import com.nordenor.sign.base.BaseData;
import com.nordenor.sign.tool.YqtSharedPreferencesTools;
import com.nordenor.sign.view.signatureLock.LockPatternView;
import com.nordenor.sign.view.signatureLock.LockPatternView.Cell;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

import stubserver.Wait;

/** Gesture auto-login: the login screen asks for the gesture once and logs in with the saved account. */
@RunWith(RobolectricTestRunner.class)
public class LockActivityTest {

    private static final List<Cell> GESTURE = Arrays.asList(Cell.of(0, 0), Cell.of(1, 1), Cell.of(2, 2), Cell.of(2, 1));
    private static final List<Cell> OTHER = Arrays.asList(Cell.of(0, 0), Cell.of(0, 1), Cell.of(0, 2), Cell.of(1, 2));

    /** Screens of earlier tests in this JVM stay started: the app starts in the foreground with no screen started. */
    @Before
    public void noScreenStarted() throws Exception {
        for (String name : new String[] {"startedCount", "isActive"}) {
            java.lang.reflect.Field field = com.nordenor.sign.base.BaseActivity.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, name.equals("isActive") ? (Object) true : (Object) 0);
        }
    }

    @After
    public void reset() {
        BaseData.isLogin = false;
        BaseData.isLoginToLock = false;
    }

    /** Logs in once, sets the gesture, and reopens the login screen, which asks for it. */
    private static ActivityController<LoginYqtActivity> loginWithGesture() throws Exception {
        Intent main = LogIn.as("13800138000", "Sign2026");
        YqtSharedPreferencesTools.saveGesturesMd5(Robolectric.buildActivity(MainActivity.class, main).get(),
                LockPatternView.patternToString(GESTURE));
        BaseData.isLogin = false;
        BaseData.isLoginToLock = false;
        return Robolectric.buildActivity(LoginYqtActivity.class).setup();
    }

    @Test
    public void rightGestureLogsInWithTheSavedAccount() throws Exception {
        ActivityController<LoginYqtActivity> login = loginWithGesture();
        Intent lock = shadowOf(login.get()).getNextStartedActivity();
        assertEquals("1", lock.getStringExtra("lockState"));
        ActivityController<LockActivity> screen = Robolectric.buildActivity(LockActivity.class, lock).setup();
        screen.get().onPatternDetected(GESTURE);
        assertEquals(1, shadowOf(screen.get()).getResultCode());
        screen.pause().stop().destroy(); // the lock screen closes; the login screen (no BaseActivity) is shown

        Thread.sleep(600); // the login screen ignores a second login within 500 ms
        shadowOf(login.get()).receiveResult(lock, 1, new Intent());
        Wait.until(login.get()::isFinishing);
        Intent toMain = shadowOf(login.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        // asked once: the home screen does not ask again, but it does when the app comes back from the background
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, toMain).setup();
        assertNull(shadowOf(main.get()).getNextStartedActivity());
        main.pause().stop().restart().resume();
        assertEquals("3", shadowOf(main.get()).getNextStartedActivity().getStringExtra("lockState"));
    }

    @Test
    public void fiveWrongGesturesClearItAndGoToTheLoginScreen() throws Exception {
        ActivityController<LoginYqtActivity> login = loginWithGesture();
        LockActivity screen = Robolectric.buildActivity(LockActivity.class, shadowOf(login.get()).getNextStartedActivity()).setup().get();
        for (int i = 0; i < 5; i++) {
            screen.onPatternDetected(OTHER);
        }
        assertEquals("", YqtSharedPreferencesTools.getGesturesMd5(screen));
        assertEquals(LoginYqtActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
