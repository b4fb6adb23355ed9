package com.nordenor.sign.activity.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;

import com.nordenor.sign.R;
import com.nordenor.sign.base.BaseData;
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
import java.nio.file.Files;

import stubserver.SignIn;
import stubserver.Wait;

/** The local PDF folder (guide copied once, new folder, search, open) and creating a PDF from pictures. */
@RunWith(RobolectricTestRunner.class)
public class LocalFileSignActivityTest {

    private File root;

    @Before
    public void signIn() throws Exception {
        SignIn.seedAccount();
        root = new File(SdTool.getSDPath() + "/yqt/localPDF/"
                + YqtSharedPreferencesTools.getUserId(RuntimeEnvironment.getApplication()).trim());
    }

    @After
    public void logOut() {
        BaseData.isLogin = false; // static, outlives the test
    }

    private static boolean lists(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((File) list.getAdapter().getItem(i)).getName().equals(name)) return true;
        }
        return false;
    }

    @Test
    public void guideIsCopiedOnceThenFoldersAreMadeAndFilesFoundAndOpened() throws Exception {
        LocalFileSignActivity screen = Robolectric.buildActivity(LocalFileSignActivity.class,
                new Intent().putExtra("isAdmin", false)).setup().get();
        ListView list = screen.findViewById(R.id.lv);
        assertTrue(lists(list, "一签通本地签署指南.pdf"));
        assertFalse(YqtSharedPreferencesTools.getFirstMark(screen));

        screen.findViewById(R.id.action_new_folder).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.newfloder_create).performClick();
        assertEquals("新建文件夹名称不能为空", ShadowToast.getTextOfLatestToast());
        dialog.<EditText>findViewById(R.id.newfloder_name).setText("合同");
        dialog.findViewById(R.id.newfloder_create).performClick();
        assertTrue(new File(root, "合同").isDirectory());
        assertTrue(lists(list, "合同"));

        screen.findViewById(R.id.action_search).performClick();
        screen.<EditText>findViewById(R.id.document_Edit_search).setText("指南");
        screen.findViewById(R.id.document_Relat_search_btn).performClick();
        Wait.until(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("application/pdf", opened.getType());
    }

    @Test
    public void createPdfMakesOnePageAPictureInTheFolder() throws Exception {
        CreatePdfActivity create = Robolectric.buildActivity(CreatePdfActivity.class).setup().get();
        create.<EditText>findViewById(R.id.create_pdf_name_ev).setText("发票");
        create.findViewById(R.id.create_pdf_btn).performClick();
        assertEquals("请选择图片", ShadowToast.getTextOfLatestToast());

        create.findViewById(R.id.create_pdf_choose_btn).performClick();
        Intent picker = shadowOf(create).getNextStartedActivityForResult().intent;
        File picture = new File("src/main/res/drawable/qrcode_scan_line.png").getAbsoluteFile();
        shadowOf(create).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        create.findViewById(R.id.create_pdf_btn).performClick();

        assertEquals("已生成：发票.pdf", ShadowToast.getTextOfLatestToast());
        byte[] pdf = Files.readAllBytes(new File(root, "发票.pdf").toPath());
        assertTrue(new String(pdf, 0, 5).equals("%PDF-"));
        assertTrue(create.isFinishing());
    }
}
