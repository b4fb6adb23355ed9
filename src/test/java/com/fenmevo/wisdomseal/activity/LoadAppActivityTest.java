package com.fenmevo.wisdomseal.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.webkit.WebView;
import android.widget.TextView;

import app.attrs.DefaultUrlProvider;

import com.fenmevo.wisdomseal.R;
import com.fenmevo.wisdomseal.utils.PrefsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;

import org.junit.After;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoadAppActivityTest {

    @After
    public void forgetAddress() {
        app.attrs.IpHolder.setIp(null);
    }

    @Test
    public void firstStartShowsThePlatformPageUnderTheConsentDialog() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        Intent launch = null;
        for (ResolveInfo info : launchers) {
            if (info.activityInfo.name.equals(LoadAppActivity.class.getName())) {
                launch = new Intent(main).setClassName(info.activityInfo.packageName, info.activityInfo.name);
            }
        }
        assertNotNull("LoadAppActivity is a MAIN/LAUNCHER activity", launch);

        LoadAppActivity activity = Robolectric.buildActivity(LoadAppActivity.class, launch).setup().get();
        ShadowLooper.idleMainLooper();
        WebView webView = activity.findViewById(R.id.wv_load_app);
        assertEquals(DefaultUrlProvider.getDefaultUrl(), shadowOf(webView).getLastLoadedUrl());

        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        assertEquals("个人信息保护提示", ((TextView) consent.findViewById(R.id.title)).getText().toString());
        assertTrue(PrefsStore.isFirstMarkWithAgreement(activity));

        consent.findViewById(R.id.yes).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(consent.isShowing());
        assertFalse("the consent is kept", PrefsStore.isFirstMarkWithAgreement(activity));
    }

    /** The desktop (opened from the entry screen) opens its typed address in the shell; one that does not answer shows the offline page, whose 重新加载 opens the project again; back twice ends; a saved address opens without it. */
    @Test
    @org.robolectric.annotation.Config(shadows = com.nordenor.sign.StartApp.PageWebView.class)
    public void platformOpensAtTypedAndSavedAddressAndShowsOfflinePage() throws Exception {
        stubserver.StubServer.get();
        LoginActivity entry = Robolectric.buildActivity(LoginActivity.class).setup().get();
        entry.baiheTest(null); // its "平台桌面" button
        Intent desk = shadowOf(entry).getNextStartedActivity();
        ZGJPlatformDesktop desktop = Robolectric.buildActivity(ZGJPlatformDesktop.class, desk).setup().get();
        EditText url = desktop.findViewById(R.id.et_url);
        assertEquals("default address offered", DefaultUrlProvider.getDefaultUrl(), url.getText().toString());
        url.setText("   ");
        desktop.findViewById(R.id.btn_add).performClick();
        assertEquals("请填写需要加载服务地址", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(desktop).getNextStartedActivity());
        url.setText(" https://platfrom.sealapp.example/typed/ "); // mistyped: no such host
        desktop.findViewById(R.id.btn_add).performClick();
        Intent open = shadowOf(desktop).getNextStartedActivity();
        assertEquals(LoadAppActivity.class.getName(), open.getComponent().getClassName());

        PrefsStore.clearFirstMark(desktop);
        LoadAppActivity shell = Robolectric.buildActivity(LoadAppActivity.class, open).setup().get();
        WebView webView = shell.findViewById(R.id.wv_load_app);
        ShadowLooper.idleMainLooper();
        assertEquals("file:///android_asset/main/requestError.html", shadowOf(webView).getLastLoadedUrl());
        ((com.nordenor.sign.StartApp.PageWebView) shadowOf(webView)).tap("重新加载");
        ShadowLooper.idleMainLooper();
        assertEquals(DefaultUrlProvider.getDefaultUrl(), shadowOf(webView).getLastLoadedUrl());

        shell.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(shell.isFinishing());
        shell.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        assertTrue(shell.isFinishing());

        PrefsStore.putString(desktop, "ipConfig", "https://platform.sealapp.example/saved/");
        LoadAppActivity saved = Robolectric.buildActivity(LoadAppActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("https://platform.sealapp.example/saved/",
                shadowOf((WebView) saved.findViewById(R.id.wv_load_app)).getLastLoadedUrl());
    }

    /** The consent's links open the agreement and the privacy page; refusing twice ends the app without the mark. */
    @Test
    public void consentLinksOpenAgreementPagesAndRefusalEnds() {
        LoadAppActivity activity = Robolectric.buildActivity(LoadAppActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        Dialog consent = ShadowDialog.getLatestDialog();
        TextView text = consent.findViewById(R.id.permission_context);
        ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        links[1].onClick(text);
        Intent privacy = shadowOf(activity).getNextStartedActivity();
        assertEquals("privacy", privacy.getStringExtra("url"));
        AgreementActivity page = Robolectric.buildActivity(AgreementActivity.class, privacy).setup().get();
        assertEquals("隐私政策", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(page.getString(R.string.privacyPolicyUrl),
                shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
        links[0].onClick(text);
        AgreementActivity agreement = Robolectric.buildActivity(AgreementActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("用户协议", ((TextView) agreement.findViewById(R.id.tv_title)).getText().toString());

        consent.findViewById(R.id.no).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        assertEquals("欢迎使用一签通", ((TextView) again.findViewById(R.id.title)).getText().toString());
        again.findViewById(R.id.no).performClick();
        assertTrue(activity.isFinishing());
        assertTrue("the consent mark stays unset", PrefsStore.isFirstMarkWithAgreement(activity));
    }
}
