package config;

import com.fenmevo.wisdomseal.bean.JsToBean;

/**
 * 全局配置：广播 Action、请求码，以及页面桥接调用在各界面之间共享的运行状态
 */
public abstract class AppConfig {

    // ====================== 广播 Action ======================

    /** 蓝牙状态，LoadAppActivity 按 flag_type 处理 */
    public static final String ACTION_BLE = "BLE_BroadcastReceiver";
    /** 用印/拍照结果，LoadAppActivity 按 ZGJ_flag_type 处理 */
    public static final String ACTION_ZGJ = "WisdomSeal_ZGJ_BroadcastReceiver";
    /** 手势锁、推送等其他消息，LoadAppActivity 按 other_flag_type 处理 */
    public static final String ACTION_OTHER = "WisdomSeal_Other_BroadcastReceiver";
    /** 主界面通知手势锁界面（other_type） */
    public static final String ACTION_TO_LOCK = "WisdomSeal_Other_to_main_BroadcastReceiver";
    /** 通知正在用印的拍照界面（ZGJ_function_sign_flag） */
    public static final String ACTION_SIGN = "WisdomSeal_ZGJ_to_sign_BroadcastReceiver";

    // ====================== 请求码 ======================

    public static final int REQUEST_PHOTO_CALLBACK = 1;
    public static final int enableBtRequestCode = 3;
    public static final int REQUEST_FILE_INFO = 4;
    public static final int REQUEST_GESTURE = 5;
    public static final int REQUEST_STAMP_PHOTO = 9;
    public static final int REQUEST_STAMP = 10;
    public static final int REQUEST_FRONT_PHOTO = 13;
    public static final int REQUEST_TAKE_PHOTO = 14;
    public static final int REQUEST_STAMP_PLATFORM = 81;
    public static final int REQUEST_PICKUP_PHOTO = 82;

    // ====================== 运行状态 ======================

    /** 当前页面请求（JSBean.JSToNative 解析后保存） */
    public static JsToBean currentBean;

    /** 页面下发的印章厂商授权（SDKLicense） */
    public static JsToBean.ParamObjBean.Lefty lefty;
    public static JsToBean.ParamObjBean.WhiteCrane whiteCrane;
    public static JsToBean.ParamObjBean.Zhiyin zhiyin;

    /** 当前印章的蓝牙地址（设备序列号） */
    public static String macAddress;
    /** 印章蓝牙是否已连接 */
    public static boolean connected;

    public static String sealType;
    public static boolean qunjie;
    public static boolean shuZi;

    public static boolean stopBatch;
    public static boolean fallback;
    public static boolean batteryRequested;
    public static boolean electricityQuery;
    public static boolean photoStarted;
    public static boolean pendingActiveUpdate;
    /** 登录方式，随发布渠道（与 AppTool.checkHaveLock 一样）：1 时启动后校验手势密码 */
    public static int authType = com.fenmevo.wisdomseal.BaseSetting.widsomSeal_App_platform;

    public static boolean lockSignFlag;
    public static boolean manualSignFlag;
    public static boolean bleSignFlag;
    public static boolean signModeA;
    public static boolean signModeB;
    public static boolean signModeC;

    public static String photoPath;
    /** 拍照界面上传后交给页面的结果（JSON），LoadAppActivity 读取后清空 */
    public static String stampResult = "";

    /** 应用会话信息 */
    public static class AppSession {
        public static String deviceType = "Android";
        public static boolean newServerMode = true;
    }

    /** 远程审批倒计时 */
    public static class CountdownState {
        public static long remainingMillis;
    }
}
