package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.Base64;

import com.fenmevo.sdk.data.YxdSdkMobileSSLData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import stubserver.Wait;

/** Face verification: the liveness check runs on the auth server's biz token and hands back its record. */
@RunWith(RobolectricTestRunner.class)
public class FaceVerifyUtilsTest {

    @After
    public void tearDown() {
        YxdSdkMobileSSLData.setBizId("");
    }

    @Test
    public void aBizTokenGivesTheLivenessRecordAndNoTokenIsRefused() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Object> result = new ArrayList<>();

        YxdSdkMobileSSLData.setBizId("biz-20261217-01");
        FaceVerifyUtils.startFaceVerify(activity, (ok, message, data) -> {
            result.add(ok);
            result.add(message);
            result.add(data);
        });
        Wait.until(() -> result.size() == 3);
        assertEquals(true, result.get(0));
        assertEquals("认证成功", result.get(1));
        String record = new String(Base64.decode((String) result.get(2), Base64.DEFAULT), StandardCharsets.UTF_8);
        assertTrue(record, record.contains("\"bizToken\":\"biz-20261217-01\"") && record.contains("https://api.megvii.com"));

        result.clear();
        YxdSdkMobileSSLData.setBizId("");
        FaceVerifyUtils.startFaceVerify(activity, (ok, message, data) -> {
            result.add(ok);
            result.add(message);
            result.add(data);
        });
        Wait.until(() -> result.size() == 3);
        assertEquals(false, result.get(0));
        assertEquals("认证失败:BIZ_TOKEN_DENIED", result.get(1));
        assertNull(result.get(2));
    }
}
