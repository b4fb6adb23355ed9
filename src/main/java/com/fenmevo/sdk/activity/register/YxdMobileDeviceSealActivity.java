/*
 * Shows the user's seal list and handles what happens when a seal is picked. The three paths are
 * applying for a device seal after permissions and an authentication screen, opening a QR seal's
 * detail, or checking the signing password and then polling for a PC-side signing order. Network
 * and SDK callbacks report back through sendMessage or sendMessageWithObj into ActivityHandler,
 * which closes the screen for codes 0, 7, 22 and 33 and runs the signing steps for 1001 and 1002.
 * Seal list, current seal, certificate password and certificate info live in the static
 * YxdSdkMobileSSLData, so they outlast this activity. A device-seal application result arrives as
 * broadcast flag 1 through a callback registered in onCreate and removed in onDestroy.
 */
package com.fenmevo.sdk.activity.register;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.seal.cert.ApiClient;
import app.seal.cert.AppRes;
import app.seal.cert.CertService;
import app.seal.cert.IdRes;
import app.seal.cert.LayoutRes;
import core.StyleRes;
import app.util.Base64Utils;
import app.util.CryptoUtils;
import app.util.DeviceIdUtils;
import app.util.FaceVerifyUtils;
import app.util.JsonUtils;
import app.util.LogUtils;
import app.util.SignUtils;
import app.util.StringUtil;
import app.util.ToastUtils;

import azt.com.aztmobilesslsdk.EasySignSafetyAPI;
import azt.com.mobile_interface.CertInfoResult;
import azt.com.tools.SharedPreferencesTools;
import azt.com.tools.ToastTool;

import com.fenmevo.sdk.activity.YXDBaseActivity;
import com.fenmevo.sdk.activity.setting.ChangeSignPasswordActivity;
import com.fenmevo.sdk.activity.setting.ChangeSignPasswordJudgeActivity;
import com.fenmevo.sdk.bean.BackDate;
import com.fenmevo.sdk.bean.BaseBean;
import com.fenmevo.sdk.bean.BaseResultBean;
import com.fenmevo.sdk.bean.DataSouceBean;
import com.fenmevo.sdk.bean.LoginSuccessInfo;
import com.fenmevo.sdk.bean.SealBaseBean;
import com.fenmevo.sdk.bean.SignAuthCodeBean;
import com.fenmevo.sdk.bean.YXDSealData;
import com.fenmevo.sdk.bean.mobile.YXDMobileSignSomeBean;
import com.fenmevo.sdk.common.AztTag;
import com.fenmevo.sdk.common.CommonUtil;
import com.fenmevo.sdk.common.DataCache;
import com.fenmevo.sdk.common.YxdSDKManager;
import com.fenmevo.sdk.data.BaseData;
import com.fenmevo.sdk.data.YxdSdkMobileSSLData;
import com.fenmevo.sdk.tools.HttpSender;
import com.fenmevo.sdk.view.PayPsdInputView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.lang.ref.WeakReference;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

import rx.functions.Action1;
import app.ui.DialogHelper;
import ui.SealListAdapter;
import callback.HttpCallback;
import callback.ResultCallback;

/**
 * Registered with YxdSDKManager under AztTag.receiverDeviceSeal, so onBroadcastResult receives the
 * broadcast results while this screen exists.
 */
public class YxdMobileDeviceSealActivity extends YXDBaseActivity implements YxdSDKManager.AztBroadcastCall {
    private RecyclerView sealListView;
    private SealListAdapter sealAdapter;

    private boolean initialFlag = true;
    /**
     * Passed to the adapter's detail mode; readIntentExtras always overwrites it, with false when
     * the extra is absent, so the initializer has no effect.
     */
    private boolean isDetail = true;
    //是否是从设备印章升级二维码印章
    private boolean updateMode = false;
    /**
     * Algorithm name taken from field index 10 of the parsed certificate. In case 1002 it selects
     * hash type 3 only when it equals RSA. applyDeviceSeal and applyDeviceSealAndLoad use a local
     * variable of the same name holding the seal's code, not this field.
     */
    String algorithm;
    /**
     * Created in onCreate, so it is bound to the main thread's looper; every sendMessage variant
     * moves callback results onto that thread.
     */
    private ActivityHandler handler;
    boolean skipAuth;
    private static Dialog progressDialog = null;
    /**
     * In this class it is only ever assigned the empty string: on password-check failures, in
     * failAndFinish and in onDestroy.
     */
    public String pendingPwd;
    /**
     * Holds the last password the server accepted in verifySignPassword. On a later failure it is
     * written back to YxdSdkMobileSSLData, and null is written if no password has been accepted
     * yet.
     */
    String pendingCertPwd;
    /**
     * Its visibility gates pollRunnable: once it is dismissed, the next tick returns without
     * reposting.
     */
    public AlertDialog pollingDialog;
    /**
     * Session uuid from the intent. It is sent as uuid both when polling (receiverid pc) and when
     * submitting the signature (receiverid mobile).
     */
    private String changeKey = "";
    private String signAuthCode;
    private String sealType;
    private boolean isSelectCart = false;
    /**
     * Defaults to 1 when the extra is missing. Only 1 makes pollRunnable send order queries, and 3
     * keeps the cached password past onDestroy.
     */
    int scanSignType;
    private int storageRequestCode = 111;//存储权限申请
    /**
     * Request code for QRSealDetailActivity; onActivityResult finishes this screen only when that
     * screen also returns 222 as its result code.
     */
    private int authRequestCode = 222;
    /**
     * Filled asynchronously by loadLoginInfo. startSealSign refuses to continue while it is null,
     * for example when a seal is tapped before the user-info response arrives.
     */
    private LoginSuccessInfo loginInfo;
    AlertDialog pwdDialog;
    /**
     * Set on every list click. applyDeviceSeal, applyDeviceSealAndLoad, verifySignCert's key
     * lookup and openQrSealDetail all read it, so they assume a click came first.
     */
    YXDSealData selectedSeal;
    PayPsdInputView payPsdInput;
    /**
     * Cleared in onDestroy and in handler case 22.
     */
    private String qrToken;

    /**
     * readIntentExtras must run before the list is shown because the click handler reads
     * updateMode, isDetail and scanSignType. The handler must exist before loadUserAndSeals, whose
     * callbacks post to it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.logInfo("======================"+this.getClass().getSimpleName()+"====================");
        setContentView(LayoutRes.sealListActivity);
        readIntentExtras();
        handler = new ActivityHandler(this);
        YxdSDKManager.getInstance().addAction(AztTag.receiverDeviceSeal, this);
        initViews();
        loadUserAndSeals();
    }

    /**
     * Unregisters the broadcast callback, then stops polling and hides the wait dialog through
     * releaseTimers before dropping queued messages.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        YxdSDKManager.getInstance().romeveAction(AztTag.receiverDeviceSeal);
        qrToken = "";
        releaseTimers();
        // For scanSignType 3 the password in YxdSdkMobileSSLData survives, so a later
        // startSealSign can verify it again without showing the input dialog.
        if (scanSignType != 3) {
            pendingPwd = "";
            YxdSdkMobileSSLData.setCertPwd("");
        }
        if (handler != null) {
            // Passing null removes every pending message and callback, including any pollRunnable
            // still queued, so no 1001 or 22 runs after destruction.
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Missing extras give scanSignType 1, false for all flags and null for changeKey, sealType and
     * signAuthCode.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        changeKey = intent.getStringExtra("changeKey");
        scanSignType = intent.getIntExtra("scanSignType", 1);
        sealType = intent.getStringExtra("sealType");
        isDetail = intent.getBooleanExtra("isDetail", false);
        updateMode = intent.getBooleanExtra("update", false);
        isSelectCart = intent.getBooleanExtra("isSelectCart", false);
        signAuthCode = intent.getStringExtra("signAuthCode");
    }

    /**
     * The back icon returns result 8000 with MobileDeviceSealFlag false, which separates a user
     * exit from the 8001 success set in verifySignCert.
     */
    private void initViews() {
        sealListView = findViewById(IdRes.sealList);
        progressDialog = new Dialog(this, StyleRes.loadingDialog);
        DialogHelper.initDialog(this, progressDialog);
        setTitleBarWithListener("印章列表", AppRes.leftIcon, 0, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("MobileDeviceSealFlag", false);
                setResult(8000, intent);
                finish();
            }
        });
    }

    private void loadUserAndSeals() {
        loadLoginInfo();
        fetchSealBeans();
    }

    /**
     * With more than one cached seal, the list is rebuilt from YxdSdkMobileSSLData without a
     * request. With zero or one it queries again, so a single cached seal is always refreshed.
     * Errors and unsuccessful replies go to code 7, which toasts, reports callError and finishes.
     */
    final void fetchSealBeans() {
        if (YxdSdkMobileSSLData.getSealBeans().size() > 1) {
            showSealList();
            return;
        }
        com.alibaba.fastjson.JSONObject object = new com.alibaba.fastjson.JSONObject();
        try {
            object.put("appId", YxdSDKManager.getInstance().getAppId());
            //certType可以多传  4是年套餐 5 是次套餐
            object.put("certType","4,5");
            // Adds a random nonce in 0..999999 and a timestamp. sign is computed over everything
            // put before it, so it must stay the last field added.
            object.put("nonce", new SecureRandom().nextInt(1000000)+"");
            object.put("sealType", "0");
            object.put("timestamp",System.currentTimeMillis());
            object.put("version", "1.0");
            object.put("deviceId", DeviceIdUtils.getDeviceId(this));
            object.put("orgCode", "");
            object.put("idCard",  YxdSDKManager.getTokenAuth().getIdCard());
            object.put("certificateNumber","");
            object.put("userVerityData",  YxdSDKManager.getTokenAuth().getPermanentToken());
            object.put("userVerityType","2");
            object.put("sign", SignUtils.signJson(object));
        } catch (Exception e) {
            e.printStackTrace();
        }
        CertService.querySealList(YxdMobileDeviceSealActivity.this, object, new ResultCallback() {
            @Override
            public void onError(String err) {
                sendMessageWithObj(7, err);
            }

            @Override
            public void onSuccess(String data) {
                SealBaseBean sealBaseBean = JsonUtils.getInstance().fromJson(data, SealBaseBean.class);
                if (sealBaseBean == null || !sealBaseBean.isSuccess()) {
                    sendMessageWithObj(7, "无印章数据");
                    return;
                }
                YxdSdkMobileSSLData.setSealBeans(sealBaseBean.getData());
                showSealList();
            }
        });
    }

    /**
     * Creates a new adapter on each call, so calling it after fetchSealBeans redraws the whole
     * list from the shared cache.
     */
    public void showSealList() {
        sealAdapter = new SealListAdapter(this, YxdSdkMobileSSLData.getSealBeans());
        sealListView.setLayoutManager(new LinearLayoutManager(YxdMobileDeviceSealActivity.this));
        sealAdapter.setDetailMode(isDetail);
        sealListView.setAdapter(sealAdapter);
        sealAdapter.setOnItemClickListener(new SealListAdapter.OnSealClickListener() {
            @Override
            public void onItemClick(View view, YXDSealData signSealBean, int pos) {
                selectedSeal = signSealBean;
                YxdSdkMobileSSLData.setSealData(signSealBean);
                if (updateMode) {
                    openQrSealDetail();
                    return;
                }
                // pos comes from the adapter's click callback. 1 starts the device-seal checks, 2
                // and 3 both start the password flow, and any other value does nothing.
                switch (pos) {
                    case 1://设备印章
                        String availableNum = signSealBean.getAvailableNum();
                        // Type 4 needs availableNum to be exactly "0". Type 5 needs "-1"
                        // (unlimited) or a positive count. For example, type 5 with "3" proceeds,
                        // type 5 with "0" posts code 7 and closes the screen, type 4 with "2" only
                        // toasts, and any other type returns silently.
                        switch (signSealBean.getCertType()) {
                            case "4":// 年
                                if (!availableNum.equals("0")) {
                                    ToastUtils.showToast(getActivity(), "返回数据错误：年套餐availableNum不为0");
                                    return;
                                }
                                break;
                            case "5":// 次
                                //availableNum==-1不限制多次申请
                                if (!availableNum.equals("-1") && Integer.parseInt(availableNum) <= 0) {
                                    sendMessageWithObj(7, "您的剩余套餐次数不足");
                                    return;
                                }
                                break;
                            default:
                                return;
                        }
                        //申请设备印章
                        requestStoragePermission();// 检查存储权限
                        break;
                    case 2:
                        startSealSign(signSealBean, false);
                        break;
                    case 3:
                        startSealSign(signSealBean, false);
                        break;
                }
            }
        });
    }

    /**
     * Started without a request code, so nothing from it comes back through onActivityResult.
     */
    private void openAuthTypeActivity(boolean TencentEnable) {
        Intent authTypeIntent = new Intent(getActivity(), AuthTypeActivity.class);
        authTypeIntent.putExtra("status", 1);
        startActivity(authTypeIntent);
    }

    /**
     * CerSN is the data returned by a successful password check. The download uses mode "1",
     * unlike verifySignCert's "2", and its response goes to SignCertCallback along with
     * pwdSaveAble.
     */
    private void loadSignInfo(String CerSN, boolean pwdSaveAble) {
        String signId = YxdSdkMobileSSLData.getSealData().getSignId();//签章
        CertService.downloadCertSimple(YxdMobileDeviceSealActivity.this, 1, CerSN,  signId, "1", new SignCertCallback(this, pwdSaveAble));
    }

    /** The seal's certificate is ready: wait for the PC's order to sign, polling while the dialog shows. */
    final void onSignReady() {
        // Cancel posts CommonUtil.ACT_33 to the handler. The first pollRunnable run is posted
        // immediately, and it reposts itself every 5 s while this dialog shows.
        pollingDialog = new AlertDialog.Builder(this).setMessage("请在电脑端确认签署")
                .setNegativeButton("取消", (dialog, which) -> notifyCode(CommonUtil.ACT_33)).create();
        pollingDialog.show();
        handler.post(pollRunnable);
    }

    /**
     * Requires YxdSdkMobileSSLData.signCertInfo to be set. On 0000 it updates both the field and
     * signCertInfo's algorithm, then opens the wait dialog. Any other code reports errMsg with
     * CommonUtil.ACT_22.
     */
    final void refreshAlgorithm() {
        EasySignSafetyAPI.certInfo(YxdSdkMobileSSLData.signCertInfo.getCerData(), 0, new CertInfoResult() {
            @Override
            public void getResult(String errCode, String errMsg, String certInfoMsg) {
                if (errCode.equals("0000")) {
                    // The bracket expression is a character class matching a single '|'. Every
                    // pipe therefore separates fields, and a run of pipes yields empty fields that
                    // count toward index 10.
                    String[] split = certInfoMsg.split("[||||]");
                    algorithm = CommonUtil.getAlgorithmInfo(Integer.parseInt(split[10]));
                    YxdSdkMobileSSLData.signCertInfo.setAlgorithm(algorithm);
                    onSignReady();
                } else {
                    sendMessage(CommonUtil.ACT_22, errMsg);
                }
            }
        });
    }

    private void openChangeSignPasswordJudge() {
        Intent intent = new Intent();
        intent.setClass(YxdMobileDeviceSealActivity.this, ChangeSignPasswordJudgeActivity.class);
        startActivity(intent);
    }

    /**
     * Wraps the p7 signature in three layers. signData is a JSON string inside paramReq, paramReq
     * is Base64-encoded into sign_data, and the whole request is Base64-encoded again as the POST
     * body. Reply status 0000 maps to CommonUtil.ACT_0; anything else maps to CommonUtil.ACT_22.
     */
    private void submitScanSign(String p7Data) {
        JSONObject params = new JSONObject();
        JSONObject reqCard = new JSONObject();
        JSONObject paramReq = new JSONObject();
        JSONObject signdata = new JSONObject();
        try {
            params.put("method", "saveScanQRSignData");
            reqCard.put("uuid", changeKey);
            reqCard.put("receiverid", "mobile");
            paramReq.put("operate", "sign");
            paramReq.put("userId", YxdSDKManager.getTokenAuth().getIdCard());
            paramReq.put("version", "1.0");
            signdata.put("p7Data", p7Data);
            paramReq.put("signData", signdata.toString());
            // Read from signCertInfo, which refreshAlgorithm or verifySignCert fills before any
            // signing message can arrive.
            paramReq.put("algorithm", YxdSdkMobileSSLData.signCertInfo.getAlgorithm());
            reqCard.put("sign_data", Base64Utils.encodeUtf8Base64(paramReq.toString()));
            params.put("req", reqCard);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpSender sender = new HttpSender(BaseData.BASE_URL, "", Base64Utils.encodeUtf8Base64(params.toString()), this, new HttpCallback() {

            @Override
            public void onSuccess(String result) {
                BackDate ba = JsonUtils.getInstance().fromJson(result, BackDate.class);
                String msg = ba.getMsg();
                String status = ba.getStatus();
                String data = String.valueOf(ba.getData());
                if (status.equals("0000")) {
                    sendMessage(CommonUtil.ACT_0, "签名成功");
                } else {
                    sendMessage(CommonUtil.ACT_22, "扫码签失败");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                sendMessage(CommonUtil.ACT_22, "saveSignQRCodeToken onError:" + ex.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished(String finished) {
            }


        });
        sender.send(HttpSender.HttpMode.Post);
    }


    /**
     * Acts only on flag 1 with success; isSelectCart chooses between reloading the list after
     * applying and going on to verify the downloaded certificate. Any failure just toasts the
     * message.
     */
    @Override
    public void onBroadcastResult(int flag, String message, boolean success) {
        if (success) {
            switch (flag) {
                case 1://申请印章
                    if (isSelectCart) {
                        applyDeviceSealAndLoad();
                    } else {
                        applyDeviceSeal();
                    }
                    break;
            }
        } else {
            ToastUtils.showToast(getActivity(), message);
        }
    }

    /**
     * Always sets obj, even when message is null, unlike sendMessage. It is used for code 7, whose
     * case calls obj.toString().
     */
    private void sendMessageWithObj(int code, String message) {
        Message msg = handler.obtainMessage();
        msg.what = code;
        msg.obj = message;
        handler.sendMessage(msg);
    }


    /**
     * Sends no obj, so it suits only codes whose case does not read obj, such as 2 or 33.
     */
    private void sendCode(int code) {
        sendMessage(code, null);
    }

    private void sendMessage(int code, String message) {
        Message msg = handler.obtainMessage();
        msg.what = code;
        // An empty message leaves obj null, so codes whose handler reads obj.toString() (0, 7)
        // need a non-empty message.
        if (!StringUtil.isEmpty(message)) {
            msg.obj = message;
        }
        handler.sendMessage(msg);
    }

    private void logDefaultKey() {
        LogUtils.logInfo("===================================setDefKey==================================");
    }

    /**
     * Maps the seal's algorithm code to certType and keyType: "2" gives 0 and 2, while "1" or any
     * other value gives 1 and 1. After the server accepts, the seal is saved in DataCache first.
     * Only if saving succeeds does verifySignCert download and check the certificate for the same
     * bizId.
     */
    private void applyDeviceSeal() {
        final int certType, keyType;
        String algorithm = selectedSeal.getAlgorithm();
        if (algorithm.equals("1")) {
            certType = 1;
            keyType = 1;
        } else if (algorithm.equals("2")) {
            certType = 0;
            keyType = 2;
        } else {
            certType = 1;
            keyType = 1;
        }
        String signId = selectedSeal.getSignId();
        CertService.applyMobileSeal(getActivity(), 1, YxdSdkMobileSSLData.getBizId(), signId, certType, keyType, new ResultCallback() {
            @Override
            public void onError(String err) {
                ToastUtils.showToast(getActivity(), err);
            }

            @Override
            public void onSuccess(String data) {
                BaseBean baseBean = JsonUtils.getInstance().fromJson(data, BaseBean.class);
                if (baseBean == null || !baseBean.isSuccess()) {
                    ToastUtils.showToast(getActivity(), baseBean == null ? "数据解析失败" : baseBean.getMessage());
                    return;
                }
                if (!DataCache.saveCert(getActivity(), selectedSeal)) {
                    ToastUtils.showToast(getActivity(), "设备秘钥存储失败shieldCert");
                    return;
                }
                ToastUtils.showToast(getActivity(), "设备印章申请成功");
                verifySignCert(YxdSdkMobileSSLData.getBizId());
            }
        });
    }

    /**
     * Downloads the certificate in mode "2", stores it as signCertInfo and reads its algorithm. It
     * then checks the device key by handing FaceVerifyUtils.signAndCheck the stored key and the
     * list [privateHalf, cerData, algorithm]. A non-empty result ends with result 8001. An empty
     * one deletes the stored key and asks for a re-download while staying on this screen.
     */
    private void verifySignCert(String CerSN) {
        String signId = YxdSdkMobileSSLData.getSealData().getSignId();//签章
        CertService.downloadCertSimple(YxdMobileDeviceSealActivity.this, 1, CerSN,  signId, "2", new ResultCallback() {
            @Override
            public void onError(String err) {
                // failAndFinish only clears pendingPwd and toasts. The screen actually closes
                // through code 22, sent by sendErrorMessage.
                failAndFinish(err);
                sendErrorMessage(err);
            }

            @Override
            public void onSuccess(String data) {
                BaseBean baseBean = JsonUtils.getInstance().fromJson(data, BaseBean.class);
                if (baseBean == null) {
                    sendErrorMessage("数据解析失败");
                    return;
                }
                String msg = baseBean.getMessage();
                try {
                    if (baseBean.isSuccess()) {
                        // The whole response is parsed again with org.json so the data field can
                        // be taken as a string and mapped by Gson.
                        JSONObject jsonObject = new JSONObject(data);
                        Gson gson = new Gson();
                        YXDMobileSignSomeBean signSomeBean = gson.fromJson(jsonObject.getString("data"), new TypeToken<YXDMobileSignSomeBean>() {
                        }.getType());
                        YxdSdkMobileSSLData.signCertInfo = signSomeBean;
                        EasySignSafetyAPI.certInfo(signSomeBean.getCerData(), 0, new CertInfoResult() {
                            @Override
                            public void getResult(String errCode, String errMsg, String certInfoMsg) {
                                if (errCode.equals("0000")) {
                                    String[] split = certInfoMsg.split("[||||]");
                                    String KeyPassword = DataCache.getKey(selectedSeal);
                                    algorithm = CommonUtil.getAlgorithmInfo(Integer.parseInt(split[10]));
                                    LogUtils.logInfo("============= algorithm:" + algorithm);
                                    DataCache.setCertInfo(algorithm);
                                    List<String> keyList = new ArrayList<>();
                                    // The key comes from SharedPreferencesTools, opened with the
                                    // password DataCache stored for selectedSeal.
                                    String rsaPublicKey = SharedPreferencesTools.getFirstPrivateKey(getActivity(), KeyPassword);
                                    keyList.add(YxdSdkMobileSSLData.signCertInfo.getPrivateHalf());
                                    keyList.add(signSomeBean.getCerData());
                                    keyList.add(algorithm);
                                    String base64data = FaceVerifyUtils.signAndCheck(getActivity(), rsaPublicKey, keyList);
                                    if (!StringUtil.isEmpty(base64data)) {
                                        LogUtils.logInfo("秘钥验证成功！");
                                        Intent intent = new Intent();
                                        intent.putExtra("MobileSealBeanFlag", true);
                                        setResult(8001, intent);
                                        finish();
                                    } else {
                                        CommonUtil.deleteKey(getActivity(), KeyPassword);
                                        ToastTool.showToast(getActivity(), "当前设备密钥验证失败，请重新下载");
                                    }
                                } else {
                                    sendErrorMessage(errMsg);
                                }
                            }
                        });
                    } else {
                        sendErrorMessage(msg);
                    }
                } catch (Exception e) {
                    failAndFinish(e.getMessage());
                    sendErrorMessage(e.getMessage());
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends the same request with the same algorithm mapping as applyDeviceSeal, but on success it
     * only reloads the seal list, and a failed DataCache.saveCert shows nothing. Because
     * fetchSealBeans uses the cache when more than one seal is present, the reload may only redraw
     * the cached list.
     */
    private void applyDeviceSealAndLoad() {
        final int certType, keyType;
        String algorithm = selectedSeal.getAlgorithm();
        if (algorithm.equals("1")) {
            certType = 1;
            keyType = 1;
        } else if (algorithm.equals("2")) {
            certType = 0;
            keyType = 2;
        } else {
            certType = 1;
            keyType = 1;
        }
        String signId = selectedSeal.getSignId();
        CertService.applyMobileSeal(getActivity(), 1, YxdSdkMobileSSLData.getBizId(), signId, certType, keyType, new ResultCallback() {
            @Override
            public void onError(String err) {
                ToastUtils.showToast(getActivity(), err);
            }

            @Override
            public void onSuccess(String data) {
                BaseBean baseBean = JsonUtils.getInstance().fromJson(data, BaseBean.class);
                if (baseBean == null || !baseBean.isSuccess()) {
                    ToastUtils.showToast(getActivity(), baseBean == null ? "数据解析失败" : baseBean.getMessage());
                    return;
                }
                if (DataCache.saveCert(getActivity(), selectedSeal)) {
                    ToastUtils.showToast(getActivity(), "设备印章申请成功");
                    fetchSealBeans();
                }
            }
        });
    }

    /**
     * Reached from handler code 9, whose obj must be a Boolean. A passed face check continues to
     * submitFaceVerify only when isCodeSign is true. Failures toast the result text except for
     * code 999.
     */
    private void startFaceAuth(final boolean isCodeSign) {
        FaceVerifyUtils.startFaceVerify(this, new FaceVerifyUtils.FaceCallback() {
            @Override
            public void getResult(boolean flag, String result, String data) {
                LogUtils.logInfo("faceAddToAuth result :" + (flag ? "==============刷脸成功===========" : "刷脸失败:" + result));
                if (flag) {
                    if (isCodeSign) {
                        submitFaceVerify(data, YxdSdkMobileSSLData.getBizId());
                    }
                    return;
                }
                if (!result.equals("999")) {//999不用提示
                    ToastUtils.showToast(YxdMobileDeviceSealActivity.this, result);
                }
            }
        });
    }

    /**
     * Sends the face token with the bizId. An accepted result continues to applyDeviceSealAndLoad,
     * so the list is reloaded instead of the certificate being verified.
     */
    private void submitFaceVerify(String token, String CerSN) {
        CertService.queryFaceAuthResult(getActivity(), token, CerSN, new ResultCallback() {
            @Override
            public void onError(String err) {
                ToastUtils.showToast(getActivity(), err);
            }

            @Override
            public void onSuccess(String data) {
                BaseBean baseBean = JsonUtils.getInstance().fromJson(data, BaseBean.class);
                if (baseBean == null || !baseBean.isSuccess()) {
                    ToastUtils.showToast(getActivity(), baseBean == null ? "数据解析失败" : baseBean.getMessage());
                    return;
                }
                applyDeviceSealAndLoad();
            }
        });
    }

    /**
     * Removes any pending pollRunnable posts and hides the wait dialog. Hiding it also makes a run
     * that is already executing return without reposting.
     */
    private void releaseTimers() {
        logDefaultKey();
        if (pollRunnable != null) {
            handler.removeCallbacks(pollRunnable);
        }
        if (pollingDialog != null && pollingDialog.isShowing()) {
            pollingDialog.dismiss();
        }
    }

    /**
     * Each run first checks the stop conditions. If scanSignType is 1 it sends one order query,
     * and then it reposts itself 5 s later. For any other type it keeps ticking without sending
     * anything until it is stopped.
     */
    Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            // pollingDialog is non-null here because onSignReady creates it before the first post.
            if (isFinishing() || !pollingDialog.isShowing()) {//如果页面已结束 或者对话框不在显示状态则直接返回
                return;
            }
            if (scanSignType == 1) {
                //凭证令牌获取订单信息
                JSONObject reqObject = new JSONObject();
                JSONObject paramObject = new JSONObject();
                try {
                    reqObject.put("method", "getScanQRSignData");
                    paramObject.put("uuid", changeKey);
                    paramObject.put("receiverid", "pc");
                    reqObject.put("req", paramObject);
                    FaceVerifyUtils.setShowDialog(false);
                    FaceVerifyUtils.fetchData(YxdMobileDeviceSealActivity.this, BaseData.BASE_URL, reqObject.toString(), true, new FaceVerifyUtils.DataCallback() {
                        @Override
                        public void getResult(boolean flag, String result) {
                            if (flag) {
                                try {
                                    // The reply is Base64 text. Only status 0000 forwards its data
                                    // field, under bundle key data, in message 1001. Other
                                    // statuses are ignored, and the next tick asks again.
                                    JSONObject jsonObject = new JSONObject(Base64Utils.decodeUtf8(result));
                                    String status = jsonObject.getString("status");
                                    if (status.equals("0000")) {//进行轮询操作
                                        Message back = new Message();
                                        back.what = 1001;
                                        Bundle bundle = new Bundle();
                                        bundle.putString("data", jsonObject.getString("data"));
                                        back.setData(bundle);
                                        handler.sendMessage(back);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                ToastUtils.showToast(YxdMobileDeviceSealActivity.this, result);
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    sendMessage(CommonUtil.ACT_22, "getSSLRequest JSONException:" + e.getMessage());
                }

            }
            // The repost happens whether or not the query succeeded, so a failed fetch is simply
            // retried 5 s later.
            handler.postDelayed(this, 5000); // 5秒后再次运行
        }
    };

    /**
     * Checks run in order: user info must be loaded, and a sign password must exist (haveSignPwd
     * "0" opens ChangeSignPasswordActivity instead). Then a cached password in YxdSdkMobileSSLData
     * is verified directly, which skips the input dialog.
     */
    public void startSealSign(YXDSealData signSealBean, boolean skipAuth) {
        LoginSuccessInfo loginSuccessInfo = loginInfo;
        if (loginSuccessInfo == null) {
            ToastUtils.showToast(getActivity(), "获取用户签章密码接口异常，请返回重试！");
            return;
        }
        this.skipAuth = skipAuth;
        if (loginSuccessInfo.getHaveSignPwd().equals("0")) {
            ToastUtils.showToast(getActivity(), "请先设置签章密码");
            Intent intent = new Intent();
            intent.setClass(getActivity(), ChangeSignPasswordActivity.class);
            getActivity().startActivity(intent);
            return;
        }
        if (!StringUtil.isEmpty(YxdSdkMobileSSLData.getCertPwd())) {
            verifySignPassword(YxdSdkMobileSSLData.getCertPwd());
        } else {
            showPwdInputDialog();
        }
    }

    /**
     * Uses the literal code 22, whose case finishes the activity. An empty message becomes 操作失败
     * there, because sendMessage leaves obj null.
     */
    private void sendErrorMessage(String message) {
        sendMessage(22, message);
    }

    /**
     * On a missing or failed result, the whole raw response text is passed as the error, and code
     * 22 closes the screen. If the data field parses to null, loginInfo stays null without any
     * error.
     */
    public void loadLoginInfo() {
        CertService.queryUserInfo(YxdMobileDeviceSealActivity.this, new ResultCallback() {
            @Override
            public void onError(String err) {
                sendErrorMessage(err);
            }

            @Override
            public void onSuccess(String content) {
                BaseResultBean baseResultBean = JsonUtils.getInstance().fromJson(content, BaseResultBean.class);
                if (baseResultBean == null || !baseResultBean.isSuccess() || baseResultBean.getData() == null) {
                    sendErrorMessage(content);
                    return;
                }
                String data = baseResultBean.getData().toString();
                loginInfo = JsonUtils.getInstance().fromJson(data, LoginSuccessInfo.class);
                if (loginInfo != null) {
                    YxdSDKManager.setUserInfo(loginInfo);
                }
            }
        });
    }

    /**
     * Called from a Timer thread, so the view work is moved to the UI thread.
     * Focusable-in-touch-mode is set before requestFocus because, while in touch mode, a view that
     * is not focusable in that mode ignores the request.
     */
    public void focusPwdInput(final PayPsdInputView payPsdInputView) {
        if (payPsdInputView != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    payPsdInputView.setFocusable(true);
                    payPsdInputView.setFocusableInTouchMode(true);
                    payPsdInputView.requestFocus();
                    InputMethodManager inputManager = (InputMethodManager) payPsdInputView.getContext().
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(payPsdInputView, 0);
                }
            });
        }
    }


    /**
     * Shown for response code 1000. Confirming opens ChangeSignPasswordJudgeActivity; cancel only
     * closes the dialog.
     */
    private void showConfirmDialog(String text) {
        AlertDialog.Builder normalDialog = new AlertDialog.Builder(this);
        normalDialog.setTitle("提示");
        normalDialog.setMessage(text);
        normalDialog.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openChangeSignPasswordJudge();
                    }
                });
        normalDialog.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        normalDialog.create().show();
    }


    /**
     * Asks for phone state, camera and both storage permissions in one request. When granted on
     * Android 11 (R) or later, all-files access is also required and can only be granted in system
     * settings. The settings screen is then opened, and its return is handled in onActivityResult
     * under storageRequestCode. Below R, the grant alone opens AuthTypeActivity.
     */
    private void requestStoragePermission() {//检查存储权限
        RxPermissions.getInstance(getActivity())
                .request(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean granted) {
                        if (granted) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                if (!Environment.isExternalStorageManager()) {
                                    Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                                    Uri uri = Uri.parse("package:" + getActivity().getPackageName());
                                    intent.setData(uri);
                                    startActivityForResult(intent, storageRequestCode);

                                } else {
                                    openAuthTypeActivity(true);
                                }
                            } else {
                                openAuthTypeActivity(true);
                            }
                        } else {
                            ToastUtils.showCenteredToast(getActivity(), "禁止此权限无法读取到PDF文档，请在设置中对本App开放权限");
                        }
                    }
                });
    }

    /**
     * For authRequestCode, any result code other than 222 keeps the list open. For
     * storageRequestCode, resultCode is ignored and Environment is asked again whether all-files
     * access was granted.
     */
    @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == authRequestCode && resultCode == authRequestCode) {
            finish();
        } else if (requestCode == storageRequestCode) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (Environment.isExternalStorageManager()) {
                    openAuthTypeActivity(true);
                } else {
                    ToastUtils.showCenteredToast(getActivity(), "存储权限获取失败");
                }
            }
        }

    }

    /**
     * Exchanges the incoming signAuthCode (type 2) for a new one tied to selectedSeal. It then
     * opens QRSealDetailActivity with that code, the seal and the update flag, expecting
     * authRequestCode back.
     */
    private void openQrSealDetail() {
        ApiClient.requestSignAuthCode(this, 2, signAuthCode, selectedSeal, new ResultCallback() {
            @Override
            public void onError(String err) {
                ToastUtils.showToast(getActivity(), err);
            }

            @Override
            public void onSuccess(String data) {
                SignAuthCodeBean bean = JsonUtils.getInstance().fromJson(data, SignAuthCodeBean.class);
                String msg = bean.getMessage();
                if (bean.isSuccess()) {
                    Intent intent = new Intent(getActivity(), QRSealDetailActivity.class);
                    intent.putExtra("signAuthCode", bean.getData().getSignAuthCode());
                    intent.putExtra("BEAN_DATA", selectedSeal);
                    intent.putExtra("update", updateMode);
                    startActivityForResult(intent, authRequestCode);
                } else {
                    sendMessage(CommonUtil.ACT_22, msg);
                }
            }
        });
    }

    /**
     * The placeholder EditText matters: AlertDialog lets its window show the soft keyboard only
     * when the view it was given can take text input, and that window setting stays after the
     * content is replaced. show() comes first so the dialog's own content is installed before
     * getWindow().setContentView swaps in the password layout.
     */
    private void showPwdInputDialog() {
        pwdDialog = new AlertDialog.Builder(this).create();
        EditText editText = new EditText(this);
        pwdDialog.setView(editText);
        pwdDialog.show();
        pwdDialog.setCancelable(false);
        pwdDialog.getWindow().setContentView(LayoutRes.payPasswordDialog);
        payPsdInput = pwdDialog.getWindow().findViewById(IdRes.payPsdInput);
        // Focus is requested 300 ms later so the window is attached before the keyboard is asked
        // for; the timer cancels itself after its single run.
        Timer outTimer = new Timer();
        outTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                focusPwdInput(payPsdInput);
                outTimer.cancel();
            }
        }, 300);
        pwdDialog.getWindow().findViewById(IdRes.closeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pwdDialog.dismiss();
            }
        });
        // When the input reports completion, the dialog closes and the password is checked at
        // once; there is no separate confirm button.
        payPsdInput.setOnCompleteListener(new PayPsdInputView.PasswordCompleteListener() {

            @Override
            public void onComplete(String pwdStr) {
                pwdDialog.dismiss();
                verifySignPassword(pwdStr);
            }

        });
        pwdDialog.getWindow().findViewById(IdRes.changePasswordButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pwdDialog.dismiss();
                openChangeSignPasswordJudge();
            }
        });
    }

    private void notifyCode(int code) {
        sendCode(code);
    }

    /**
     * The special codes are checked before isSuccess: 1000 offers to change the password, and
     * 10000 shows the reset dialog. On success the password is kept in pendingCertPwd, and the
     * returned data is used as the certificate serial for loadSignInfo. Errors clear pendingPwd
     * and write pendingCertPwd back to YxdSdkMobileSSLData.
     */
    private void verifySignPassword(String pwdStr) {
        com.alibaba.fastjson.JSONObject paramObj = CertService.buildUserVerityParams();
        paramObj.put("signPwd", CryptoUtils.encryptString(pwdStr));
        // sign is computed after signPwd is added, so the encrypted password is covered by the
        // signature.
        paramObj.put("sign", SignUtils.signJson(paramObj));
        CertService.postRequest(this, BaseData.getVeritySignPwdURL(), "校验签章密码", paramObj, new ResultCallback() {
            @Override
            public void onError(String err) {
                pendingPwd = "";
                YxdSdkMobileSSLData.setCertPwd(pendingCertPwd);
                Toast.makeText(YxdMobileDeviceSealActivity.this, "onError-->" + err, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String data) {
                DataSouceBean dataSouceBean = JsonUtils.getInstance().fromJson(data, DataSouceBean.class);
                String msg = dataSouceBean.getMessage();
                if (dataSouceBean.getCode().equals("1000")) {
                    showConfirmDialog(msg);
                    return;
                } else if (dataSouceBean.getCode().equals("10000")) {
                    showResetPasswordDialog(msg);
                    return;
                }
                if (dataSouceBean.isSuccess()) {
                    pendingCertPwd = pwdStr;
                    loadSignInfo(dataSouceBean.getData(), true);
                } else {
                    pendingPwd = "";
                    YxdSdkMobileSSLData.setCertPwd(pendingCertPwd);
                    Toast.makeText(YxdMobileDeviceSealActivity.this, dataSouceBean.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Only clears pendingPwd and shows the toast. It does not call finish, so callers that must
     * close follow it with sendErrorMessage.
     */
    @Override
    public void failAndFinish(String message) {
        pendingPwd = "";
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Static and holding only a WeakReference, so queued messages do not keep a destroyed activity
     * reachable. Messages that arrive after the activity is collected are dropped.
     */
    private static class ActivityHandler extends Handler {
        private WeakReference activityRef;

        public ActivityHandler(YxdMobileDeviceSealActivity activity) {
            this.activityRef = new WeakReference(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final YxdMobileDeviceSealActivity activity = (YxdMobileDeviceSealActivity) activityRef.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                // Success path: passes obj to callSuccess and closes, so obj must be non-null
                // here.
                case 0:
                    String successMsg = msg.obj.toString();
                    LogUtils.logInfo("========msg.what======:" + msg.what + " msg:" + successMsg);
                    YxdSDKManager.getInstance().callSuccess(successMsg);
                    activity.finish();
                    break;
                // Stops polling and hides the wait dialog but leaves the screen open.
                case 2:
                    LogUtils.logInfo("=======================================================exit====================================================");
                    activity.releaseTimers();
                    break;
                case 7://错误提示，直接退出Activity
                    String errView = msg.obj.toString();
                    ToastUtils.showToast(activity, errView);
                    YxdSDKManager.getInstance().callError(errView);
                    activity.finish();
                    break;
                // obj must be a Boolean; it becomes startFaceAuth's isCodeSign.
                case 9:
                    activity.startFaceAuth((Boolean) msg.obj);
                    break;
                case 22://失败：直接退出
                    activity.qrToken = "";
                    // The default text covers messages sent with an empty or null string, because
                    // sendMessage leaves obj null for those.
                    String err = msg.obj == null ? "操作失败" : msg.obj.toString();
                    LogUtils.logInfo("========msg.what======:" + msg.what + " msg:" + err);
                    YxdSDKManager.getInstance().callError(err);
                    activity.finish();
                    break;
                case 33:
                    YxdSDKManager.getInstance().callError("扫码签章取消");
                    activity.finish();
                    break;
                // Codes 44 and 55 report the error through callError but leave the screen open.
                case 44:
                    String errMsg = msg.obj.toString();
                    YxdSDKManager.getInstance().callError(errMsg);
                    break;
                case 55:
                    errMsg = msg.obj.toString();
                    YxdSDKManager.getInstance().callError(errMsg);
                    break;
                // Decodes the PC order, whose sign_data is Base64 JSON. If operate is cancel, the
                // flow ends as a cancellation. Otherwise digestData is signed with DataCache's
                // key, using hashType mapped as sha1 to 2, sha256 to 3 and sm3 to 4; any other
                // name leaves 0. The signature goes to submitScanSign. The wait dialog stays up,
                // so polling continues until it is dismissed or the activity finishes.
                case 1001: {//返回订单签名数据，进行验证签名
                    LogUtils.logInfo("===============================1001============================");
                    String data = msg.getData().getString("data");
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        String sign_data = jsonObject.getString("sign_data");
                        JSONObject sign_dataJO = new JSONObject(Base64Utils.decodeUtf8(sign_data));
                        String operate = sign_dataJO.getString("operate");
                        if (operate.equals("cancel")) {
                            activity.notifyCode(CommonUtil.ACT_33);
                            return;
                        }
                        String digestData = sign_dataJO.getString("digestData");
                        int hashAlg = 0;
                        String sign_algorithm = sign_dataJO.getString("hashType");
                        switch (sign_algorithm) {
                            case "sha1":
                                hashAlg = 2;
                                break;
                            case "sm3":
                                hashAlg = 4;
                                break;
                            case "sha256":
                                hashAlg = 3;
                                break;
                        }
                        String pt = DataCache.getKey();
                        app.sign.SignUtils.signAsync(activity, digestData, pt, hashAlg, new app.sign.SignUtils.SignResultCallback() {

                            @Override
                            public void onResult(String result) {
                                activity.submitScanSign(result);
                            }

                            @Override
                            public void onSignError(String errorMsg) {
                                activity.sendMessage(CommonUtil.ACT_22, "验证签名失败:" + errorMsg);
                            }
                        });

                    } catch (JSONException e) {
                        e.printStackTrace();
                        activity.sendMessage(CommonUtil.ACT_22, "1001 JSONException:" + e.getMessage());
                    }
                }
                break;
                // Dismisses the wait dialog, which also stops polling, and requires signCertInfo.
                // It signs data with DataCache's cert key using hash type 3 when algorithm is RSA
                // and 4 for any other value, including an empty one. The resulting signature is
                // only logged.
                case 1002: {//获取待签名值
                    LogUtils.logInfo("===============================1002============================");
                    if (activity.pollingDialog != null && activity.pollingDialog.isShowing()) {
                        activity.pollingDialog.dismiss();//关闭二维码展示框
                    }
                    if (YxdSdkMobileSSLData.signCertInfo == null) {
                        ToastTool.showToast(activity, "SDKMobileSSLData.signCertInfo null");
                        return;
                    }
                    String digestData = msg.getData().getString("data");
                    int signHashType = 4;
                    if (!StringUtil.isEmpty(activity.algorithm) && activity.algorithm.equals("RSA")) {
                        signHashType = 3;
                    }
                    LogUtils.logInfo("==========algorithm:" + activity.algorithm + " data:" + digestData + " mobileHash:" + signHashType);
                    String key = DataCache.getCertKey();
                    app.sign.SignUtils.signAsync(activity, digestData, key, signHashType, new app.sign.SignUtils.SignResultCallback() {

                        @Override
                        public void onResult(String result) {
                            LogUtils.logInfo("============验证成功：开始提交签名值===========");
                        }

                        @Override
                        public void onSignError(String errorMsg) {
                            activity.sendMessage(CommonUtil.ACT_22, "验证签名失败:" + errorMsg);
                        }
                    });
                }
                break;
            }
        }
    }
}
