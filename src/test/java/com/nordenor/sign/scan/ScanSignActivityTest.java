package com.nordenor.sign.scan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.nordenor.sign.activity.LogIn;
import com.nordenor.sign.R;
import com.nordenor.sign.activity.bean.SealBean;
import com.nordenor.sign.activity.contract.new_sign.ContractSealListActivity;
import com.nordenor.sign.base.BaseData;
import com.nordenor.sign.tool.YqtSharedPreferencesTools;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;
import stubserver.Wait;

/** Scan-to-sign with the local certificate: seal, PIN, the PC's digest signed with the PFX, recorded by the server. */
@RunWith(RobolectricTestRunner.class)
public class ScanSignActivityTest {

    @After
    public void logOut() {
        BaseData.isLogin = false;
    }

    private static TextView pinField() {
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.viewer_password_view) != null) {
                return dialog.findViewById(R.id.viewer_password_view);
            }
        }
        return null;
    }

    private static void pickSealAndType(ListView list, String pin) throws InterruptedException {
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Wait.until(() -> pinField() != null);
        pinField().setText(pin);
    }

    /** Logs in and opens the seal choice for a scanned QR of this document. */
    private static ScanSignActivity open(String document) throws Exception {
        LogIn.as("13800138000", "Sign2026");
        return Robolectric.buildActivity(ScanSignActivity.class, new Intent()
                .putExtra("changeKey", "SIGN:" + document).putExtra("scanSignType", 1)).setup().get();
    }

    @Test
    public void pinThenTheDigestIsSignedAndRecorded() throws Exception {
        ScanSignActivity sign = open("DOC-2026-0002");
        ListView list = sign.findViewById(R.id.assistant_lv_seal);
        Wait.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);

        pickSealAndType(list, "111111");
        Wait.until(() -> ShadowToast.showedToast("签章密码错误"));
        pickSealAndType(list, "123456");
        Wait.until(() -> ShadowToast.showedToast("扫码签成功"));
        assertEquals(YqtSharedPreferencesTools.getUserId(sign), StubServer.get().seals.scanSigns.get("DOC-2026-0002"));
    }

    /** More than one seal of a kind: the one picked in the seal list comes back and is listed. */
    @Test
    public void aSealPickedInTheSealListIsListed() throws Exception {
        ScanSignActivity sign = open("DOC-2026-0002");
        ListView list = sign.findViewById(R.id.assistant_lv_seal);
        Wait.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        ContractSealListActivity pick = Robolectric.buildActivity(ContractSealListActivity.class, new Intent()
                .putExtra("sealBeans", new ArrayList<>(List.of((SealBean) list.getAdapter().getItem(0))))).setup().get();
        ListView seals = pick.findViewById(R.id.lv_seseal_list);
        seals.performItemClick(seals.getAdapter().getView(0, null, seals), 0, 0);
        shadowOf(sign).callOnActivityResult(0, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        Wait.until(() -> list.getAdapter().getCount() == 2);
    }

    @Test
    public void aQrWhoseDocumentIsNotWaitingIsRefused() throws Exception {
        ScanSignActivity sign = open("DOC-UNKNOWN");
        ListView list = sign.findViewById(R.id.assistant_lv_seal);
        Wait.until(() -> list.getAdapter() != null);
        pickSealAndType(list, "123456");
        Wait.until(() -> ShadowToast.showedToast("二维码已失效，请刷新后重新扫码"));
    }
}
