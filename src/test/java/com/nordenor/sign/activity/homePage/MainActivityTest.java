package com.nordenor.sign.activity.homePage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.nordenor.sign.R;
import com.nordenor.sign.activity.LoginYqtActivity;
import com.nordenor.sign.activity.register.ApproveNameActivity;
import com.nordenor.sign.base.BaseData;

import org.ebookdroid.pdfdroid.analysis.AES;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;
import stubserver.Wait;

/** N5 version check and N6 routing after login, as MainActivity does them when the login opens it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @After
    public void logOut() {
        BaseData.isLogin = false;
    }

    private static MainActivity logIn(String account, String password) throws Exception {
        StubServer.get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LoginYqtActivity login = Robolectric.buildActivity(LoginYqtActivity.class).setup().get();
        login.findViewById(R.id.checkbox_agreement).performClick();
        login.<EditText>findViewById(R.id.login_account_edittext).setText(account);
        login.<EditText>findViewById(R.id.login_password_edittext).setText(password);
        Thread.sleep(600); // the login button ignores taps within 500 ms of the last one
        login.findViewById(R.id.login_btn).performClick();
        Wait.until(login::isFinishing);
        Intent main = shadowOf(login).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, main).setup().get();
    }

    @Test
    public void newerReleaseOnTheServerShowsTheUpdateDialog() throws Exception {
        logIn("13800138000", "Sign2026");
        Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本 3.2.0", shadowOf(dialog).getTitle().toString());
    }

    @Test
    public void personWithoutRealNameIsSentToNameApproval() throws Exception {
        JsonObject info = new JsonObject();
        info.addProperty("userType", "3");
        info.addProperty("auditstate", "2");
        info.addProperty("name", StubServer.encode("王五"));
        StubServer.get().accounts.add("13900139003", AES.jiami("Abc12345"), info);
        MainActivity main = logIn("13900139003", "Abc12345");
        Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Wait.until(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(ApproveNameActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
