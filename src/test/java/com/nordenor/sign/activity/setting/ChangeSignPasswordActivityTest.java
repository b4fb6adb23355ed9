package com.nordenor.sign.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.nordenor.sign.R;
import com.nordenor.sign.activity.LogIn;
import com.nordenor.sign.activity.register.AuthentiPayActivity;
import com.nordenor.sign.activity.register.UnionPaycardActivity;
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

/** Set the sign password, then the screen learns from the server that one is set and asks for the old one; reset a forgotten one. */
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

    @Test
    public void forgottenSignPasswordIsResetAfterAFaceCheck() throws Exception {
        JsonObject info = new JsonObject();
        info.addProperty("userType", "3");
        info.addProperty("auditstate", "1");
        info.addProperty("haveSignPwd", "1");
        info.addProperty("name", StubServer.encode("钱七"));
        info.addProperty("idCard", StubServer.encode("11010519491231002x"));
        StubServer.get().accounts.add("13900139019", AES.jiami("Abc#2026x"), info);
        LogIn.as("13900139019", "Abc#2026x");

        ChangeSignPasswordActivity change = Robolectric.buildActivity(ChangeSignPasswordActivity.class).setup().get();
        change.findViewById(R.id.change_password_sign_forget_tv).performClick();
        Intent forgot = shadowOf(change).getNextStartedActivity();
        assertEquals(true, forgot.getBooleanExtra("findSignPs", false));
        UnionPaycardActivity card = Robolectric.buildActivity(UnionPaycardActivity.class, forgot).setup().get();
        card.findViewById(R.id.app_add_click).performClick(); // 人脸认证 in place of the card
        AuthentiPayActivity face = Robolectric.buildActivity(AuthentiPayActivity.class, shadowOf(card).getNextStartedActivity()).setup().get();
        Thread.sleep(600);
        face.findViewById(R.id.authenti_pay_start_btn).performClick();
        Wait.until(face::isFinishing);

        ChangeSignPasswordActivity reset = Robolectric.buildActivity(ChangeSignPasswordActivity.class, shadowOf(face).getNextStartedActivity()).setup().get();
        assertEquals(View.GONE, reset.findViewById(R.id.change_sign_Relat_ps_old).getVisibility());
        save(reset, "246801");
        Wait.until(() -> ShadowToast.showedToast("签章密码重置成功"));
    }
}
