package com.nordenor.sign.activity.register;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.nordenor.sign.activity.LogIn;
import com.nordenor.sign.R;
import com.nordenor.sign.activity.LoginYqtActivity;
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

/** Real name by name, ID number and bank card and SMS code, or a face check; the account's audit state changes on the server. */
@RunWith(RobolectricTestRunner.class)
public class UnionPaycardActivityTest {

    @After
    public void logOut() {
        BaseData.isLogin = false;
    }

    private static void type(android.app.Activity activity, int id, String text) {
        activity.<TextView>findViewById(id).setText(text);
    }

    private static void submit(UnionPaycardActivity card, String toast) throws Exception {
        Thread.sleep(600); // the app ignores a tap within 500 ms of the last one
        card.findViewById(R.id.unionpaycard_btn).performClick();
        Wait.until(() -> ShadowToast.showedToast(toast));
    }

    @Test
    public void bankCardAndSmsCodeMakeTheAccountAudited() throws Exception {
        LogIn.as("13900139000", "Sign2026");
        ApproveNameActivity approve = Robolectric.buildActivity(ApproveNameActivity.class).setup().get();
        type(approve, R.id.approve_name_ev, "李四");
        type(approve, R.id.approve_idcard_ev, "110105194912310021");
        approve.findViewById(R.id.approve_next_btn).performClick();
        assertEquals("身份证无效，不是合法的身份证号码", ShadowToast.getTextOfLatestToast());
        type(approve, R.id.approve_idcard_ev, "11010519491231002x");
        approve.findViewById(R.id.approve_next_btn).performClick();

        Intent next = shadowOf(approve).getNextStartedActivity();
        UnionPaycardActivity card = Robolectric.buildActivity(UnionPaycardActivity.class, next).setup().get();
        assertEquals("李四", card.<TextView>findViewById(R.id.unionpaycard_name_ev).getText().toString());
        card.findViewById(R.id.register_code_text_btn).performClick();
        Wait.until(() -> ShadowToast.showedToast("已发送验证码"));
        String code = StubServer.get().accounts.lastCode("13900139000");

        type(card, R.id.unionpaycard_card_ev, "6222021234567890128");
        type(card, R.id.register_code_edittext, code.equals("000000") ? "000001" : "000000");
        submit(card, "验证码错误");
        type(card, R.id.register_code_edittext, code);
        type(card, R.id.unionpaycard_card_ev, "6222021234567890127");
        submit(card, "银行卡信息验证不一致");
        assertEquals("2", StubServer.get().accounts.byLoginName("13900139000").info.get("auditstate").getAsString());

        type(card, R.id.unionpaycard_card_ev, "6222021234567890128");
        submit(card, "认证成功");
        assertEquals(LoginYqtActivity.class.getName(), shadowOf(card).getNextStartedActivity().getComponent().getClassName());
        assertEquals("1", StubServer.get().accounts.byLoginName("13900139000").info.get("auditstate").getAsString());
    }

    @Test
    public void faceCheckInPlaceOfTheCardMakesTheAccountAudited() throws Exception {
        JsonObject info = new JsonObject();
        info.addProperty("userType", "3");
        info.addProperty("auditstate", "2");
        StubServer.get().accounts.add("13900139018", AES.jiami("Abc#2026x"), info);
        LogIn.as("13900139018", "Abc#2026x");
        UnionPaycardActivity card = Robolectric.buildActivity(UnionPaycardActivity.class, new Intent().putExtra("approveTo", true)
                .putExtra("name", "王五").putExtra("IdCard", "11010519491231002x")).setup().get();
        card.findViewById(R.id.app_add_click).performClick(); // the title action 人脸认证
        AuthentiPayActivity face = Robolectric.buildActivity(AuthentiPayActivity.class, shadowOf(card).getNextStartedActivity()).setup().get();
        Thread.sleep(600); // the app ignores a tap within 500 ms of the last one
        face.findViewById(R.id.authenti_pay_start_btn).performClick();
        Wait.until(() -> ShadowToast.showedToast("认证成功"));
        assertEquals(LoginYqtActivity.class.getName(), shadowOf(face).getNextStartedActivity().getComponent().getClassName());
        JsonObject audited = StubServer.get().accounts.byLoginName("13900139018").info;
        assertEquals("1", audited.get("auditstate").getAsString());
        assertEquals("王五", StubServer.decode(audited.get("name").getAsString()));
    }
}
