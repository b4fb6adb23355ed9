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

/** For job tests: logs the seed account in through the login screen, as the jobs begin behind it. */
public final class LoggedIn {

    public static void seedAccount() throws Exception {
        StubServer.get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LoginYqtActivity login = Robolectric.buildActivity(LoginYqtActivity.class).setup().get();
        login.<CheckBox>findViewById(R.id.checkbox_agreement).performClick();
        login.<EditText>findViewById(R.id.login_account_edittext).setText("13800138000");
        login.<EditText>findViewById(R.id.login_password_edittext).setText("Sign2026");
        Thread.sleep(600); // the screen ignores a tap within 500 ms of the last
        login.findViewById(R.id.login_btn).performClick();
        Wait.until(login::isFinishing);
        shadowOf(login).getNextStartedActivity(); // the main screen, which the job tests do not open
    }
}
