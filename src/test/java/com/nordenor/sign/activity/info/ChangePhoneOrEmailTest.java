package com.nordenor.sign.activity.info;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.nordenor.sign.R;
import com.nordenor.sign.activity.LogIn;
import com.nordenor.sign.activity.homePage.MainActivity;
import com.nordenor.sign.base.BaseData;
import com.nordenor.sign.tool.YqtSharedPreferencesTools;

import org.ebookdroid.pdfdroid.analysis.AES;
import org.ebookdroid.pdfdroid.analysis.Xmlread;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import stubserver.Wait;

/** The bound phone changes after a code to the old one and a code to the new one; the new one logs in. */
@RunWith(RobolectricTestRunner.class)
public class ChangePhoneOrEmailTest {

    @After
    public void logOut() {
        BaseData.isLogin = false;
    }

    @Test
    public void codesToTheOldAndTheNewPhoneMoveTheLogin() throws Exception {
        StubServer server = StubServer.get();
        JsonObject info = new JsonObject();
        info.addProperty("userType", "3");
        info.addProperty("auditstate", "1");
        server.accounts.add("13500000005", AES.jiami("Pass12345"), info);
        LogIn.as("13500000005", "Pass12345");
        BaseData.isLogin = false;

        ChangePhoneOrEmail change = Robolectric.buildActivity(ChangePhoneOrEmail.class,
                new Intent().putExtra("change_type", false)).setup().get();
        Thread.sleep(1100); // the buttons ignore taps within a second of the last one
        change.findViewById(R.id.change_info_verifi_tv_btn).performClick();
        Wait.until(() -> server.accounts.lastCode("13500000005") != null);
        change.<EditText>findViewById(R.id.change_info_verifi_edit).setText(server.accounts.lastCode("13500000005"));
        Thread.sleep(1100);
        change.findViewById(R.id.change_next_btn).performClick();
        Wait.until(() -> change.findViewById(R.id.change_save_btn).isShown());

        change.<EditText>findViewById(R.id.change_new_info_edit).setText("13600000007");
        Thread.sleep(1100);
        change.findViewById(R.id.change_info_verifi_tv_btn).performClick();
        Wait.until(() -> server.accounts.lastCode("13600000007") != null);
        change.<EditText>findViewById(R.id.change_info_verifi_edit).setText("x");
        Thread.sleep(1100);
        change.findViewById(R.id.change_save_btn).performClick();
        Wait.until(() -> ShadowToast.showedToast("验证码错误"));
        change.<EditText>findViewById(R.id.change_info_verifi_edit).setText(server.accounts.lastCode("13600000007"));
        Thread.sleep(1100);
        change.findViewById(R.id.change_save_btn).performClick();
        Wait.until(() -> ShadowToast.showedToast("账号修改成功"));
        assertEquals("13600000007", Xmlread.getFromBASE64StringUtf(YqtSharedPreferencesTools.getsaveLoginnameinfo(change)));

        assertEquals(MainActivity.class.getName(), LogIn.as("13600000007", "Pass12345").getComponent().getClassName());
    }
}
