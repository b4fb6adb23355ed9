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

@RunWith(RobolectricTestRunner.class)
public class LoadAppActivityTest {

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
}
