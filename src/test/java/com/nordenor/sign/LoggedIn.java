package com.nordenor.sign;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.CheckBox;
import android.widget.EditText;

import com.nordenor.sign.activity.LoginYqtActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;
import stubserver.Wait;

/** For job tests: logs in through the login screen, so the app's prefs hold the token and login info. */
public final class LoggedIn {

    public static void as(String loginName, String password) throws Exception {
        StubServer.get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LoginYqtActivity login = Robolectric.buildActivity(LoginYqtActivity.class).setup().get();
        login.<CheckBox>findViewById(R.id.checkbox_agreement).performClick();
        login.<EditText>findViewById(R.id.login_account_edittext).setText(loginName);
        login.<EditText>findViewById(R.id.login_password_edittext).setText(password);
        Thread.sleep(600); // the app ignores a tap within 500 ms of the last one
        login.findViewById(R.id.login_btn).performClick();
        Wait.until(login::isFinishing);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities(); // the main screen login opened
    }
}
