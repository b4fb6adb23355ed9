package com.fenmevo.wisdomseal.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenmevo.wisdomseal.R;
import com.fenmevo.wisdomseal.bean.Page;
import com.nordenor.sign.WeChat;
import com.nordenor.sign.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The page's payment links and mini program hand-off go to the payment apps only when they are installed; WeChat's pay answer reaches the page. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Page.Scripts.class)
public class PayHandOffTest {

    @Test
    public void payLinksOpenTheInstalledAppOrSayItIsMissing() throws Exception {
        Page page = new Page();
        WebView webView = page.activity.findViewById(R.id.wv_load_app);
        WebViewClient client = shadowOf(webView).getWebViewClient();

        page.call("{\"methods\":\"launchMiniProgram\",\"callback\":\"mini\",\"paramObj\":{\"userName\":\"gh_0001\",\"path\":\"pages/pay\",\"miniProgramType\":\"0\"}}");
        assertTrue(client.shouldOverrideUrlLoading(webView, "weixin://wap/pay?prepayid=wx2026&package=1"));
        ShadowLooper.idleMainLooper();
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(page.activity).getNextStartedActivity());

        Thread.sleep(1100);
        assertTrue(client.shouldOverrideUrlLoading(webView, "alipays://platformapi/startApp?appId=20000067"));
        AlertDialog install = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(install.isShowing());
        assertEquals("未检测到支付宝客户端", shadowOf(install).getMessage().toString());

        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(page.activity.getPackageManager()).installPackage(weChat);
        Thread.sleep(1100);
        assertTrue(client.shouldOverrideUrlLoading(webView, "weixin://wap/pay?prepayid=wx2027&package=1"));
        Intent opened = shadowOf(page.activity).getNextStartedActivity();
        assertEquals("weixin://wap/pay?prepayid=wx2027&package=1", opened.getDataString());
    }

    @Test
    public void mailAndSmsLinksOpenTheirAppsAndPhoneLinksTheDialer() throws Exception {
        Page page = new Page();
        WebView webView = page.activity.findViewById(R.id.wv_load_app);
        WebViewClient client = shadowOf(webView).getWebViewClient();

        assertTrue(client.shouldOverrideUrlLoading(webView, tap("mailto:service@mail.example")));
        Intent mail = shadowOf(page.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        assertEquals("mailto:service@mail.example", mail.getDataString());
        assertTrue(client.shouldOverrideUrlLoading(webView, tap("sms:13900001111")));
        assertEquals(Intent.ACTION_VIEW, shadowOf(page.activity).getNextStartedActivity().getAction());
        assertTrue(client.shouldOverrideUrlLoading(webView, tap("tel:13900001111")));
        assertEquals(Intent.ACTION_DIAL, shadowOf(page.activity).getNextStartedActivity().getAction());
    }

    /** A main-frame link the user taps in the page. */
    private static WebResourceRequest tap(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public java.util.Map<String, String> getRequestHeaders() { return java.util.Collections.emptyMap(); }
        };
    }

    @Test
    public void weChatGetsTheMiniProgramAndThePayWhichItAnswersUnpaid() throws Exception {
        WeChat.install();
        Page page = new Page();
        page.call("{\"methods\":\"launchMiniProgram\",\"callback\":\"mini\",\"paramObj\":{\"userName\":\"gh_0002\",\"path\":\"pages/order?id=7\",\"miniProgramType\":\"2\"}}");
        assertEquals("gh_0002 pages/order?id=7 2", WeChat.MINI_PROGRAMS.get(WeChat.MINI_PROGRAMS.size() - 1));
        assertEquals(Intent.ACTION_MAIN, shadowOf(page.activity).getNextStartedActivity().getAction()); // WeChat opens to show it

        page.call("{\"methods\":\"getPay\",\"callback\":\"pay\",\"paramObj\":{\"payOrderInfo\":{\"appId\":\"wx2026\",\"partnerId\":\"1900000109\","
                + "\"prepayId\":\"wx2026121714000001\",\"packageValue\":\"Sign=WXPay\",\"nonceStr\":\"5K8264ILTKCH16CQ\",\"timeStamp\":\"1797516000\",\"sign\":\"C380BEC2BFD727A4\"}}}");
        Intent toWeChat = shadowOf(page.activity).getNextStartedActivity();
        assertEquals("wx2026121714000001", toWeChat.getStringExtra("_wxapi_payreq_prepayid"));
        WeChat weChat = Robolectric.buildActivity(WeChat.class, toWeChat).setup().get();
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, shadowOf(weChat).getNextStartedActivity()).setup().get();
        assertTrue(entry.isFinishing());
        assertEquals("('{\"code\":\"0\",\"message\":\"微信支付\",\"data\":{\"result\":\"-2\"}}')", Page.reply("getPayCallback"));
    }
}
