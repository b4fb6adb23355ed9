package com.fenmevo.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.app.Dialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;


import app.seal.cert.IdRes;
import com.fenmevo.sdk.activity.web.AgreementActivity;
import com.fenmevo.sdk.common.YxdSDKManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import stubserver.Wait;
import ui.FileBrowserAdapter;

/** The SDK's local PDF browser and its agreement screen, opened by their Intents. */
@RunWith(RobolectricTestRunner.class)
public class LocalFileSignActivityTest {

    private static void write(File file) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("%PDF-1.4\n".getBytes());
        }
    }

    private static String names(ListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            sb.append(((File) list.getAdapter().getItem(i)).getName()).append(';');
        }
        return sb.toString();
    }

    @Test
    public void browsesTheLoginFolderEntersASubfolderAndGoesBack() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // the SDK keeps the first application of the JVM; this test's files live under this one's cache
        YxdSDKManager.getInstance().setApplication(RuntimeEnvironment.getApplication());
        app.getSharedPreferences("YXD", Context.MODE_PRIVATE).edit().putString("loginname", " 13800138000 ").commit();
        File root = new File(app.getCacheDir(), "yxd/localPDF/13800138000");
        write(new File(root, "合同/b.pdf"));
        write(new File(root, "合同/a.pdf"));
        write(new File(root, "notes.txt"));

        ActivityController<LocalFileSignActivity> controller =
                Robolectric.buildActivity(LocalFileSignActivity.class, new Intent(app, LocalFileSignActivity.class)).setup();
        LocalFileSignActivity activity = controller.get();
        ListView list = activity.findViewById(IdRes.fileList);
        TextView title = activity.findViewById(IdRes.pageTitle);
        // folders first, then by name; the bundled manual is copied in as 示例公司.pdf
        assertEquals("合同;notes.txt;示例公司.pdf;", names(list));
        assertEquals("本地签署", title.getText().toString());

        shadowOf(list).performItemClick(0);
        assertEquals("合同", title.getText().toString());
        assertEquals("a.pdf;b.pdf;", names(list));
        assertEquals(root.getAbsolutePath() + "/合同", activity.currentPath);

        // a row that is a file does not open as a folder
        shadowOf(list).performItemClick(1);
        assertEquals("a.pdf;b.pdf;", names(list));

        activity.findViewById(IdRes.backLayout).performClick();
        assertEquals("本地签署", title.getText().toString());
        assertEquals("合同;notes.txt;示例公司.pdf;", names(list));
        activity.findViewById(IdRes.backLayout).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void agreementShowsTheOfflineTextForState1AndThePageOtherwise() {
        Context app = RuntimeEnvironment.getApplication();
        AgreementActivity offline = Robolectric.buildActivity(AgreementActivity.class, new Intent(app, AgreementActivity.class)
                .putExtra("state", "1").putExtra("title", "个人信息处理授权协议")).setup().get();
        assertEquals(View.VISIBLE, offline.findViewById(IdRes.offlineLayout).getVisibility());
        assertEquals(View.GONE, offline.findViewById(IdRes.webView).getVisibility());
        assertTrue(((TextView) offline.findViewById(IdRes.tvContent)).getText().length() > 0);

        String url = "https://agreements.example/web/index.html#/pages_userCenter/more/agreement?type=privacy";
        AgreementActivity online = Robolectric.buildActivity(AgreementActivity.class, new Intent(app, AgreementActivity.class)
                .putExtra("state", "2").putExtra("title", "用户隐私协议").putExtra("url", url)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, online.findViewById(IdRes.offlineLayout).getVisibility());
        assertEquals(url, shadowOf((WebView) online.findViewById(IdRes.webView)).getLastLoadedUrl());
    }

    /** The screen's helpers: the PDF search task over FileTypeUtils, the file list adapter, the action sheet's adapter. */
    @Test
    public void searchListsThePdfsBelowTheFolderAndTheActionSheetOffersVerifying() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        YxdSDKManager.getInstance().setApplication(RuntimeEnvironment.getApplication());
        app.getSharedPreferences("YXD", Context.MODE_PRIVATE).edit().putString("loginname", "13800138000").commit();
        File root = new File(app.getCacheDir(), "yxd/localPDF/13800138000");
        write(new File(root, "合同/采购合同.pdf"));
        write(new File(root, "合同/2026/销售合同.PDF"));
        write(new File(root, "合同说明.txt"));
        write(new File(root, "其他.pdf"));

        LocalFileSignActivity activity = Robolectric.buildActivity(LocalFileSignActivity.class).setup().get();
        ListView list = activity.findViewById(IdRes.fileList);
        activity.findViewById(IdRes.searchLayout).performClick();
        EditText search = activity.findViewById(IdRes.searchEdit);
        assertEquals(View.VISIBLE, activity.findViewById(IdRes.searchPanel).getVisibility());
        search.setText("合同");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Wait.until(() -> names(list).equals("采购合同.pdf;销售合同.PDF;"));

        // nothing found: the list empties and the screen says so
        search.setText("发票");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Wait.until(() -> names(list).isEmpty());
        assertEquals("未搜索到相关的pdf文件", ShadowToast.getTextOfLatestToast());

        // back leaves the results for the folder
        activity.findViewById(IdRes.backLayout).performClick();
        assertEquals("合同;其他.pdf;合同说明.txt;示例公司.pdf;", names(list));

        // a file row's action opens the sheet with its one action
        View row = list.getAdapter().getView(1, null, list);
        row.findViewById(IdRes.fileSize).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        RecyclerView actions = sheet.findViewById(IdRes.actionList);
        assertEquals(1, actions.getAdapter().getItemCount());
        RecyclerView.ViewHolder holder = actions.getAdapter().createViewHolder(actions, 0);
        actions.getAdapter().bindViewHolder(holder, 0);
        assertEquals("验证签署", ((TextView) holder.itemView.findViewById(IdRes.cartName)).getText().toString());
        holder.itemView.findViewById(IdRes.cartItemRoot).performClick();
        assertTrue(!sheet.isShowing());
    }

    /** A folder moved into another keeps its own subfolders one level below it. */
    @Test
    public void aMovedFolderKeepsItsSubfolders() throws Exception {
        File root = new File(RuntimeEnvironment.getApplication().getCacheDir(), "move");
        write(new File(root, "合同/2026/a.pdf"));
        FileBrowserAdapter adapter = new FileBrowserAdapter(null, new ArrayList(), root.getPath());
        assertTrue(adapter.copyDirectory(new File(root, "合同").getPath(), new File(root, "归档").getPath()));
        assertTrue(new File(root, "归档/合同/2026/a.pdf").isFile());
        assertFalse(new File(root, "合同").exists());
    }
}
