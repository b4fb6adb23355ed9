package com.nordenor.sign.activity.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.nordenor.sign.activity.LogIn;
import com.nordenor.sign.R;
import com.nordenor.sign.activity.setting.CertChangePassword;
import com.nordenor.sign.base.BaseData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.Wait;

/** The account's certificate as the server issued it; the certificate info screens. */
@RunWith(RobolectricTestRunner.class)
public class AssistantListActivityTest {

    @After
    public void logOut() {
        BaseData.isLogin = false;
    }

    @Test
    public void personalCertificateIsListedAndTheOrganisationHasNone() throws Exception {
        LogIn.as("13800138000", "Sign2026");
        AssistantListActivity certs = Robolectric.buildActivity(AssistantListActivity.class,
                new Intent().putExtra("userType", "2")).setup().get();
        ListView list = certs.findViewById(R.id.assistant_lv);
        Wait.until(() -> list.getAdapter() != null);
        View card = list.getAdapter().getView(0, null, list);
        assertEquals("张三", ((TextView) card.findViewById(R.id.info_adapter_text_cert_name)).getText().toString());
        assertEquals("Nordenor Cloud CA", ((TextView) card.findViewById(R.id.info_adapter_text_cert_issuser)).getText().toString());
        assertTrue(((TextView) card.findViewById(R.id.info_adapter_text_cert_time)).getText().toString().matches("\\d{4}-\\d\\d-\\d\\d~~\\d{4}-\\d\\d-\\d\\d"));

        AssistantListActivity org = Robolectric.buildActivity(AssistantListActivity.class,
                new Intent().putExtra("userType", "1")).setup().get();
        Wait.until(() -> ShadowToast.showedToast("暂无证书，请先完成实名认证"));
        assertEquals(View.GONE, org.findViewById(R.id.assistant_lv).getVisibility());
    }

    @Test
    public void certInfoOpensThePasswordScreenAndBackCloses() {
        CertInfoActivity info = Robolectric.buildActivity(CertInfoActivity.class).setup().get();
        info.findViewById(R.id.cert_info_img_change_password).performClick();
        Intent next = shadowOf(info).getNextStartedActivity();
        assertEquals(CertChangePassword.class.getName(), next.getComponent().getClassName());
        CertChangePassword password = Robolectric.buildActivity(CertChangePassword.class, next).setup().get();
        password.findViewById(R.id.cert_relat_change_password_back).performClick();
        info.findViewById(R.id.cert_info_back).performClick();
        assertTrue(password.isFinishing() && info.isFinishing());
    }
}
