package com.nordenor.sign.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.google.gson.JsonObject;
import com.nordenor.sign.R;
import com.nordenor.sign.activity.LogIn;
import com.nordenor.sign.activity.LoginYqtActivity;
import com.nordenor.sign.base.BaseData;
import com.nordenor.sign.tool.YqtSharedPreferencesTools;

import org.ebookdroid.pdfdroid.analysis.AES;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import stubserver.Wait;

/** Change the login password, log out, from the settings screens. */
@RunWith(RobolectricTestRunner.class)
public class YqtSettingActivityTest {

    @After
    public void logOut() {
        BaseData.isLogin = false;
    }

    private static void account(String phone, String password) {
        JsonObject info = new JsonObject();
        info.addProperty("userType", "3");
        info.addProperty("auditstate", "1");
        StubServer.get().accounts.add(phone, AES.jiami(password), info);
    }

    @Test
    public void loginPasswordChangesOnlyWithTheOldOne() throws Exception {
        account("13900139004", "Old#2026x");
        LogIn.as("13900139004", "Old#2026x");
        ChangePasswordActivity screen = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        screen.<EditText>findViewById(R.id.change_password_edit_old).setText("Wrong#2026");
        screen.<EditText>findViewById(R.id.change_password_edit_new).setText("New#2026x");
        screen.<EditText>findViewById(R.id.change_password_edit_new_true).setText("New#2026x");
        Thread.sleep(600); // the save button ignores taps within 500 ms of the last one
        screen.findViewById(R.id.change_password_button_save).performClick();
        Wait.until(() -> ShadowToast.showedToast("原密码错误"));

        screen.<EditText>findViewById(R.id.change_password_edit_old).setText("Old#2026x");
        Thread.sleep(600); // the save button ignores taps within 500 ms of the last one
        screen.findViewById(R.id.change_password_button_save).performClick();
        Wait.until(() -> ShadowToast.showedToast("密码修改成功"));
        assertEquals(AES.jiami("New#2026x"), YqtSharedPreferencesTools.getsaveLoginpwdinfo(screen));
        assertEquals(LoginYqtActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logOutClearsTheGestureAndOpensTheLoginScreen() throws Exception {
        account("13900139005", "Abc#2026x");
        LogIn.as("13900139005", "Abc#2026x");
        YqtSettingActivity settings = Robolectric.buildActivity(YqtSettingActivity.class).setup().get();
        YqtSharedPreferencesTools.saveGesturesMd5(settings, "0123");
        Thread.sleep(600); // the exit button ignores taps within 500 ms of the last one
        settings.findViewById(R.id.setting_exit_btn).performClick();
        Wait.until(settings::isFinishing);
        assertEquals("", YqtSharedPreferencesTools.getGesturesMd5(settings));
        assertEquals(LoginYqtActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertEquals(null, StubServer.get().accounts.byToken(AES.jiami(YqtSharedPreferencesTools.getToken(settings))));
    }
}
