package com.fenmevo.wisdomseal.app;

import android.app.Application;
import android.content.Intent;

import com.fenmevo.sdk.common.YxdSDKManager;
import com.fenmevo.sdk.data.BaseData;
import com.fenmevo.wisdomseal.db.DbManager;
import com.fenmevo.wisdomseal.push.BasePushService;

/**
 * 应用入口：打开项目平台数据库，初始化签章SDK并登记商户密钥；用户同意隐私政策后启动推送服务
 */
public class WisdomApplication extends Application {

    private static WisdomApplication instance;

    /** 待交给页面的消息（拍照界面写入，页面收到广播后取走） */
    public String pendingMessage;

    public static WisdomApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        DbManager.getInstance().init(this);
        // the signing SDK the shell's authCodeSign opens hands its results back through a
        // receiver that initSDK registers on the application; the SDK is a process-wide
        // singleton, set up once per process
        if (YxdSDKManager.getInstance().getApplication() == null) {
            YxdSDKManager.getInstance().initSDK(this);
        }
        // the SDK's merchant keys, from the settings yxd.appId and yxd.appSecret (none by default)
        YxdSDKManager.getInstance().registerWithAppKey(System.getProperty("yxd.appId", ""),
                System.getProperty("yxd.appSecret", ""), BaseData.DEFAULT_SERVER);
    }

    /** 用户同意隐私政策 */
    public void onAgreed() {
        startService(new Intent(this, BasePushService.class));
    }
}
