package com.fenmevo.wisdomseal.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.fenmevo.sdk.activity.register.QRSealDetailActivity;
import com.fenmevo.sdk.bean.YXDSealData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.StubServer;
import stubserver.Wait;

/** W14: authCodeSign hands the page's auth code to the SDK, which fetches the seal it names from the server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Page.Scripts.class)
public class AuthCodeSignTest {

    private static String sign(String code) {
        return "{\"methods\":\"authCodeSign\",\"callback\":\"authCodeSignCallback\",\"paramObj\":{\"signAuthCode\":\"" + code
                + "\",\"businessType\":\"1\",\"mobile\":\"13800138000\",\"name\":\"张三\"}}";
    }

    private final com.fenmevo.sdk.common.YxdSDKManager sdk = com.fenmevo.sdk.common.YxdSDKManager.getInstance();
    private final String[] kept = {sdk.getAppId(), sdk.getAppSecret(), sdk.getServerUrl(), sdk.getUrl(), sdk.getCallbackUrl()};

    @After
    public void restoreTheSdkKeys() {
        sdk.registerWithAppKey(kept[0], kept[1], kept[2]); // the SDK singleton outlives this test
        sdk.setUrl(kept[3]);
        sdk.setCallbackUrl(kept[4]);
    }

    @Test
    public void aKnownCodeOpensTheSealToSignAndAnUnknownOneIsRefusedToThePage() throws Exception {
        StubServer.get();
        // S1, the SDK's merchant keys: nothing in the shell registers them (see the report).
        sdk.registerWithAppKey(com.fenmevo.sdk.common.YxdSDKManagerTest.APP_ID,
                com.fenmevo.sdk.common.YxdSDKManagerTest.SECRET, "https://yxd-sdk.example");
        Page page = new Page();

        page.call(sign("AC9999"));
        String refused = Page.reply("authCodeSignCallback");
        assertTrue(refused, refused.contains("\"code\":\"1\"") && refused.contains("授权码不存在"));

        page.call(sign("AC1001"));
        Intent[] opened = new Intent[1];
        Wait.until(() -> (opened[0] = shadowOf(page.activity).getNextStartedActivity()) != null
                && QRSealDetailActivity.class.getName().equals(opened[0].getComponent().getClassName()));
        assertEquals("AC1001", opened[0].getStringExtra("signAuthCode"));
        YXDSealData seal = (YXDSealData) opened[0].getSerializableExtra("BEAN_DATA");
        assertEquals("张三个人章", seal.getSealName());
    }
}
