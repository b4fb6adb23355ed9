package com.nordenor.sign.activity.contract.new_sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.nordenor.sign.R;
import com.nordenor.sign.base.BaseData;
import com.nordenor.sign.constant.Constants;
import com.nordenor.sign.tool.SdTool;

import org.ebookdroid.ui.viewer.SignInfoActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubserver.SignIn;
import stubserver.Wait;

/** Sign, view, share and verify a contract, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ContractSignningActivityTest {

    @Before
    public void signIn() throws Exception {
        SignIn.seedAccount();
    }

    @After
    public void logOut() {
        BaseData.isLogin = false; // static, outlives the test
        ShadowLooper.idleMainLooper(); // the bound click listeners' static "one click a frame" lock opens again
    }

    /** Opened as the "to sign" list (type 10) opens a contract. */
    private static ContractSignningActivity open(String contractId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContractSignningActivity.class)
                .putExtra("contractId", contractId).putExtra("showType", 10);
        ContractSignningActivity screen = Robolectric.buildActivity(ContractSignningActivity.class, intent).setup().get();
        Wait.until(() -> ((ListView) screen.findViewById(R.id.signing_signer_lv)).getAdapter() != null);
        return screen;
    }

    private static String downloaded(String name) throws Exception {
        File file = new File(SdTool.getSDPath() + "/" + Constants.CACHE_PDF, name);
        assertTrue(file.getPath(), file.exists());
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
    }

    @Test
    public void signViewAndShareHandOnTheDownloadedFile() throws Exception {
        ContractSignningActivity screen = open("ht1002"); // HT2026003, waiting for the caller's seal
        Wait.until(() -> screen.findViewById(R.id.signing_sign_lin).getVisibility() == View.VISIBLE);

        screen.findViewById(R.id.signing_sign_lin).performClick();
        Wait.until(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent signer = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, signer.getAction());
        assertEquals("application/pdf", signer.getType());
        assertTrue(Constants.CACHE_PDF.startsWith("yqt/pdf/"));
        String pdf = downloaded("HT2026003.pdf");
        assertTrue(pdf.startsWith("%PDF") && pdf.contains("HT2026003"));

        screen.findViewById(R.id.signing_share_lin).performClick();
        Wait.until(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("yqt/share_pdf", Constants.CACHE_PDF);
        downloaded("HT2026003.pdf");

        screen.findViewById(R.id.signing_batch_lin).performClick(); // nobody has signed yet
        Wait.until(() -> ShadowToast.showedToast("该合同暂无签章"));
    }

    @Test
    public void verifyListsTheSignaturesAndOpensOne() throws Exception {
        ContractSignningActivity screen = open("ht1003"); // HT2026004, signed by 李四 so far
        ListView signers = screen.findViewById(R.id.signing_signer_lv);
        assertEquals("已签约", ((android.widget.TextView) signers.getAdapter().getView(0, null, signers).findViewById(R.id.subscriber_type)).getText());
        assertEquals("未签约", ((android.widget.TextView) signers.getAdapter().getView(1, null, signers).findViewById(R.id.subscriber_type)).getText());
        screen.findViewById(R.id.signing_batch_lin).performClick();
        Wait.until(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.batchvali_lv) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView results = dialog.findViewById(R.id.batchvali_lv);
        assertEquals(1, results.getAdapter().getCount());
        results.performItemClick(null, 0, 0);
        Intent info = shadowOf(screen).getNextStartedActivity();
        assertEquals(SignInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals("CN=李四,O=北京晨光科技有限公司", info.getStringExtra("subjectName"));
        assertTrue(info.getBooleanExtra("isverifSucceed", false));
    }

    @Test
    public void signedContractOffersNoSigning() throws Exception {
        ContractSignningActivity screen = open("ht1004"); // HT2026005, signed by all
        Wait.until(() -> screen.findViewById(R.id.signing_sign_lin).getVisibility() == View.GONE);
    }
}
