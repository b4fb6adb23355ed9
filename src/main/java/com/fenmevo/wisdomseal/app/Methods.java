package com.fenmevo.wisdomseal.app;

/**
 * App方法名
 */
public class Methods {

    /**funId 调用method介绍
     0、appInitInfo：获取app版本及设备id信息 */
    public static final String appInitInfo = "appInitInfo";
    /**funId 调用method介绍
     1、appVersionCheck：获取app版本信息*/
    public static final String appVersionCheck="appVersionCheck";
    /**funId 调用method介绍
     3、certHashSign：获取章的摘要*/
    public static final String certHashSign="certHashSign";
    /**funId 调用method介绍
     4、certSign：获取签署后得到的证书章或者印章图片（base64)*/
    public static final String certSign="certSign";
    /** 后台复用接口，刷脸等后台签章图片的制作*/
    public static final String localSignature = "localSignature";
    /**funId 调用method介绍
     5、scan：扫一扫*/
    public static final String scan="scan";
    /**funId 调用method介绍
     6、sealList：获得设备中已生成的证章列表*/
    public static final String sealList="sealList";
    /** 7、updateLatestApp：更新最新版本app*/
    public static final String updateLatestApp = "updateLatestApp";
    /**8、documentPhoto：文档拍照 */
    public static final String documentPhoto = "documentPhoto";
    /** 9、storeLoginAccountPwd:保持登录，传递账号密码，用于重新登录*/
    public static final String storeLoginAccountPwd = "storeLoginAccountPwd";
    /**10、 传入一个url ，然后app获取这个url的内容,并将文件名返回 */
    public static final String viewFile = "viewFile";
    /**11、storeLoginToken:传入token，重新刷新webview用于重新登录*/
    public static final String storeLoginToken = "storeLoginToken";
    /**12、getFile：获取一个h5下载文件的本地路径及文件名 */
    public static final String getFile = "getFile";
    /**13、参数加密 */
    public static final String paramEncryption = "paramEncryption";
    /**14、获取appId */
    public static final String getAppId = "getAppId";
    /**15、设置盖章时间戳开关 */
    public static final String setTimestampSwitch = "setTimestampSwitch";
    /**16、查询基本设置里面的时间戳开关 */
    public static final String getTimestampSwitch = "getTimestampSwitch";
    /**17、生成设备密钥，deviceKeyId */
    public static final String generateDeviceKey = "generateDeviceKey";
    /**18、根据设备密钥id，删除设备上的密钥deviceKeyId */
    public static final String deleteDeviceKey = "deleteDeviceKey";
    /**19、查询本设备是否有设备密钥， */
    public static final String checkDeviceKeyIsExist = "checkDeviceKeyIsExist";
    /**20、查询设备信息 */
    public static final String getDeviceId = "getDeviceId";
    /**21、传入base64编码的字符串，然后进行解析 */
    public static final String certParsing = "certParsing";
    /**22、扫码盖章的方法 */
    public static final String scanCodeSign = "scanCodeSign";
    /**22_1、监听扫码作业是否完成 */
    public static final String codeSignComplete = "codeSignComplete";
    /**23、后台服务配置地址信息 */
    public static final String serviceConfig = "serviceConfig";
    /**24、重置app */
    public static final String reload = "reload";
    /**25、获取摄像头信息 */
    public static final String getCamera = "getCamera";
    /**26、后台加密 */
    public static final String cusAesEncryption = "cusAesEncryption";
    /**27、后台解密 */
    public static final String cusAesDecryption = "cusAesDecryption";
    /**28、签署码解析 */
    public static final String signCodeParsing = "signCodeParsing";
    /**29、本地刷脸 */
    public static final String nativeFaceAuth = "nativeFaceAuth";
    /**30、平板页面加载完成,通知平板进行印章数据对比 */
    public static final String sealListComplete = "sealListComplete";
    /**31、存储 */
    public static final String storage = "storage";
    /**32、批量扫码签章 */
    public static final String certBatchHashSign = "certBatchHashSign";

}
