package com.fenmevo.wisdomseal.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenmevo.wisdomseal.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import stubserver.Wait;

/** The settings' update tile opens the update screen, which checks the server's version and downloads a newer one. */
@RunWith(RobolectricTestRunner.class)
public class ZGJPlatformUpdateTest {

    @After
    public void restoreRelease() {
        StubServer.get().releases.release("30003").addProperty("version", "3.2.0");
    }

    @Test
    public void updateTileChecksTheServerVersionAndDownloads() throws Exception {
        StubServer.get();
        ZGJPlatformSetting settings = Robolectric.buildActivity(ZGJPlatformSetting.class).setup().get();
        RecyclerView tiles = settings.findViewById(R.id.rlv_platform);
        tiles.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        tiles.layout(0, 0, 1080, 400);
        tiles.getChildAt(3).performClick();
        ZGJPlatformUpdate update = Robolectric.buildActivity(ZGJPlatformUpdate.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        assertEquals("3.1.0", ((TextView) update.findViewById(R.id.tv_current_version)).getText().toString());
        TextView latest = update.findViewById(R.id.tv_latest_version);
        Wait.until(() -> "3.2.0".equals(latest.getText().toString()));
        update.findViewById(R.id.updateImg).performClick();
        assertEquals("正在下载最新版本", ShadowToast.getTextOfLatestToast());
        DownloadManager downloads = (DownloadManager) update.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals("https://update.example/sign-3.2.0.apk",
                shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
        assertFalse("one download at a time", update.findViewById(R.id.updateImg).isClickable());

        StubServer.get().releases.release("30003").addProperty("version", "3.1.0");
        ZGJPlatformUpdate current = Robolectric.buildActivity(ZGJPlatformUpdate.class).setup().get();
        Wait.until(() -> current.findViewById(R.id.iv_latest).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, current.findViewById(R.id.ll_choice_update).getVisibility());
        current.findViewById(R.id.iv_latest).performClick();
        assertEquals("当前已是最新版", ShadowToast.getTextOfLatestToast());
    }
}
