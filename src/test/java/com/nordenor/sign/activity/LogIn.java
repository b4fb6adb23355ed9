package com.nordenor.sign.activity;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.EditText;

import com.nordenor.sign.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;
import stubserver.Wait;

/** For job tests behind the login: logs in on the login screen against the stand-in server. */
public final class LogIn {

    /** The Intent with which the login screen opens MainActivity. */
    public static Intent as(String account, String password) throws Exception {
        StubServer.get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LoginYqtActivity login = Robolectric.buildActivity(LoginYqtActivity.class).setup().get();
        login.findViewById(R.id.checkbox_agreement).performClick();
        login.<EditText>findViewById(R.id.login_account_edittext).setText(account);
        login.<EditText>findViewById(R.id.login_password_edittext).setText(password);
        Thread.sleep(600); // the login button ignores taps within 500 ms of the last one
        login.findViewById(R.id.login_btn).performClick();
        Wait.until(login::isFinishing);
        Intent main = shadowOf(login).getNextStartedActivity();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities(); // the job test starts its own screen
        return main;
    }
}
