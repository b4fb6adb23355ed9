package com.fenmevo.sdk.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.fenmevo.sdk.activity.register.YxdMobileDeviceSealActivity;
import com.fenmevo.sdk.bridge.UserPermanentData;
import com.fenmevo.sdk.common.YxdSDKManager;
import com.fenmevo.sdk.common.YxdSDKManagerTest;
import com.fenmevo.sdk.data.YxdSdkMobileSSLData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.seal.cert.IdRes;
import stubserver.SdkServer;
import stubserver.StubServer;
import stubserver.Wait;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Set, change and forgot sign password on the SDK's screens, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ChangeSignPasswordActivityTest {

    private static final String ACCOUNT = "13900139000";
    private SdkServer sdk;

    @Before
    public void setUp() throws Exception {
        sdk = StubServer.get().sdk;
        YxdSDKManagerTest.freshProcess();
        JSONObject login = YxdSDKManagerTest.pageLogin(ACCOUNT, "Sign2026").getJSONObject("data");
        UserPermanentData user = new UserPermanentData();
        user.setPermanentToken(login.getString("permanentToken"));
        user.setMobile(login.getString("mobile"));
        user.setName(login.getString("name"));
        user.setIdCard(login.getString("idCard"));
        YxdSDKManager.getInstance().setTokenAuth(user);
    }

    @After
    public void tearDown() {
        YxdSDKManager.getInstance().clearDataCache();
        YxdSDKManager.setUserInfo(null);
    }

    /** The seal list loads the user's info; a seal tapped without a sign password leads to setting one. */
    private Activity sealList(String haveSignPwd) throws Exception {
        YxdSDKManager.setUserInfo(null);
        YxdSdkMobileSSLData.clearAll();
        YxdMobileDeviceSealActivity list = Robolectric.buildActivity(YxdMobileDeviceSealActivity.class, new Intent()).setup().get();
        RecyclerView rows = list.findViewById(IdRes.sealList);
        Wait.until(() -> YxdSDKManager.getUserInfo() != null && rows.getChildCount() == 1);
        assertEquals(haveSignPwd, YxdSDKManager.getUserInfo().getHaveSignPwd());
        return list;
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static void submitAndWait(Activity screen, String toast) throws Exception {
        screen.findViewById(IdRes.submitButton).performClick();
        Wait.until(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    private ChangeSignPasswordActivity judge(int button) {
        ChangeSignPasswordJudgeActivity judge = Robolectric.buildActivity(ChangeSignPasswordJudgeActivity.class).setup().get();
        assertEquals("139******00", ((TextView) judge.findViewById(IdRes.accountText)).getText().toString());
        judge.findViewById(button).performClick();
        return Robolectric.buildActivity(ChangeSignPasswordActivity.class, shadowOf(judge).getNextStartedActivity()).setup().get();
    }

    @Test
    public void setsChangesAndResetsTheSignPassword() throws Exception {
        Activity list = sealList("0");
        ((RecyclerView) list.findViewById(IdRes.sealList)).getChildAt(0).performClick();
        assertEquals("请先设置签章密码", ShadowToast.getTextOfLatestToast());
        ChangeSignPasswordActivity set = Robolectric.buildActivity(ChangeSignPasswordActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        type(set, IdRes.newPwdEdit, "246810");
        type(set, IdRes.confirmPwdEdit, "246811");
        set.findViewById(IdRes.submitButton).performClick();
        assertEquals("设置密码与确认密码需一致", ShadowToast.getTextOfLatestToast());
        type(set, IdRes.confirmPwdEdit, "246810");
        submitAndWait(set, "签章密码设置成功");

        sealList("1");
        ChangeSignPasswordActivity change = judge(IdRes.changeButton);
        type(change, IdRes.originalPwdEdit, "111111");
        type(change, IdRes.newPwdEdit, "135791");
        type(change, IdRes.confirmPwdEdit, "135791");
        submitAndWait(change, "原签章密码错误");
        type(change, IdRes.originalPwdEdit, "246810");
        submitAndWait(change, "签章密码修改成功");

        ChangeSignPasswordActivity forgot = judge(IdRes.forgotButton);
        forgot.findViewById(IdRes.nextButton).performClick();
        assertEquals("还未获取验证码", ShadowToast.getTextOfLatestToast());
        forgot.findViewById(IdRes.getSmsCodeText).performClick();
        Wait.until(() -> "短信验证码成功".equals(ShadowToast.getTextOfLatestToast()));
        type(forgot, IdRes.smsCodeEdit, sdk.sms.get(ACCOUNT));
        forgot.findViewById(IdRes.nextButton).performClick();
        UpdateSignPasswordActivity update = Robolectric.buildActivity(UpdateSignPasswordActivity.class,
                shadowOf(forgot).getNextStartedActivity()).setup().get();
        type(update, IdRes.newPwdEdit, "864200");
        type(update, IdRes.confirmPwdEdit, "864200");
        submitAndWait(update, "重新设置签章密码成功");
        assertEquals(1, shadowOf(update).getResultIntent().getIntExtra("status", 0));

        change = judge(IdRes.changeButton);
        type(change, IdRes.originalPwdEdit, "864200");
        type(change, IdRes.newPwdEdit, "135792");
        type(change, IdRes.confirmPwdEdit, "135792");
        submitAndWait(change, "签章密码修改成功");
    }
}
