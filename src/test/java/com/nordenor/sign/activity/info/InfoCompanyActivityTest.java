package com.nordenor.sign.activity.info;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.ocr.ui.camera.CameraActivity;
import com.nordenor.sign.activity.LogIn;
import com.nordenor.sign.R;
import com.nordenor.sign.activity.register.AuthentiOrgActivity;
import com.nordenor.sign.base.BaseData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import stubserver.StubServer;
import stubserver.Wait;

/** The company profile from the server; the certification form with the OCR camera's picture puts it under review. */
@RunWith(RobolectricTestRunner.class)
public class InfoCompanyActivityTest {

    @After
    public void logOut() {
        BaseData.isLogin = false;
        System.clearProperty("ocr.cameraPicture");
    }

    /** Taps the view under {@code view} that shows {@code text} (a dialog's button). */
    public static boolean clickText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view.performClick();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (clickText(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    private static String text(Activity activity, int id) {
        return activity.<TextView>findViewById(id).getText().toString();
    }

    @Test
    public void certificationFormPutsTheCompanyUnderReview() throws Exception {
        LogIn.as("13800138000", "Sign2026");
        InfoCompanyActivity info = Robolectric.buildActivity(InfoCompanyActivity.class).setup().get();
        Wait.until(() -> text(info, R.id.company_text_phone).length() > 0);
        assertEquals("01062345678", text(info, R.id.company_text_phone));
        assertEquals("北京示例科技有限公司", text(info, R.id.company_text_name));
        assertEquals("未完善资料", text(info, R.id.company_text_authe_state));

        AuthentiOrgActivity form = Robolectric.buildActivity(AuthentiOrgActivity.class).setup().get();
        form.findViewById(R.id.org_type_ll).performClick();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "18位统一社会信用代码");
        String[] fields = {"91110108MA01ABCD2X", "王五", "赵六", "440304199001011233", "13700137000", "北京市海淀区知春路8号"};
        int[] ids = {R.id.org_number_ev, R.id.legal_person_ev, R.id.contact_name_ev, R.id.contact_card_ev,
                R.id.contact_phone_ev, R.id.contact_addr_ev};
        for (int i = 0; i < ids.length; i++) {
            form.<TextView>findViewById(ids[i]).setText(fields[i]);
        }
        Thread.sleep(600); // the app ignores a tap within 500 ms of the last one
        form.findViewById(R.id.org_authenti_submit).performClick();
        assertEquals("证件照不能为空", ShadowToast.getTextOfLatestToast());

        File picture = File.createTempFile("licence", ".png");
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", picture);
        System.setProperty("ocr.cameraPicture", picture.getPath());
        form.findViewById(R.id.authenti_img_id).performClick();
        ShadowActivity.IntentForResult ocr = shadowOf(form).getNextStartedActivityForResult();
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, ocr.intent).setup().get();
        shadowOf(form).receiveResult(ocr.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        Thread.sleep(600);
        form.findViewById(R.id.org_authenti_submit).performClick();
        Wait.until(() -> ShadowToast.showedToast("保存成功，请等待审核"));
        assertEquals(2, StubServer.get().accounts.byLoginName("13800138000").info.get("authState").getAsInt());

        LogIn.as("13800138000", "Sign2026");
        InfoCompanyActivity again = Robolectric.buildActivity(InfoCompanyActivity.class).setup().get();
        Wait.until(() -> text(again, R.id.company_text_phone).equals("13700137000"));
        assertEquals("待认证", text(again, R.id.company_text_authe_state));
        assertEquals("北京市海淀区知春路8号", text(again, R.id.company_text_local));
    }
}
