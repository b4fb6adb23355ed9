package com.nordenor.sign.activity.setting;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.nordenor.sign.R;
import com.nordenor.sign.activity.LogIn;
import com.nordenor.sign.base.BaseData;

import org.ebookdroid.pdfdroid.analysis.AES;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import stubserver.Wait;

/** N22: set the sign password, then the screen learns from the server that one is set and asks for the old one. */
@RunWith(RobolectricTestRunner.class)
public class ChangeSignPasswordActivityTest {

    @After
    public void logOut() {
        BaseData.isLogin = false;
    }

    private static void save(ChangeSignPasswordActivity screen, String password) throws InterruptedException {
        screen.<EditText>findViewById(R.id.change_sign_ps_new).setText(password);
        screen.<EditText>findViewById(R.id.change_sign_ps_new_true).setText(password);
        Thread.sleep(600); // the save button ignores taps within 500 ms of the last one
        screen.findViewById(R.id.change_password_sign_button_save).performClick();
    }

    @Test
    public void signPasswordIsSetOnceThenChangedWithTheOldOne() throws Exception {
        JsonObject info = new JsonObject();
        info.addProperty("userType", "3");
        info.addProperty("auditstate", "1");
        info.addProperty("name", StubServer.encode("赵六"));
        StubServer.get().accounts.add("13900139006", AES.jiami("Abc#2026x"), info);
        LogIn.as("13900139006", "Abc#2026x");

        ChangeSignPasswordActivity first = Robolectric.buildActivity(ChangeSignPasswordActivity.class).setup().get();
        assertEquals(View.GONE, first.findViewById(R.id.change_sign_Relat_ps_old).getVisibility());
        save(first, "135790");
        Wait.until(() -> ShadowToast.showedToast("签章密码设置成功"));

        // this screen still holds the login info from before: the server says one is set, and it switches to change mode
        ChangeSignPasswordActivity again = Robolectric.buildActivity(ChangeSignPasswordActivity.class).setup().get();
        save(again, "246801");
        Wait.until(() -> again.findViewById(R.id.change_sign_Relat_ps_old).getVisibility() == View.VISIBLE);
        assertEquals("已设置签章密码", ShadowToast.getTextOfLatestToast());

        again.<EditText>findViewById(R.id.change_sign_ps_old).setText("111111");
        save(again, "246801");
        Wait.until(() -> ShadowToast.showedToast("原签章密码错误"));
        again.<EditText>findViewById(R.id.change_sign_ps_old).setText("135790");
        save(again, "246801");
        Wait.until(() -> ShadowToast.showedToast("签章密码修改成功"));
    }
}
