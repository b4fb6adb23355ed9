package com.fenmevo.wisdomseal.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.fenmevo.wisdomseal.bean.Page;
import com.fenmevo.wisdomseal.data.BaseData;
import com.igexin.sdk.message.GTNotificationMessage;

import config.AppConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import stubserver.StubServer;
import stubserver.Wait;

import static org.robolectric.Shadows.shadowOf;

/** The push client id reaches the page; a tapped notice refreshes the token on the server and tells the page. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Page.Scripts.class)
public class GetPushIntentServiceTest {

    @After
    public void tearDown() {
        BaseData.cid = null;
    }

    private static GTNotificationMessage notice(String cid) {
        return new GTNotificationMessage("task-1", "msg-1", "用印申请", "您有一条新的用印申请", "app-1", "com.nordenor.sign", cid);
    }

    @Test
    public void clientIdAndTokenRefreshReachThePage() throws Exception {
        StubServer server = StubServer.get();
        Page page = new Page();
        // the platform page keeps its address and the logged-in account in these preferences
        RuntimeEnvironment.getApplication().getSharedPreferences("WisdomSeal_message", Context.MODE_PRIVATE).edit()
                .putString("baseUrl", "https://platform.sealapp.example").putString("account", "13800138000").commit();
        GetPushIntentService service = Robolectric.setupService(GetPushIntentService.class);

        service.onReceiveClientId(service, "cid-2026");
        page.call("{\"methods\":\"getGeTuiCid\",\"callback\":\"cidCb\",\"paramObj\":{}}");
        assertTrue(Page.reply("cidCb").contains("\"cid\":\"cid-2026\""));

        service.onNotificationMessageClicked(service, notice(""));
        service.onNotificationMessageClicked(service, notice("cid-2026"));
        String notice = Page.reply("NoticeCallback");
        String token = server.pushTokens.tokenOf("13800138000");
        assertTrue(notice, notice.contains("\"token\":\"" + token + "\"") && notice.contains("seal:use"));
        assertEquals(1, Page.calls("NoticeCallback").size());
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Wait.until(() -> sent.stream().anyMatch(i -> AppConfig.ACTION_SIGN.equals(i.getAction())
                && "-100".equals(i.getStringExtra("ZGJ_function_sign_flag"))));
    }
}
