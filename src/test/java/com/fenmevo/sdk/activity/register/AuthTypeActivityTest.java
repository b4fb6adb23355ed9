package com.fenmevo.sdk.activity.register;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.fenmevo.sdk.common.YxdSDKManager;
import com.fenmevo.sdk.common.YxdSDKManagerTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.seal.cert.IdRes;
import stubserver.SdkServer;
import stubserver.StubServer;
import stubserver.Wait;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Willingness auth by face and by bank card with an SMS code, as the SDK's screens report it. */
@RunWith(RobolectricTestRunner.class)
public class AuthTypeActivityTest {

    private final List<Object[]> broadcasts = new ArrayList<>();
    private SdkServer sdk;

    @Before
    public void setUp() throws Exception {
        sdk = StubServer.get().sdk;
        YxdSDKManagerTest.freshProcess();
        QRSealDetailActivityTest.pageUser(null);
        YxdSDKManager.getInstance().addAction("test", (status, info, result) -> broadcasts.add(new Object[]{status, info, result}));
    }

    @After
    public void tearDown() {
        YxdSDKManager.getInstance().romeveAction("test");
        YxdSDKManager.getInstance().clearDataCache();
    }

    private AuthTypeActivity choose(int status, int option) {
        AuthTypeActivity screen = Robolectric.buildActivity(AuthTypeActivity.class,
                new Intent().putExtra("status", status)).setup().get();
        screen.findViewById(option).performClick();
        screen.findViewById(IdRes.submit_button).performClick();
        assertEquals("请先阅读并勾选同意协议", ShadowToast.getTextOfLatestToast());
        ((CheckBox) screen.findViewById(IdRes.agreement_check)).setChecked(true);
        screen.findViewById(IdRes.submit_button).performClick();
        return screen;
    }

    @Test
    public void faceAuthReportsTheUserToken() throws Exception {
        AuthTypeActivity screen = choose(2, IdRes.face_option_layout);
        Wait.until(() -> !broadcasts.isEmpty());
        assertEquals(2, broadcasts.get(0)[0]);
        assertTrue(((String) broadcasts.get(0)[1]).startsWith("UT"));
        assertEquals(true, broadcasts.get(0)[2]);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void bankCardAuthChecksTheCardAndTheSmsCode() throws Exception {
        AuthTypeActivity screen = choose(1, IdRes.union_pay_option_layout);
        Intent intent = shadowOf(screen).getNextStartedActivity();
        QRSealDetailActivityTest.linkOpensAgreement(screen, "《个人信息处理授权协议》", "1");
        assertEquals(UnionPaycardActivity.class.getName(), intent.getComponent().getClassName());
        UnionPaycardActivity card = Robolectric.buildActivity(UnionPaycardActivity.class, intent).setup().get();
        ((EditText) card.findViewById(IdRes.phoneInput)).setText(QRSealDetailActivityTest.ACCOUNT);
        ((EditText) card.findViewById(IdRes.bankCardInput)).setText("6222020200000000000");
        card.findViewById(IdRes.submitButton).performClick();
        assertEquals("请先发送验证码", ShadowToast.getTextOfLatestToast());
        card.findViewById(IdRes.sendSmsCodeButton).performClick();
        Wait.until(() -> "银行卡信息不一致".equals(ShadowToast.getTextOfLatestToast()));

        ((EditText) card.findViewById(IdRes.bankCardInput)).setText("6222020200112233445");
        card.findViewById(IdRes.sendSmsCodeButton).performClick();
        Wait.until(() -> sdk.sms.containsKey(QRSealDetailActivityTest.ACCOUNT));
        ((EditText) card.findViewById(IdRes.smsCodeInput)).setText(sdk.sms.get(QRSealDetailActivityTest.ACCOUNT));
        Wait.until(() -> "短信验证码成功".equals(ShadowToast.getTextOfLatestToast()));
        card.findViewById(IdRes.submitButton).performClick();
        Wait.until(() -> !broadcasts.isEmpty());
        assertEquals(1, broadcasts.get(0)[0]);
        assertTrue("the user token the server issued", String.valueOf(broadcasts.get(0)[1]).startsWith("UT"));
        assertEquals(true, broadcasts.get(0)[2]);
        assertEquals(1, shadowOf(card).getResultCode());
    }
}
