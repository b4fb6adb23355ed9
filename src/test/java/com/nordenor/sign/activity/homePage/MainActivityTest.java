package com.nordenor.sign.activity.homePage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.google.gson.JsonObject;
import com.nordenor.sign.activity.LogIn;
import com.nordenor.sign.activity.register.ApproveNameActivity;
import com.nordenor.sign.base.BaseData;

import org.ebookdroid.pdfdroid.analysis.AES;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;
import stubserver.Wait;

/** Version check and routing after login, as MainActivity does them when the login opens it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @After
    public void logOut() {
        BaseData.isLogin = false;
    }

    private static MainActivity logIn(String account, String password) throws Exception {
        return Robolectric.buildActivity(MainActivity.class, LogIn.as(account, password)).setup().get();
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

    /** The message badge takes the server's counts of system and contract messages. */
    @Test
    public void messageCountsComeFromTheServer() throws Exception {
        com.nordenor.sign.constant.DataCache.sysNumber = "0";
        com.nordenor.sign.constant.DataCache.contractNumber = "0";
        logIn("13800138000", "Sign2026");
        Wait.until(() -> !"0".equals(com.nordenor.sign.constant.DataCache.contractNumber));
        assertEquals("10", com.nordenor.sign.constant.DataCache.sysNumber);
        assertEquals("2", com.nordenor.sign.constant.DataCache.contractNumber);
    }
}
