package com.nordenor.sign.activity.contract.new_sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.nordenor.sign.R;
import com.nordenor.sign.activity.bean.BaseBean;
import com.nordenor.sign.base.BaseData;
import com.nordenor.sign.tool.YqtSharedPreferencesTools;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.SignIn;
import stubserver.Wait;

/** Review a contract (approve, refuse with a reason) and read its variables, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ContractAuditActivityTest {

    @Before
    public void signIn() throws Exception {
        SignIn.seedAccount();
    }

    @After
    public void logOut() {
        BaseData.isLogin = false; // static, outlives the test
        ShadowLooper.idleMainLooper(); // the bound click listeners' static "one click a frame" lock opens again
    }

    /** Opened as the list opens a contract to review (showType = the list's type, here "to do"). */
    private static ContractAuditActivity open(String contractId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContractAuditActivity.class)
                .putExtra("contractId", contractId).putExtra("showType", 1);
        ContractAuditActivity audit = Robolectric.buildActivity(ContractAuditActivity.class, intent).setup().get();
        Wait.until(() -> audit.<TextView>findViewById(R.id.contract_sign_tv_number).length() > 0);
        return audit;
    }

    @Test
    public void approveAndRefuseChangeTheStateOnTheServer() throws Exception {
        ContractAuditActivity approve = open("ht1001");
        assertEquals("HT2026002", approve.<TextView>findViewById(R.id.contract_sign_tv_number).getText().toString());
        approve.findViewById(R.id.audit_agree_btn).performClick();
        Wait.until(approve::isFinishing);
        assertEquals("审核成功", ShadowToast.getTextOfLatestToast());

        ContractAuditActivity refuse = open("ht1010");
        refuse.findViewById(R.id.audit_refuse_btn).performClick();
        Wait.until(() -> ShadowToast.showedToast("请填写拒绝理由"));
        refuse.<EditText>findViewById(R.id.audit_advice_edit).setText("物业费标准不符");
        refuse.findViewById(R.id.audit_refuse_btn).performClick();
        Wait.until(refuse::isFinishing);

        ContractAuditActivity again = open("ht1010");
        again.findViewById(R.id.audit_agree_btn).performClick();
        Wait.until(() -> ShadowToast.showedToast("该合同不在审核中"));
    }

    @Test
    public void withoutTheReviewAndViewPermissionsNothingIsSent() throws Exception {
        String info = YqtSharedPreferencesTools.getsaveLogininfo(RuntimeEnvironment.getApplication());
        YqtSharedPreferencesTools.saveLogininfo(RuntimeEnvironment.getApplication(),
                info.replace("\"ct:wait:approve\"", "\"ct:none\"").replace("\"ct:signed:view\"", "\"ct:none\""));
        ContractAuditActivity audit = open("ht1000");
        audit.findViewById(R.id.audit_agree_btn).performClick();
        assertEquals("当前用户无审核权限", ShadowToast.getTextOfLatestToast());
        ShadowLooper.idleMainLooper(); // the bound click listener takes one click a frame
        audit.findViewById(R.id.audit_file_tv).performClick();
        assertEquals("当前用户无查看权限", ShadowToast.getTextOfLatestToast());
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals(false, audit.isFinishing());
    }

    @Test
    public void variablesAreListedByName() throws Exception {
        ContractAuditActivity audit = open("ht1000");
        audit.findViewById(R.id.audit_Variable_tv).performClick();
        Intent next = shadowOf(audit).getNextStartedActivity();
        ContractVariableActivity variables = Robolectric.buildActivity(ContractVariableActivity.class, next).setup().get();
        ListView list = variables.findViewById(R.id.variable_lv);
        Wait.until(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        BaseBean first = (BaseBean) list.getAdapter().getItem(0);
        assertEquals("租金", first.getName());
        assertEquals("3500元/月", first.getValue());
        assertTrue(variables.<TextView>findViewById(R.id.contract_sign_tv_name).getText().toString().contains("房屋租赁合同"));
    }
}
