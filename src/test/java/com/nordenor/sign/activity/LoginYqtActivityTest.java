package com.nordenor.sign.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.nordenor.sign.R;
import com.nordenor.sign.activity.homePage.MainActivity;
import com.nordenor.sign.base.BaseData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import stubserver.Wait;

/** Log in with account and password against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LoginYqtActivityTest {

    @After
    public void logOut() {
        BaseData.isLogin = false; // static, outlives the test
    }

    @Test
    public void rightPasswordOpensMainAndWrongOneShowsTheRefusal() throws Exception {
        StubServer.get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LoginYqtActivity login = Robolectric.buildActivity(LoginYqtActivity.class).setup().get();
        login.<CheckBox>findViewById(R.id.checkbox_agreement).performClick();
        login.<EditText>findViewById(R.id.login_account_edittext).setText("13800138000");

        login.<EditText>findViewById(R.id.login_password_edittext).setText("wrong");
        Thread.sleep(600); // the screen ignores a tap within 500 ms of the last one
        login.findViewById(R.id.login_btn).performClick();
        Wait.until(() -> ShadowToast.showedToast("账号或密码错误"));
        assertEquals(null, shadowOf(login).getNextStartedActivity());

        Thread.sleep(600); // the screen ignores a second tap within 500 ms
        login.<EditText>findViewById(R.id.login_password_edittext).setText("Sign2026");
        login.findViewById(R.id.login_btn).performClick();
        Wait.until(login::isFinishing);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    /** The agreement links open the user agreement and the privacy policy at their addresses. */
    @Test
    public void agreementLinksOpenTheirPages() {
        LoginYqtActivity login = Robolectric.buildActivity(LoginYqtActivity.class).setup().get();
        login.findViewById(R.id.register_agreement_tv).performClick();
        login.findViewById(R.id.register_privacy_tv).performClick();
        android.app.Activity terms = Robolectric.buildActivity(com.nordenor.sign.activity.register.RegiserAgreement.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        android.app.Activity privacy = Robolectric.buildActivity(com.nordenor.sign.activity.register.AgreementActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        assertEquals("https://service.example/userAgreement.html",
                shadowOf((android.webkit.WebView) terms.findViewById(R.id.yqt_webview)).getLastLoadedUrl());
        assertEquals("https://service.example/privacyPolicy.html",
                shadowOf((android.webkit.WebView) privacy.findViewById(R.id.yqt_webview)).getLastLoadedUrl());
    }
}
