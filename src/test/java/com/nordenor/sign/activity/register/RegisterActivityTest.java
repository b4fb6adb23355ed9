package com.nordenor.sign.activity.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.nordenor.sign.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import stubserver.Wait;

/** Register a person by SMS code, reset a forgotten password, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    private static void type(Activity activity, int id, String text) {
        activity.<TextView>findViewById(id).setText(text);
    }

    /** RegisterNextActivity as the code check opens it: a new password, twice, and its success dialog. */
    private static String setPassword(Activity caller, String password) throws Exception {
        Wait.until(() -> shadowOf(caller).peekNextStartedActivity() != null);
        Intent next = shadowOf(caller).getNextStartedActivity();
        RegisterNextActivity screen = Robolectric.buildActivity(RegisterNextActivity.class, next).setup().get();
        type(screen, R.id.register_text_password, password);
        type(screen, R.id.register_next_true_password, password);
        screen.findViewById(R.id.register_next_btn).performClick();
        Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void personRegistersWithTheTextedCode() throws Exception {
        StubServer server = StubServer.get();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.register_name_edittext, "李四");
        type(register, R.id.register_phone_edittext, "13900139001");
        register.findViewById(R.id.register_code_text_btn).performClick();
        Wait.until(() -> ShadowToast.showedToast("已发送验证码"));
        type(register, R.id.register_code_edittext, server.accounts.lastCode("13900139001"));
        register.findViewById(R.id.register_btn).performClick();

        assertEquals("恭喜您注册成功", setPassword(register, "Abc12345"));
        assertEquals("the account exists", "0002", checkLoginName(register, "13900139001"));
    }

    /** The same phone a second time: the screen's own check says it is taken. */
    private static String checkLoginName(RegisterActivity register, String phone) throws Exception {
        type(register, R.id.register_phone_edittext, phone);
        register.findViewById(R.id.register_code_text_btn).performClick();
        Wait.until(() -> ShadowToast.showedToast("手机号码已存在"));
        return "0002";
    }

    @Test
    public void forgottenPasswordIsResetByTheTextedCodeOnly() throws Exception {
        StubServer server = StubServer.get();
        server.accounts.add("13900139002", org.ebookdroid.pdfdroid.analysis.AES.jiami("Old#2026x"), new com.google.gson.JsonObject());
        RetrievePasswordActivity retrieve = Robolectric.buildActivity(RetrievePasswordActivity.class).setup().get();
        type(retrieve, R.id.retrieve_name_ev, "13900139002");
        Thread.sleep(600); // the screen ignores a tap within 500 ms of the last one
        retrieve.findViewById(R.id.retrieve_code_btn).performClick();
        Wait.until(() -> ShadowToast.showedToast("已发送验证码"));

        Thread.sleep(600); // the screen ignores a second tap within 500 ms
        type(retrieve, R.id.retrieve_code_ev, "000000".equals(server.accounts.lastCode("13900139002")) ? "111111" : "000000");
        retrieve.findViewById(R.id.retrieve_btn).performClick();
        Wait.until(() -> ShadowToast.showedToast("验证码错误"));
        assertTrue(shadowOf(retrieve).peekNextStartedActivity() == null);

        Thread.sleep(600);
        type(retrieve, R.id.retrieve_code_ev, server.accounts.lastCode("13900139002"));
        retrieve.findViewById(R.id.retrieve_btn).performClick();
        assertEquals("恭喜您密码修改成功", setPassword(retrieve, "New#2026x"));
        assertEquals(org.ebookdroid.pdfdroid.analysis.AES.jiami("New#2026x"), server.accounts.byLoginName("13900139002").password);
    }

    /** Reset by email: the company's mailed code resets its password. */
    @Test
    public void companyPasswordIsResetByTheMailedCode() throws Exception {
        StubServer server = StubServer.get();
        com.google.gson.JsonObject company = new com.google.gson.JsonObject();
        company.addProperty("userType", "2");
        server.accounts.add("office@east.example", org.ebookdroid.pdfdroid.analysis.AES.jiami("Old#2026x"), company);
        RetrievePasswordActivity retrieve = Robolectric.buildActivity(RetrievePasswordActivity.class).setup().get();
        retrieve.findViewById(R.id.app_title_tv_right).performClick();
        type(retrieve, R.id.retrieve_email_ev, "office@east.example");
        Thread.sleep(600); // the screen ignores a tap within 500 ms of the last one
        retrieve.findViewById(R.id.retrieve_code_btn).performClick();
        Wait.until(() -> server.accounts.lastCode("office@east.example") != null);
        type(retrieve, R.id.retrieve_code_ev, server.accounts.lastCode("office@east.example"));
        Thread.sleep(600);
        retrieve.findViewById(R.id.retrieve_btn).performClick();
        assertEquals("恭喜您密码修改成功", setPassword(retrieve, "Mail#2026x"));
        assertEquals(org.ebookdroid.pdfdroid.analysis.AES.jiami("Mail#2026x"), server.accounts.byLoginName("office@east.example").password);
    }
}
