/*
 * Receives WeChat payment results: the launching intent, and any later one delivered to this same
 * instance, goes to the SDK, which calls onResp. The response code is posted as text on the event
 * bus, then the screen closes.
 */
package com.nordenor.sign.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenmevo.wisdomseal.livedata.Common;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付结果：微信把支付结果交给 <应用包名>.wxapi.WXPayEntryActivity，结果（errCode）作为 18 交给页面
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent on the newest result when the instance is reused.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Common.postEventBus(18, String.valueOf(resp.errCode));
        finish();
    }
}
