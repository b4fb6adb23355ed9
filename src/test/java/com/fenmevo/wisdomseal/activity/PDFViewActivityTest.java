package com.fenmevo.wisdomseal.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.TextView;

import com.fenmevo.wisdomseal.R;
import com.fenmevo.wisdomseal.bean.JSBean;
import com.fenmevo.wisdomseal.utils.PrefsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubserver.Wait;

/** The page's viewFile writes the Base64 file it sends and shows a PDF in PDFViewActivity, a Word file in a Word app. */
@RunWith(RobolectricTestRunner.class)
public class PDFViewActivityTest {

    @Test
    public void viewFileShowsPdfAndHandsWordToAWordApp() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        org.robolectric.shadows.ShadowEnvironment.addExternalDir("sdcard");
        ((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        PrefsStore.clearFirstMark(app);
        LoadAppActivity shell = Robolectric.buildActivity(LoadAppActivity.class).setup().get();
        WebView webView = shell.findViewById(R.id.wv_load_app);
        JSBean bridge = (JSBean) shadowOf(webView).getJavascriptInterface("android");

        byte[] pdf = "%PDF-1.4\n1 0 obj<</Type/Catalog>>endobj\ntrailer<</Root 1 0 R>>\n%%EOF\n".getBytes(StandardCharsets.US_ASCII);
        bridge.JSToNative("{\"methods\":\"viewFile\",\"paramObj\":{\"fileName\":\"contract-7.pdf\",\"file\":\""
                + Base64.encodeToString(pdf, Base64.NO_WRAP) + "\"}}");
        Wait.until(() -> shadowOf(shell).peekNextStartedActivity() != null);
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().startsWith("javascript:viewFileCallback('{\"code\":\"0\""));
        Intent open = shadowOf(shell).getNextStartedActivity();
        assertEquals(PDFViewActivity.class.getName(), open.getComponent().getClassName());
        File written = new File(open.getStringExtra("pdfPath"));
        assertArrayEquals(pdf, Files.readAllBytes(written.toPath()));
        PDFViewActivity viewer = Robolectric.buildActivity(PDFViewActivity.class, open).setup().get();
        assertEquals("contract-7.pdf", ((TextView) viewer.findViewById(R.id.title_view)).getText().toString());
        viewer.findViewById(R.id.back_view).performClick();
        assertFalse("the cached PDF is removed", written.exists());

        String word = Base64.encodeToString("word text".getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        bridge.JSToNative("{\"methods\":\"viewFile\",\"paramObj\":{\"fileName\":\"terms.doc\",\"file\":\"" + word + "\"}}");
        Wait.until(() -> "当前设备没有可打开的word软件".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

        Intent view = new Intent(Intent.ACTION_VIEW).setType("application/msword");
        ResolveInfo wordApp = new ResolveInfo();
        wordApp.activityInfo = new android.content.pm.ActivityInfo();
        wordApp.activityInfo.packageName = "com.example.word";
        wordApp.activityInfo.name = "com.example.word.Viewer";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(view, wordApp);
        bridge.JSToNative("{\"methods\":\"viewFile\",\"paramObj\":{\"fileName\":\"terms.doc\",\"file\":\"" + word + "\"}}");
        Wait.until(() -> shadowOf(shell).peekNextStartedActivity() != null);
        Intent handed = shadowOf(shell).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, handed.getAction());
        assertEquals("application/msword", handed.getType());
        assertEquals("content", handed.getData().getScheme());
    }
}
