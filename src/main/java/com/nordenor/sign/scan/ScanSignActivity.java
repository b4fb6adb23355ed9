/*
 * Lets a logged-in user pick a personal or organisation seal, unlock its certificate with a
 * signing password and sign data for a session opened by scanning a QR code. On create it asks the
 * server whether an organisation seal exists and loads one seal per type into the list. A tap
 * fetches that seal's certificate and PFX password, and the password dialog then checks the
 * signing password with the server. The scanSignType extra picks between two protocols: type 1
 * exchanges messages through the callingInterface relay keyed by the changeKey uuid, and type 2
 * calls the URL held in changeKey with numbered operations. In both, a wait dialog and a 5-second
 * runnable poll until a digest arrives, the handler signs it with PfxSign and the signature is
 * posted back. Fields such as chooseBean, certdata, pfxPassword and waitDialog are set by earlier
 * steps and read by later ones, so the steps must run in this order.
 */
package com.nordenor.sign.scan;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dravetec.aztpfxsign.PfxSign;
import com.nordenor.sign.R;
import com.nordenor.sign.activity.bean.SealBean;
import com.nordenor.sign.activity.contract.new_sign.ContractSealListActivity;
import com.nordenor.sign.activity.setting.ChangeSignPasswordActivity;
import com.nordenor.sign.adapt.SealListAdapt;
import com.nordenor.sign.base.BaseActivity;
import com.nordenor.sign.base.BaseDataURL;
import com.nordenor.sign.data.BackDate;
import com.nordenor.sign.data.ContractBackData;
import com.fenmevo.sdk.bean.LoginSuccessInfo;
import com.nordenor.sign.tool.HttpSender;
import com.nordenor.sign.tool.OnHttpResListener;
import com.nordenor.sign.tool.SSLRequestTools;
import azt.com.tools.ToastTool;
import com.nordenor.sign.tool.YqtSharedPreferencesTools;
import com.nordenor.sign.tool.gsonUtil;
import com.nordenor.sign.view.PayPsdInputView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.ebookdroid.pdfdroid.analysis.AES;
import org.ebookdroid.pdfdroid.analysis.Xmlread;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * 扫码签章
 */
public class ScanSignActivity extends BaseActivity {
    /**
     * Shows sealBeans; the click handler maps a row position to a seal type, so the row order must
     * match the order in which the seals were added.
     */
    private ListView infoLv;
    /**
     * Recreated by each yqtStampSeal call; can only be closed by its OK button or by completing
     * the password.
     */
    AlertDialog signpwdialog;

    /**
     * Seal chosen by the last tap; its name, type and image go into the sealData relay message or
     * the mobile.seal request.
     */
    private SealBean chooseBean;
    /**
     * PFX password returned by getLocalCert; the handler passes it with certdata to PfxSign in
     * both signing branches.
     */
    private String pfxPassword;

    /**
     * Seals shown in the list. When an organisation seal exists it is added first and the personal
     * seal second, because the organisation lookup chains into the personal one.
     */
    List<SealBean> sealBeans;
    /**
     * Login data from preferences; getHaveSignPwd() equal to "1" lets the password dialog open at
     * once. getAuthInfo replaces it with fresh data from the server.
     */
    private LoginSuccessInfo loginSuccessInfo;
    /**
     * Base64 certificate from getLocalCert; it is decoded before signing and is also sent
     * unchanged as certData in the sealData message.
     */
    private String certdata;

    /**
     * 1 selects the relay protocol and 2 the direct-URL protocol; any other value leaves the
     * password check and the wait dialog with no follow-up call.
     */
    private int scanSignType;
    /**
     * QR code content taken from the intent. Type 1 sends it as the relay uuid; type 2 needs a URL
     * with a query string holding appId and file.
     */
    private String changeKey;
    /**
     * Parsed again from changeKey on every scanICloud call, so they always match the current key.
     */
    private String baseUrl, appid, fileid;

    /**
     * Certificate types from localOrgSealCheck, sent as signMode when the personal (userCertType)
     * or organisation (orgCertType) seal or certificate is requested.
     */
    private String userCertType;
    private String orgCertType;

    /**
     * Created by getUpdateHash. While it shows, the polling runnable keeps rescheduling itself, so
     * dismissing it is what ends the polling.
     */
    private AlertDialog waitDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView runs before initData because the network callbacks started by initData set the
        // list adapter and need infoLv to exist.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.assistant_list_seal_activity);
        initView();
        initData();
    }

    /**
     * Reads the stored login JSON and the intent extras, then starts the seal lookup chain.
     */
    private void initData() {
        String logininfo = YqtSharedPreferencesTools.getsaveLogininfo(this);
        loginSuccessInfo = gsonUtil.getInstance().json2Bean(logininfo, LoginSuccessInfo.class);
        changeKey = getIntent().getStringExtra("changeKey");
        // Falls back to the relay protocol (1) when the extra is missing.
        scanSignType = getIntent().getIntExtra("scanSignType", 1);
        // Must be created before localOrgSealCheck, whose callbacks add to it.
        sealBeans = new ArrayList<>();
        localOrgSealCheck();
    }

    private void initView() {
        initTitleIcon("选择电子印章", R.drawable.yqt_back_arrow, 0);
        initTitleText("", "");
        infoLv = findBaseViewById(R.id.assistant_lv_seal);
        infoLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped seal is kept so that later requests can read its data, whatever type
                // is requested below.
                chooseBean = sealBeans.get(position);
                // With two rows, row 0 is the organisation seal ("1", orgCertType) and row 1 the
                // personal seal ("2", userCertType). For example, a tap on row 1 of [org,
                // personal] calls getLocalCertInfo("2", userCertType).
                if (sealBeans.size() > 1) {
                    if (position == 0) {
                        getLocalCertInfo("1", orgCertType);
                    } else if (position == 1) {
                        getLocalCertInfo("2", userCertType);
                    }
                } else {
                    // With a single row, position 0 is always requested as a personal seal of type
                    // "2".
                    if (position == 0) {
                        getLocalCertInfo("2", userCertType);
                    }
                }
            }
        });
    }

    //签章密码输入框
    PayPsdInputView passwordView;

    /**
     * Shows the signing-password dialog; the password is checked only through the completion
     * listener below, never by the OK button.
     */
    private void yqtStampSeal() {
        signpwdialog = new AlertDialog.Builder(this).create();
        signpwdialog.setView(new EditText(this));
        signpwdialog.show();
        // Back cannot close the dialog, so the user has to use OK or finish typing the password.
        signpwdialog.setCancelable(false);
        // Called after show() so that this layout replaces the content the builder made; the
        // password view is then looked up in the new layout.
        signpwdialog.getWindow().setContentView(R.layout.viewer_check_password_dialog);
        passwordView = signpwdialog.getWindow().findViewById(R.id.viewer_password_view);
        // OK only closes the dialog and sends nothing, which drops this signing attempt until a
        // seal is tapped again.
        signpwdialog.getWindow().findViewById(R.id.dialog_pw_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signpwdialog.dismiss();
            }
        });
        // Fires once the full password is typed: the dialog closes and the password goes to the
        // server check.
        passwordView.getCompletePassword(new PayPsdInputView.onCompleteListener() {
            @Override
            public void onComplete(String password) {
                signpwdialog.dismiss();
                checkSealPassword(password);
            }
        });
        // Focus and the keyboard are requested 300 ms after show(), once the dialog is on screen;
        // the task runs once and then cancels its timer so the timer thread ends.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                passwordView.post(() -> showKeyboard(passwordView)); // views are touched on the main thread only
                timer.cancel();
            }
        }, 300);
    }

    /**
     * Makes the view focusable, focuses it and asks the input method manager to show the keyboard;
     * a null view is ignored.
     */
    public void showKeyboard(PayPsdInputView v) {
        if (v != null) {
            v.setFocusable(true);
            v.setFocusableInTouchMode(true);
            v.requestFocus();
            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(v, 0);
        }
    }

    /**
     * 验证签章密码
     */
    public void checkSealPassword(String password) {
        // The request carries the token and password passed through AES.jiami and the method
        // checkSignPwd. The whole JSON is then base64 encoded by Xmlread before it is posted.
        JSONObject json = new JSONObject();
        JSONObject reqJson = new JSONObject();
        try {
            String token = YqtSharedPreferencesTools.getToken(this);
            String userId = YqtSharedPreferencesTools.getUserId(this);
            json.put("token", AES.jiami(token));
            json.put("method", "checkSignPwd");
            json.put("userId", userId);
            reqJson.put("signPwd", AES.jiami(password));
            json.put("req", reqJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpSender http = new HttpSender("https://api.sign-service.example/Mobile/callingInterface", "PDF界面", Xmlread.getFromBASE64ByteEncode(json.toString()), this, new OnHttpResListener() {
            @Override
            public void onSuccess(String result) {
                BackDate date = gsonUtil.getInstance().json2Bean(result, BackDate.class);
                String msg = date.getMsg();
                String status = date.getStatus();
                // "0000" means the password is correct, and the next step depends on the protocol:
                // type 1 sends the seal data to the relay and type 2 starts the session with
                // operation 1. "9999" sends the user to log in again, and any other status shows
                // the server message.
                if (status.equals("0000")) {
                    if (scanSignType == 1) {
                        saveScanQRCodeToken();
                    } else if (scanSignType == 2) {
                        scanICloud(1, "");
                    }
                } else if (status.equals("9999")) {
                    getrelogin(ScanSignActivity.this);
                } else {
                    ToastTool.showToast(ScanSignActivity.this, msg);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished(String name) {

            }
        });
        http.send(HttpSender.HttpMode.Post);
    }

    /**
     * 扫码签章接口调用
     *
     * @param type    操作类型
     * @param summary 签名数据
     */
    private void scanICloud(int type, String summary) {
        // baseUrl is everything before '?'. Adding '&' lets the last parameter end at an '&' as
        // well. For "h/s?appId=A1&file=F9" this gives baseUrl "h/s", appid "A1" and fileid "F9".
        // changeKey must contain '?', "appId=" and "file=", or the substrings throw.
        baseUrl = changeKey.substring(0, changeKey.indexOf("?"));
        String url = changeKey + "&";
        appid = url.substring(url.indexOf("appId=") + "appId=".length(), url.indexOf("&",url.indexOf("appId=")));
        fileid = url.substring(url.indexOf("file=") + "file=".length(), url.indexOf("&", url.indexOf("file=")));

        // The outer object holds charset, method and app_id. biz_content is the inner object
        // turned into a string, not a nested object.
        JSONObject jsonObject = new JSONObject();
        JSONObject content = new JSONObject();
        try {
            jsonObject.put("charset", "UTF-8");
            jsonObject.put("method", "mobile.seal");
            jsonObject.put("app_id", appid);
            content.put("file_id", fileid);
            content.put("seal_data", chooseBean.getSealImg());
            // Operation codes, as onSuccess handles them: 1 starts the session, 2 asks for the
            // data to sign, 3 saves the signature and 0 cancels.
            content.put("type", type);
            // Only operation 3 carries a signature in sign_data; the other operations send an
            // empty string.
            content.put("arithmetic", "HASH256");
            content.put("sign_data", summary);
            jsonObject.put("biz_content", content.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpSender httpSender = new HttpSender(baseUrl, "", jsonObject.toString(), this, new OnHttpResListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    // The reply has a JSON string inside "response", so it is parsed twice. code,
                    // sub_msg and sub_code must all be present, or getString throws and the reply
                    // is only logged.
                    JSONObject signResult = new JSONObject(result);
                    String response = signResult.getString("response");
                    JSONObject responseJson = new JSONObject(response);
                    String code = responseJson.getString("code");
                    String sub_msg = responseJson.getString("sub_msg");
                    String sub_code = responseJson.getString("sub_code");
                    if (code.equals("0")) {
                        if (type == 1)//1.初始化
                        {
                            // A started session shows the wait dialog and starts polling with
                            // operation 2.
                            getUpdateHash();
                        } else if (type == 0)//0.取消
                        {
                            // A cancel finishes the activity only while the wait dialog still
                            // shows.
                            if (waitDialog.isShowing()) {
                                waitDialog.dismiss();
                                finish();
                            }

                        } else if (type == 3)//3.保存
                        {
                            // A saved signature ends the flow: the activity closes after the
                            // success toast.
                            ToastTool.showToast(ScanSignActivity.this, "签章成功");
                            finish();
                        } else if (type == 2)//2.交给应用方签名，返回待签数据
                        {
                            // The base64 digest goes to the handler as message 1002, where it is
                            // signed and sent back with operation 3.
                            String summary = responseJson.getString("summary");
                            Message message = new Message();
                            message.what = 1002;
                            Bundle bundle = new Bundle();
                            bundle.putString("data", summary);
                            message.setData(bundle);
                            handler.sendMessage(message);
                        }
                    } else {
                        // Failures of operation 2, which repeats every 5 seconds, show no toast.
                        // Only sub_code "100" is acted on: it closes the wait dialog and the
                        // activity and tells the user to scan again.
                        if (type != 2)//签名操作，单独处理
                        {
                            ToastTool.showToast(ScanSignActivity.this, sub_msg);
                        } else {
                            if (sub_code.equals("100")) {
                                if (waitDialog.isShowing()) {
                                    waitDialog.dismiss();
                                    finish();
                                }
                                ToastTool.showToast(ScanSignActivity.this, "印章已失效请重新扫码");
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                // Network errors follow the same rule: the repeating operation 2 stays silent and
                // the other operations toast the error text.
                if (type != 2)//签名操作，单独处理
                    ToastTool.showToast(ScanSignActivity.this, throwable.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished(String name) {

            }
        }, true);
        httpSender.send(HttpSender.HttpMode.Multi);
    }

    /**
     * Handles both kinds of signing: 1001 for a relay reply and 1002 for a digest from the direct
     * URL. It also runs the polling runnable through postDelayed.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The relay data is JSON whose sign_data is base64 of a second JSON with "operate"
                // and "digestData". "cancel" ends the session; any other value has its digest
                // signed with the PFX certificate and password.
                case 1001://二维码扫码回复数据签名
                    // Dismissing the wait dialog also ends the poll loop, because the runnable
                    // reschedules only while the dialog shows.
                    waitDialog.dismiss();
                    Bundle data = msg.getData();
                    String scanData = data.getString("data");
                    try {
                        JSONObject jsonObject = new JSONObject(scanData);
                        String signData = jsonObject.getString("sign_data");
                        JSONObject signDataJson = new JSONObject(Xmlread.getFromBASE64StringUtf(signData));
                        String operate = signDataJson.getString("operate");
                        if (operate.equals("cancel")) {
                            ToastTool.showToast(ScanSignActivity.this, "扫码签章取消");
                            finish();
                        } else {
                            byte[] digestData = Xmlread.getFromBASE64Byte(signDataJson.getString("digestData"));
                            byte[] sign = PfxSign.getSign(digestData, Xmlread.getFromBASE64Byte(certdata), pfxPassword, 1);
                            // A null signature means signing failed; only a toast is shown, and
                            // with the wait dialog gone no further poll happens.
                            if (sign == null) {
                                ToastTool.showToast(ScanSignActivity.this, "数据签名失败");
                            } else {
                                // The signature is base64 encoded and posted to the relay as the
                                // "sign" message.
                                saveSignQRCodeToken(Xmlread.getFromBASE64StringEncode(sign));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 1002://电子哈希回调
                    // The same signing steps as 1001, but the digest arrives directly as base64
                    // and the result is saved with operation 3.
                    waitDialog.dismiss();
                    Bundle data2 = msg.getData();
                    byte[] digestData = Xmlread.getFromBASE64Byte(data2.getString("data"));
                    byte[] sign = PfxSign.getSign(digestData, Xmlread.getFromBASE64Byte(certdata), pfxPassword, 1);
                    if (sign == null) {
                        ToastTool.showToast(ScanSignActivity.this, "数据签名失败");
                    } else {
                        scanICloud(3, Xmlread.getFromBASE64StringEncode(sign));
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 获取个人信息
     */
    public void getAuthInfo() {
        // Fetches the user's current state from the server; getLocalCertInfo calls it only when
        // the cached login says no signing password is set.
        JSONObject json = new JSONObject();
        try {
            String token = YqtSharedPreferencesTools.getToken(this);
            String userId = YqtSharedPreferencesTools.getUserId(this);
            json.put("token", AES.jiami(token));
            json.put("method", "getUserAuditState");
            json.put("userId", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpSender http = new HttpSender("https://api.sign-service.example/Mobile/callingInterface", "我的界面", Xmlread.getFromBASE64ByteEncode(json.toString()), this, new OnHttpResListener() {
            @Override
            public void onSuccess(String result) {
                BackDate date = gsonUtil.getInstance().json2Bean(result, BackDate.class);
                String msg = date.getMsg();
                String status = date.getStatus();
                String backData = String.valueOf(date.getData());
                if (status.equals("0000")) {
                    // The fresh data replaces the stored login info, so a password set after the
                    // cached login is picked up from now on.
                    YqtSharedPreferencesTools.saveLogininfo(ScanSignActivity.this, backData);
                    loginSuccessInfo = gsonUtil.getInstance().json2Bean(backData, LoginSuccessInfo.class);
                    // With a password set the dialog opens; without one the user is sent to
                    // ChangeSignPasswordActivity and has to tap a seal again after returning.
                    if (loginSuccessInfo.getHaveSignPwd().equals("1")) {
                        yqtStampSeal();
                    } else {
                        ToastTool.showToast(ScanSignActivity.this, "请先设置签章密码再进行签章");
                        Intent intent = new Intent();
                        intent.setClass(ScanSignActivity.this, ChangeSignPasswordActivity.class);
                        startActivity(intent);
                    }
                } else if (status.equals("9999")) {
                    getrelogin(ScanSignActivity.this);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished(String name) {

            }
        });
        http.send(HttpSender.HttpMode.Post);
    }

    /**
     * 扫码签--发送PDF本地印章
     */
    private void saveScanQRCodeToken() {
        // Sends the chosen seal and its certificate to the relay under the changeKey uuid. It
        // writes with receiverid "mobile", and the poll reads with receiverid "pc".
        JSONObject json = new JSONObject();
        JSONObject reqJson = new JSONObject();
        JSONObject arrayJson = new JSONObject();
        try {
            json.put("method", "saveScanQRSignData");
            reqJson.put("uuid", changeKey);
            reqJson.put("receiverid", "mobile");
            arrayJson.put("operate", "sealData");
            arrayJson.put("userId", loginSuccessInfo.getUserId());
            arrayJson.put("version", "1.0");
            arrayJson.put("sealId", "");
            arrayJson.put("sealName", chooseBean.getSealName());
            arrayJson.put("sealDataType", "0");
            arrayJson.put("sealType", chooseBean.getSealType());
            arrayJson.put("sealImg", chooseBean.getSealImg());
            arrayJson.put("certData", certdata);
            arrayJson.put("algorithm", "RSA");
            arrayJson.put("hashType", "sha256");
            // The inner seal message is base64 encoded into sign_data, and the outer JSON is
            // base64 encoded again before posting. Unlike the password check, this request carries
            // no token.
            reqJson.put("sign_data", Xmlread.getFromBASE64ByteEncode(arrayJson.toString()));
            json.put("req", reqJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpSender http = new HttpSender("https://api.sign-service.example/Mobile/callingInterface", "", Xmlread.getFromBASE64ByteEncode(json.toString()), this, new OnHttpResListener() {
            @Override
            public void onSuccess(String result) {
                BackDate date = gsonUtil.getInstance().json2Bean(result, BackDate.class);
                String msg = date.getMsg();
                String status = date.getStatus();
                String backData = String.valueOf(date.getData());
                if (status.equals("0000")) {
                    // Once the seal data is stored, the wait dialog opens and the relay is polled
                    // for the reply.
                    getUpdateHash();
                } else if (status.equals("9999")) {
                    getrelogin(ScanSignActivity.this);
                } else {
                    ToastTool.showToast(ScanSignActivity.this, msg);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished(String name) {

            }
        });
        http.send(HttpSender.HttpMode.Post);
    }

    /**
     * 扫码签--PDF获取签名成功
     */
    private void saveSignQRCodeToken(String signData) {
        // Posts the signature to the relay as operate "sign". The signature sits in a {"p7Data":
        // ...} object, which is turned into a string under signData.
        JSONObject json = new JSONObject();
        JSONObject reqJson = new JSONObject();
        JSONObject arrayJson = new JSONObject();
        JSONObject p7DataJson = new JSONObject();
        try {
            json.put("method", "saveScanQRSignData");
            reqJson.put("uuid", changeKey);
            reqJson.put("receiverid", "mobile");
            arrayJson.put("operate", "sign");
            arrayJson.put("userId", loginSuccessInfo.getUserId());
            arrayJson.put("version", "1.0");
            p7DataJson.put("p7Data", signData);
            arrayJson.put("signData", p7DataJson.toString());
            arrayJson.put("algorithm", "RSA");
            reqJson.put("sign_data", Xmlread.getFromBASE64ByteEncode(arrayJson.toString()));
            json.put("req", reqJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpSender http = new HttpSender("https://api.sign-service.example/Mobile/callingInterface", "", Xmlread.getFromBASE64ByteEncode(json.toString()), this, new OnHttpResListener() {
            @Override
            public void onSuccess(String result) {
                BackDate date = gsonUtil.getInstance().json2Bean(result, BackDate.class);
                String msg = date.getMsg();
                String status = date.getStatus();
                String backData = String.valueOf(date.getData());
                if (status.equals("0000")) {
                    // A stored signature completes the relay flow and closes the activity.
                    ToastTool.showToast(ScanSignActivity.this, "扫码签成功");
                    finish();
                } else if (status.equals("9999")) {
                    getrelogin(ScanSignActivity.this);
                } else {
                    ToastTool.showToast(ScanSignActivity.this, msg);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished(String name) {

            }
        });
        http.send(HttpSender.HttpMode.Post);
    }

    /**
     * 扫码签（回传通知服务器不签名接口）
     */
    private void saveCancelQRCodeToken() {
        // Tells the relay that the user cancelled; only operate "cancel" is sent, with no user or
        // seal data. The wait dialog's cancel button calls it for type 1.
        JSONObject json = new JSONObject();
        JSONObject reqJson = new JSONObject();
        JSONObject arrayJson = new JSONObject();
        try {
            json.put("method", "saveScanQRSignData");
            reqJson.put("uuid", changeKey);
            reqJson.put("receiverid", "mobile");
            arrayJson.put("operate", "cancel");
            reqJson.put("sign_data", Xmlread.getFromBASE64ByteEncode(arrayJson.toString()));
            json.put("req", reqJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpSender http = new HttpSender("https://api.sign-service.example/Mobile/callingInterface", "", Xmlread.getFromBASE64ByteEncode(json.toString()), this, new OnHttpResListener() {
            @Override
            public void onSuccess(String result) {
                BackDate date = gsonUtil.getInstance().json2Bean(result, BackDate.class);
                String msg = date.getMsg();
                String status = date.getStatus();
                String backData = String.valueOf(date.getData());
                // On success the wait dialog is closed, which also stops the polling, and the
                // activity finishes. On failure the dialog and polling stay as they are.
                if (status.equals("0000")) {
                    if (waitDialog.isShowing()) {
                        waitDialog.dismiss();
                    }
                    finish();
                } else if (status.equals("9999")) {
                    getrelogin(ScanSignActivity.this);
                } else {
                    ToastTool.showToast(ScanSignActivity.this, msg);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished(String name) {

            }
        }, false);
        http.send(HttpSender.HttpMode.Post);
    }

    public void getUpdateHash() {
        // Each call builds a new non-cancelable wait dialog, replaces the field and schedules a
        // new poll.
        waitDialog = new AlertDialog.Builder(this).create();
        waitDialog.show();
        waitDialog.setCancelable(false);
        waitDialog.getWindow().setContentView(R.layout.success_mobile_sign_dialog);
        // The cancel button does not close the dialog itself. It asks the server to cancel, and
        // that reply closes the dialog and the activity.
        waitDialog.getWindow().findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (scanSignType == 1) {
                    saveCancelQRCodeToken();
                } else if (scanSignType == 2) {
                    scanICloud(0, "");
                }
            }
        });
        // The first poll runs 5 seconds after the dialog appears.
        handler.postDelayed(runnable, 5000);
    }

    // 等待框显示期间每5秒轮询一次签名数据
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Once the dialog is dismissed, run() returns without rescheduling, which ends the
            // loop.
            if (waitDialog.isShowing()) {
                if (scanSignType == 1) {
                    JSONObject json = new JSONObject();
                    JSONObject reqJson = new JSONObject();
                    try {
                        json.put("method", "getScanQRSignData");
                        reqJson.put("uuid", changeKey);
                        reqJson.put("receiverid", "pc");
                        json.put("req", reqJson);
                        // Called with false before each background poll request.
                        SSLRequestTools.setWaitShow(false);
                        // The poll body is plain JSON, unlike the other relay calls, and the reply
                        // is base64 decoded before parsing. Only status "0000" is passed on as
                        // message 1001; other statuses are ignored, and the next tick tries again.
                        SSLRequestTools.getSSLRequest(ScanSignActivity.this, "https://api.sign-service.example/Mobile/callingInterface", json.toString(), new SSLRequestTools.GetSSLRequestInterface() {
                            @Override
                            public void getResult(boolean result, String data) {
                                if (result) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(Xmlread.getFromBASE64StringUtf(data));
                                        String status = jsonObject.getString("status");
                                        if (status.equals("0000")) {
                                            Message message = new Message();
                                            message.what = 1001;
                                            Bundle bundle = new Bundle();
                                            bundle.putString("data", jsonObject.getString("data"));
                                            message.setData(bundle);
                                            handler.sendMessage(message);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    // A failed request shows the returned text as a toast, and
                                    // polling goes on.
                                    ToastTool.showToast(ScanSignActivity.this, data);
                                }
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (scanSignType == 2) {
                    // With the direct URL, each tick asks for the data to sign with operation 2.
                    scanICloud(2, "");
                }
                // Reschedules every 5 seconds while the dialog shows, whether or not the previous
                // reply has arrived.
                handler.postDelayed(this, 5000);
            }
        }
    };

    private void localOrgSealCheck() {
        // Uses the fully qualified AES class from the tool package, not the imported one; the JSON
        // is base64 encoded before sending.
        JSONObject json = new JSONObject();
        try {
            String token = YqtSharedPreferencesTools.getToken(this);
            String userId = YqtSharedPreferencesTools.getUserId(this);
            json.put("token", com.nordenor.sign.tool.AES.jiami(token));
            json.put("userId", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpSender http = new HttpSender(BaseDataURL.getContractURL("localOrgSealCheck"), "", Xmlread.getFromBASE64ByteEncode(json.toString()), this, new OnHttpResListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    ContractBackData date = gsonUtil.getInstance().json2Bean(result, ContractBackData.class);
                    String msg = date.getMessage();
                    String status = date.getCode();
                    // Code "0" stores both certificate types for later requests. If orgSeal is
                    // true the organisation seal is loaded first, and that lookup chains to the
                    // personal seal; otherwise only the personal seal is loaded.
                    if (status.equals("0")) {
                        String backData = date.getData().toString();
                        JSONObject backObj = new JSONObject(backData);
                        boolean orgSeal = backObj.getBoolean("orgSeal");
                        userCertType = backObj.getString("userCertType");
                        orgCertType = backObj.getString("orgCertType");
                        if (orgSeal) {
                            getLocalSealInfo("1", orgCertType);
                        } else {
                            getLocalSealInfo("2", userCertType);
                        }
                    } else if (status.equals("9999")) {
                        getrelogin(ScanSignActivity.this);
                    } else {
                        ToastTool.showToast(ScanSignActivity.this, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse failure shows the exception text as a toast.
                    ToastTool.showToast(ScanSignActivity.this, "onError-->" + e.toString());
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished(String name) {

            }
        });
        http.send(HttpSender.HttpMode.Update);
    }

    /**
     * The orgCertType parameter hides the field of the same name and carries whatever type the
     * caller passes; it is sent as signMode.
     */
    public void getLocalSealInfo(String sealType, String orgCertType) {
        JSONObject json = new JSONObject();
        try {
            String token = YqtSharedPreferencesTools.getToken(this);
            String userId = YqtSharedPreferencesTools.getUserId(this);
            json.put("token", com.nordenor.sign.tool.AES.jiami(token));
            json.put("userId", userId);
            json.put("signMode", orgCertType);
            json.put("sealType", sealType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpSender http = new HttpSender(BaseDataURL.getContractURL("getLocalSeal"), "PDF界面本地印模获取", Xmlread.getFromBASE64ByteEncode(json.toString()), this, new OnHttpResListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.getString("code");
                    String message = jsonObject.getString("message");
                    if (code.equals("0")) {
                        Gson gson = new Gson();
                        // TypeToken keeps the generic list type so that Gson builds SealBean
                        // items.
                        List<SealBean> list = gson.fromJson(jsonObject.getString("data"), new TypeToken<List<SealBean>>() {
                        }.getType());
                        // More than one seal opens a chooser with request code 0, and the pick
                        // arrives in onActivityResult.
                        if (list.size() > 1) {
                            Intent intent = new Intent();
                            intent.setClass(ScanSignActivity.this, ContractSealListActivity.class);
                            intent.putExtra("sealBeans", (Serializable) list);
                            startActivityForResult(intent, 0);
                        } else if (list.size() == 0) {
                            ToastTool.showToast(ScanSignActivity.this, message);
                            infoLv.setAdapter(new SealListAdapt(ScanSignActivity.this, sealBeans));
                        } else {
                            // Exactly one seal is added. An organisation seal then chains to the
                            // personal lookup, so the adapter is set once, after both seals are
                            // in. For example, org 1 and personal 1 give [org, personal].
                            sealBeans.add(list.get(0));
                            if (sealType.equals("1")) {
                                getLocalSealInfo("2", userCertType);
                            } else {
                                infoLv.setAdapter(new SealListAdapt(ScanSignActivity.this, sealBeans));
                            }
                        }
                    } else if (code.equals("9999")) {
                        getrelogin(ScanSignActivity.this);
                    } else {
                        ToastTool.showToast(ScanSignActivity.this, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastTool.showToast(ScanSignActivity.this, "onError-->" + e.toString());
                }

            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished(String name) {

            }
        });
        http.send(HttpSender.HttpMode.Update);
    }

    /**
     * Fetches the certificate and PFX password for the tapped seal and keeps them in fields for
     * the handler.
     */
    public void getLocalCertInfo(String sealType, String orgCertType) {
        JSONObject json = new JSONObject();
        try {
            String token = YqtSharedPreferencesTools.getToken(this);
            String userId = YqtSharedPreferencesTools.getUserId(this);
            json.put("token", com.nordenor.sign.tool.AES.jiami(token));
            json.put("userId", userId);
            json.put("signMode", orgCertType);
            json.put("sealType", sealType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpSender http = new HttpSender(BaseDataURL.getContractURL("getLocalCert"), "PDF界面本地证书获取", Xmlread.getFromBASE64ByteEncode(json.toString()), this, new OnHttpResListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.getString("code");
                    String message = jsonObject.getString("message");
                    String data = jsonObject.getString("data");
                    if (code.equals("0")) {
                        JSONObject certInfo = new JSONObject(data);
                        certdata = certInfo.getString("certData");
                        pfxPassword = certInfo.getString("signPass");
                        // Both an empty password and a missing certificate end with a toast, and
                        // no password dialog opens.
                        if (pfxPassword != null && !pfxPassword.equals("")) {
                            if (certdata != null) {
                                // The cached login decides: with a password set the dialog opens
                                // at once; otherwise getAuthInfo checks the server first.
                                if (loginSuccessInfo.getHaveSignPwd().equals("1")) {
                                    yqtStampSeal();
                                } else {
                                    getAuthInfo();
                                }
                            } else {
                                ToastTool.showToast(ScanSignActivity.this, "证书获取异常");
                            }
                        } else {
                            ToastTool.showToast(ScanSignActivity.this, "证书获取异常");
                        }
                    } else if (code.equals("9999")) {
                        getrelogin(ScanSignActivity.this);
                    } else {
                        ToastTool.showToast(ScanSignActivity.this, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastTool.showToast(ScanSignActivity.this, "onError-->" + e.toString());
                }

            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished(String name) {

            }
        });
        http.send(HttpSender.HttpMode.Update);
    }

    /** The seal picked in ContractSealListActivity takes the place of a single listed seal. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 0 with result code 7 and non-null data is handled. A picked organisation
        // seal ("1") then loads the personal seal, as the single-seal branch does. For example,
        // picking one of 3 organisation seals gives [picked, personal].
        if (requestCode == 0 && resultCode == 7 && data != null) {
            SealBean chosen = (SealBean) data.getSerializableExtra("SealBean");
            sealBeans.add(chosen);
            if ("1".equals(chosen.getSealType())) {
                getLocalSealInfo("2", userCertType);
            } else {
                infoLv.setAdapter(new SealListAdapt(ScanSignActivity.this, sealBeans));
            }
        }
    }
}
