package com.nordenor.sign.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.Button;
import android.widget.EditText;

import com.nordenor.sign.R;
import com.nordenor.sign.activity.homePage.MainActivity;
import com.nordenor.sign.base.BaseData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Test
    public void launcherOpensTheLoginScreen() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        Intent launch = null;
        for (ResolveInfo info : launchers) {
            if (info.activityInfo.name.equals(WelcomeActivity.class.getName())) {
                launch = new Intent(main).setClassName(info.activityInfo.packageName, info.activityInfo.name);
            }
        }
        assertTrue("WelcomeActivity is a MAIN/LAUNCHER activity", launch != null);

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
        assertTrue(welcome.isFinishing());
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(LoginYqtActivity.class.getName(), next.getComponent().getClassName());

        LoginYqtActivity login = Robolectric.buildActivity(LoginYqtActivity.class, next).setup().get();
        EditText account = login.findViewById(R.id.login_account_edittext);
        EditText password = login.findViewById(R.id.login_password_edittext);
        Button loginButton = login.findViewById(R.id.login_btn);
        assertTrue(account.isShown() && password.isShown() && loginButton.isShown());
        assertEquals("登录", loginButton.getText().toString());
    }

    /** Reopened in the same process after a login: the main screen opens, the app does not just close. */
    @Test
    public void aLoggedInUserGoesToTheMainScreen() {
        BaseData.isLogin = true;
        try {
            WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
            assertTrue(welcome.isFinishing());
            assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        } finally {
            BaseData.isLogin = false;
        }
    }
}
