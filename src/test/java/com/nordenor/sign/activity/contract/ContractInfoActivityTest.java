package com.nordenor.sign.activity.contract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.nordenor.sign.R;
import com.nordenor.sign.activity.homePage.MainActivity;
import com.nordenor.sign.base.BaseData;
import com.nordenor.sign.constant.Constants;
import com.nordenor.sign.tool.SdTool;
import com.nordenor.sign.tool.YqtSharedPreferencesTools;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import stubserver.SignIn;
import stubserver.Wait;

/** The older contract detail (sign for, files) and last page (view, sign, verify), against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ContractInfoActivityTest {

    @Before
    public void signIn() throws Exception {
        SignIn.seedAccount();
    }

    @After
    public void logOut() {
        BaseData.isLogin = false; // static, outlives the test
    }

    /** Opened as its list adapter opens it: the contract's id. */
    private static ContractInfoActivity info(String contractId) throws Exception {
        ContractInfoActivity info = Robolectric.buildActivity(ContractInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ContractInfoActivity.class).putExtra("contractId", contractId)).setup().get();
        ListView files = info.findViewById(R.id.contract_file_listview);
        Wait.until(() -> files.getAdapter() != null);
        return info;
    }

    /** The file row's arrow, as the user taps it: opens the last page. */
    private static ContractLastActivity lastPage(ContractInfoActivity info, int row) throws Exception {
        ListView files = info.findViewById(R.id.contract_file_listview);
        files.getAdapter().getView(row, null, files).findViewById(R.id.touchnext).performClick();
        Intent next = shadowOf(info).getNextStartedActivity();
        assertEquals(ContractLastActivity.class.getName(), next.getComponent().getClassName());
        ContractLastActivity last = Robolectric.buildActivity(ContractLastActivity.class, next).setup().get();
        Wait.until(() -> last.<TextView>findViewById(R.id.contract_code).length() > 0);
        return last;
    }

    @Test
    public void signForThenViewShareAndVerifyAFile() throws Exception {
        ContractInfoActivity info = info("ht1005"); // HT2026006, signed by all
        assertEquals(2, ((ListView) info.findViewById(R.id.contract_file_listview)).getAdapter().getCount());
        assertEquals(View.VISIBLE, info.findViewById(R.id.contract_info_lin_sign_in).getVisibility());
        Thread.sleep(600); // the button ignores a tap within 500 ms of the last one (the login's)
        info.findViewById(R.id.contract_info_img_sign_in).performClick();
        Wait.until(() -> info.findViewById(R.id.contract_info_lin_sign_in).getVisibility() == View.GONE);
        assertTrue(ShadowToast.showedToast("签收成功"));

        ContractLastActivity last = lastPage(info, 0);
        assertEquals(View.VISIBLE, last.findViewById(R.id.contract_last_lin_share).getVisibility());
        assertEquals(1, ((ListView) last.findViewById(R.id.contract_file_listview)).getAdapter().getCount());
        last.findViewById(R.id.contract_last_lin_check).performClick();
        Wait.until(() -> shadowOf(last).peekNextStartedActivity() != null);
        assertEquals(Intent.ACTION_VIEW, shadowOf(last).getNextStartedActivity().getAction());
        assertTrue(new File(SdTool.getSDPath() + "/" + Constants.CACHE_PDF, "HT2026006.pdf").exists());

        last.findViewById(R.id.contract_last_lin_batch).performClick();
        Wait.until(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.batchvali_lv) != null);
        assertEquals(1, ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.batchvali_lv)).getAdapter().getCount());
    }

    @Test
    public void fileToSignOffersSigningAndHasNoSignatureYet() throws Exception {
        ContractInfoActivity info = info("ht1011"); // HT2026012, waiting for the caller
        assertEquals(View.GONE, info.findViewById(R.id.contract_info_lin_sign_in).getVisibility());
        ContractLastActivity last = lastPage(info, 1);
        assertEquals("HT2026012-2", last.<TextView>findViewById(R.id.contract_code).getText().toString());
        assertEquals(View.VISIBLE, last.findViewById(R.id.contract_last_lin_sign).getVisibility());
        assertEquals(View.GONE, last.findViewById(R.id.contract_last_lin_share).getVisibility());
        last.findViewById(R.id.contract_last_lin_sign).performClick();
        Wait.until(() -> shadowOf(last).peekNextStartedActivity() != null);
        assertEquals("application/pdf", shadowOf(last).getNextStartedActivity().getType());

        last.findViewById(R.id.contract_last_lin_batch).performClick();
        Wait.until(() -> ShadowToast.showedToast("该文件暂无签章"));
    }

    @Test
    public void expiredLoginSendsTheUserBackThroughTheMainScreen() throws Exception {
        YqtSharedPreferencesTools.saveToken(RuntimeEnvironment.getApplication(), "expired");
        ContractInfoActivity info = Robolectric.buildActivity(ContractInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ContractInfoActivity.class).putExtra("contractId", "ht1005")).setup().get();
        Wait.until(() -> shadowOf(info).peekNextStartedActivity() != null);
        Intent next = shadowOf(info).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.hasExtra("frgId"));
    }
}
