package com.fenmevo.wisdomseal.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenmevo.wisdomseal.R;
import com.fenmevo.wisdomseal.bean.JSBean;
import com.fenmevo.wisdomseal.bean.QqtBean;
import com.fenmevo.wisdomseal.db.DbManager;
import com.fenmevo.wisdomseal.utils.PrefsStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import app.attrs.IpHolder;
import azt.com.scan.MobileSSIDMipcaActivityCapture;
import stubserver.StubServer;
import stubserver.Wait;

/** The page's serviceConfig opens the project platforms; one is added by QR, one by typing; switching reloads the page. */
@RunWith(RobolectricTestRunner.class)
public class DeviceListActivityTest {

    @After
    public void forgetAddress() {
        IpHolder.setIp(null);
    }

    private static View row(RecyclerView list, int index) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getChildAt(index).findViewById(R.id.itemRootLayout);
    }

    /** The shown question whose message holds this text. */
    private static androidx.appcompat.app.AlertDialog asking(String text) {
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = dialog.isShowing() ? dialog.findViewById(android.R.id.message) : null;
            if (dialog instanceof androidx.appcompat.app.AlertDialog && message != null && message.getText().toString().contains(text)) {
                return (androidx.appcompat.app.AlertDialog) dialog;
            }
        }
        return null;
    }

    @Test
    public void platformsAreAddedByQrAndByTypingAndSwitched() throws Exception {
        StubServer.get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        PrefsStore.clearFirstMark(RuntimeEnvironment.getApplication());
        LoadAppActivity shell = Robolectric.buildActivity(LoadAppActivity.class).setup().get();
        WebView webView = shell.findViewById(R.id.wv_load_app);
        ((JSBean) shadowOf(webView).getJavascriptInterface("android"))
                .JSToNative("{\"methods\":\"serviceConfig\",\"callback\":\"serviceConfigCallback\"}");
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().startsWith("javascript:serviceConfigCallback('{\"code\":\"0\""));
        Intent open = shadowOf(shell).getNextStartedActivity();
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class, open).setup().get();
        assertEquals("已有项目：2", ((TextView) list.findViewById(R.id.countText)).getText().toString());

        // add by QR: the scan gives {name, url}; the server knows the address under another name
        list.findViewById(R.id.add).performClick();
        QRActivity add = Robolectric.buildActivity(QRActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        add.findViewById(R.id.ll_scan).performClick();
        ShadowLooper.idleMainLooper();
        MobileSSIDMipcaActivityCapture scan = Robolectric.buildActivity(MobileSSIDMipcaActivityCapture.class,
                shadowOf(add).getNextStartedActivity()).setup().get();
        scan.handleDecode("{\"name\":\"二号\",\"url\":\"https://platform.sealapp.example/p2/\"}");
        ShadowLooper.idleMainLooper();
        assertEquals("https://platform.sealapp.example/p2/", ((EditText) add.findViewById(R.id.model_edt)).getText().toString());
        add.findViewById(R.id.submit_btn).performClick();
        Wait.until(() -> asking("二号项目平台") != null);
        asking("二号项目平台").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), add.isFinishing());

        // add by typing: an empty name is refused, an address the server does not know is refused
        QRActivity typed = Robolectric.buildActivity(QRActivity.class).setup().get();
        ((EditText) typed.findViewById(R.id.model_edt)).setText("https://platform.sealapp.example/none/");
        typed.findViewById(R.id.submit_btn).performClick();
        assertEquals("请输入项目/平台名称", ShadowToast.getTextOfLatestToast());
        ((EditText) typed.findViewById(R.id.name_edt)).setText("无此项目");
        typed.findViewById(R.id.submit_btn).performClick();
        Wait.until(() -> "未查询到该地址对应的项目/平台".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        StubServer.get().platform.addProject("https://platform.sealapp.example/none/", "无此项目");
        typed.findViewById(R.id.submit_btn).performClick();
        Wait.until(typed::isFinishing);

        List<QqtBean> saved = DbManager.getInstance().getList();
        assertEquals(3, saved.size());
        assertEquals("二号项目平台", saved.get(1).getName());
        assertEquals("无此项目", saved.get(2).getName());

        // switch: pick the second row, confirm; the page reloads at its address
        DeviceListActivity again = Robolectric.buildActivity(DeviceListActivity.class, open).setup().get();
        assertEquals("已有项目：4", ((TextView) again.findViewById(R.id.countText)).getText().toString());
        RecyclerView rows = again.findViewById(R.id.recyclerView);
        row(rows, 1).performClick();
        again.findViewById(R.id.next).performClick();
        asking("确认切换").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        String chosen = PrefsStore.getString(again, "ipConfig");
        assertTrue(chosen.startsWith("https://platform.sealapp.example/"));
        assertEquals(chosen, shadowOf(webView).getLastLoadedUrl());
    }
}
