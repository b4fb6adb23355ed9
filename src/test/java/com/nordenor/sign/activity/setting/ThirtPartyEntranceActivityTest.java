package com.nordenor.sign.activity.setting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.nordenor.sign.activity.LoginYqtActivity;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import stubserver.SignIn;

/** A PDF that another app opens with ACTION_VIEW is copied into the account's local folder and opened. */
@RunWith(RobolectricTestRunner.class)
public class ThirtPartyEntranceActivityTest {

    private File shared;

    @Before
    public void shareAFile() throws Exception {
        SignIn.seedAccount();
        shared = new File(RuntimeEnvironment.getApplication().getCacheDir(), "报价单.pdf");
        Files.copy(new File("src/main/assets/The_manual_of_sign.pdf").toPath(), shared.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    @After
    public void logOut() {
        BaseData.isLogin = false; // statics, outlive the test
        BaseData.thirtpartyfilepath = null;
    }

    private static ThirtPartyEntranceActivity open(Intent intent) {
        return Robolectric.buildActivity(ThirtPartyEntranceActivity.class, intent).setup().get();
    }

    @Test
    public void loggedInTheFileIsCopiedToTheLocalFolderAndOpened() throws Exception {
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(shared), "application/pdf");
        assertEquals(ThirtPartyEntranceActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0).activityInfo.name);
        BaseData.isLogin = true;
        ThirtPartyEntranceActivity entrance = open(view);

        File copy = new File(SdTool.getSDPath() + "/yqt/localPDF/"
                + YqtSharedPreferencesTools.getUserId(entrance).trim(), "报价单.pdf");
        assertArrayEquals(Files.readAllBytes(shared.toPath()), Files.readAllBytes(copy.toPath()));
        Intent opened = shadowOf(entrance).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("application/pdf", opened.getType());
        assertTrue(entrance.isFinishing());
    }

    @Test
    public void loggedOutTheFileWaitsForLoginAndNoFileIsRefused() throws Exception {
        BaseData.isLogin = false;
        ThirtPartyEntranceActivity entrance = open(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(shared), "application/pdf"));
        assertEquals(LoginYqtActivity.class.getName(), shadowOf(entrance).getNextStartedActivity().getComponent().getClassName());
        assertEquals(shared.getPath(), BaseData.thirtpartyfilepath);

        ThirtPartyEntranceActivity nothing = open(new Intent(Intent.ACTION_VIEW));
        assertEquals("获取文件异常", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginYqtActivity.class.getName(), shadowOf(nothing).getNextStartedActivity().getComponent().getClassName());
    }
}
