/*
 * Reads a scanned code string from the launching intent and works out which of several formats it
 * is. Depending on the format, it shows a web-login confirm button, hands off to ScanSignActivity,
 * asks to revoke a signature, or lays out the decoded text. onCreate loads the saved login info
 * first, then binds views in initView, then branches in initData, so the user-type check and every
 * view write find their targets ready. Decoding failures fall back to showing the raw string or a
 * failure message in the generic layout. The scan-login call and the signature-revocation call
 * post to the same endpoint and both react to status codes "0000" and "9999".
 */
package com.nordenor.sign.scan;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.nordenor.sign.R;
import com.nordenor.sign.base.BaseActivity;
import com.nordenor.sign.base.BaseData;
import com.nordenor.sign.data.BackDate;
import com.fenmevo.sdk.bean.LoginSuccessInfo;
import com.nordenor.sign.scan.decryption.AES;
import com.nordenor.sign.tool.BaseTool;
import com.nordenor.sign.tool.BtnClikTimeUtil;
import com.nordenor.sign.tool.HttpSender;
import com.nordenor.sign.tool.OnHttpResListener;
import azt.com.tools.ToastTool;
import com.nordenor.sign.tool.YqtSharedPreferencesTools;
import com.nordenor.sign.tool.gsonUtil;
import com.nordenor.sign.view.WaitingDialog;

import org.ebookdroid.pdfdroid.analysis.Xmlread;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

// 扫描二维码登录
public class LoginScanActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout back;// 返回按钮
    private TextView cancelTv;// 取消按钮
    private Button scanLogin;// 网页登陆
    private Dialog loadDialog;
    /**
     * Raw scanned text from the intent. paresAzt and the Segment branch overwrite it with stripped
     * or decoded content, and toScanLogin later reads the uuid out of it.
     */
    private String result;
    /**
     * Bound to the same view id as infoLin, so both fields point at one layout.
     */
    private LinearLayout result_lin;
    private LinearLayout login_lin;// 登录布局
    private TextView scan_result;
    private TextView cuText;
    private TextView NotSegmentcuText;
    private LinearLayout otherLayout;
    private LinearLayout infoLin;
    private LinearLayout pdf417Layout;
    private TextView CreateUnit;
    private TextView NotSegmentCreateUnit;
    private TextView CodeVersion;
    private TextView CodeNumber;
    private TextView Units;
    private TextView PracticeOrTitle;
    private TextView ApprovalDocumentOrIssue;
    private TextView LordSendUnit;
    private TextView TheFileHeader;
    private TextView Classified;
    private TextView ConfidentialityPeriod;
    private TextView UrgencyDegree;
    private TextView DateWritten;
    private TextView ReleaseLevel;
    private TextView ProductionUnit;
    private TextView ProductionDate;
    private TextView CustomFields;
    private TextView infoTv;
    /**
     * Held so the revocation confirm dialog built in toDeleteSign stays reachable after show().
     */
    private AlertView deletAlert;
    /**
     * Parsed in onCreate from the saved login info. initData reads its user type and
     * saveScanQRCodeToken reads its user id.
     */
    private LoginSuccessInfo loginSuccessInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scan_login_activity);
        // Must run before initData, which reads loginSuccessInfo during the softsign branch.
        String loginInfo = YqtSharedPreferencesTools.getsaveLogininfo(this);
        loginSuccessInfo = gsonUtil.getInstance().json2Bean(loginInfo,
                LoginSuccessInfo.class);
        // Views are bound before initData because every branch there writes to them or switches
        // layouts.
        initView();
        initData();
    }

    /**
     * 初始化各项数据，控件
     */
    private void initData() {
        // 接收扫描页传来的二维码信息
        result = getIntent().getExtras().getString("result");
        // Branch order matters: a string containing "QRCodeLogin" wins over every tag check, and
        // the contains-based tags are tested before the exact start/end wrappers. A string
        // matching none of them falls through to plain display.
        if (result.contains("QRCodeLogin")) {
            // 登录方式扫描二维码
            setVisible(0);
        } else if (result.contains("<softsign>")) {
            // 扫码签名
            try {
                // substring(10) skips the length of "<softsign>", which is 10 characters, and the
                // rest goes through AES.jiemi and Xmlread.getFromBASE64String. Any exception here
                // or below, including from a short field list, lands in the catch and shows the
                // raw string.
                String subResult = Xmlread.getFromBASE64String(AES.jiemi(result.substring(10)));
                Log.d(TAG, "subResult length: ---->" + subResult.length());
                if (subResult.contains("<azt>")) {
                    // 该用户类型不支持扫码签章
                    if (loginSuccessInfo.getUserType() == 2) {
                        ToastTool.showToast(this, "该用户类型不支持扫码签功能");
                        finish();
                    } else {
                        // Adding 5 skips past "<azt>" itself, leaving text such as
                        // "SIGN:k1;acct;pwd".
                        subResult = subResult.substring(subResult.indexOf("<azt>") + 5);

                        // 记录用户信息
                        final String[] list = subResult.split(";");
                        BaseData.faceAuthAccount = list[1];
                        BaseData.faceAuthPwd = list[2];
                        // 进入扫码签界面
                        if (subResult.substring(0, 5).equals("SIGN:")) {
                            Intent intent = new Intent();
                            intent.setClass(this, ScanSignActivity.class);
                            intent.putExtra("changeKey", list[0]);
                            // Type 1 marks the key as coming from the softsign format; the
                            // aztQrSign branch passes 2 instead.
                            intent.putExtra("scanSignType", 1);
                            startActivity(intent);
                            finish();
                        } else if (subResult.substring(0, 5).equals("DELE:")) {
                            toDeleteSign(list[0]);
                        } else {
                            // 使用其它软件扫描软签的结果
                            setVisible(1);
                            scan_result.setText(result);
                        }
                    }
                } else {
                    // 使用其它软件扫描软签的结果
                    setVisible(1);
                    scan_result.setText(result);
                }
            } catch (Exception e) {
                // 使用其它软件扫描软签的结果
                setVisible(1);
                scan_result.setText(result);
            }
        } else if (result.contains("<aztQrSign>")) {
            try {
            // substring(11) skips "<aztQrSign>", which is 11 characters long.
            String decoded = Xmlread.getFromBASE64StringUtf(result.substring(11));
            String subResult = decoded;
            // The trailing "&" gives the last key a terminator, so for "...&sealType=3" the slice
            // becomes "sealType=3&" and yields "3".
            subResult = subResult + "&";
            // Each value is cut from just after "key=" up to the next "&" after that key.
            final String cloudAccount = subResult.substring(subResult.indexOf("cloudAccount=") + "cloudAccount=".length(), subResult.indexOf("&", subResult.indexOf("cloudAccount=")));
            final String cloudPassword = subResult.substring(subResult.indexOf("cloudPassword=") + "cloudPassword=".length(), subResult.indexOf("&", subResult.indexOf("cloudPassword=")));
            final String sealType = subResult.substring(subResult.indexOf("sealType=") + "sealType=".length(), subResult.indexOf("&", subResult.indexOf("sealType=")));
            // 记录用户信息
            BaseData.faceAuthAccount = AES.jiemi(cloudAccount);
            BaseData.faceAuthPwd = AES.jiemi(cloudPassword);
            // 进入扫码签界面
            Intent intent = new Intent();
            intent.setClass(this, ScanSignActivity.class);
            // Unlike the softsign branch, this passes the whole decoded query string as the key,
            // not a single field.
            intent.putExtra("changeKey", decoded);
            intent.putExtra("scanSignType", 2);
            startActivity(intent);
            finish();

            } catch (Exception e) {
                // 使用其它软件扫描软签的结果
                setVisible(1);
                scan_result.setText(result);
            }
        } else if (result.startsWith("<Azt>") && result.endsWith("</Azt>")) {
            paresAzt();
        } else if (result.startsWith("<Segment>") && result.endsWith("</Segment>")) {
            // Removes every occurrence of both tags, then setSegment lays out the '^'-separated
            // fields.
            result = result.replace("<Segment>", "").replace("</Segment>", "");
            setSegment(result);
        } else {
            setVisible(1);
            scan_result.setText(result);
        }
        // Created last, even after branches that called finish(). toScanLogin shows it, and that
        // method is reachable only by a click after onCreate returns.
        loadDialog = new Dialog(this, R.style.loading_dialog);
        //加载动画设置
        WaitingDialog.createCustomDialog(this, loadDialog);

    }

    /**
     * 解析Azt的数据
     */
    private void paresAzt() {
        try {
            // Two wrappings are handled: "<Azt><Segment>…</Segment></Azt>" feeds the structured
            // layout, and plain "<Azt>…</Azt>" feeds the text layout. Inside either, an optional
            // "<Ur>unit</Ur>" prefix carries a separately processed unit name ahead of the
            // payload.
            if (result.startsWith("<Azt><Segment>") && result.endsWith("</Segment></Azt>")) {
                result = result.replace("<Azt><Segment>", "").replace("</Segment></Azt>", "");
                if (result.startsWith("<Ur>") && result.indexOf("</Ur>") > 0) {
                    // Split element 1 is the payload after "</Ur>" and element 0 is the unit. A
                    // null from AES.jiemi is treated as a failed scan.
                    String temp = AES.jiemi(result.split("</Ur>")[1]);
                    if (temp == null) {
                        scanerror();
                    } else {
                        // The payload is laid out before the unit is checked, so a null unit still
                        // ends in scanerror switching back to the generic layout.
                        setSegment(temp);
                        temp = AES.jiemi(result.split("</Ur>")[0].replace("<Ur>", ""));
                        if (temp == null) {
                            scanerror();
                        } else {
                            cuText.setVisibility(View.VISIBLE);
                            CreateUnit.setVisibility(View.VISIBLE);
                            CreateUnit.setText(temp);
                        }
                    }
                } else {
                    // Without a unit prefix, the whole stripped text goes through AES.jiemi and,
                    // if the result is non-null, into setSegment.
                    result = AES.jiemi(result);
                    if (result == null) {
                        scanerror();
                    } else {
                        setSegment(result);
                    }
                }
            } else {
                result = result.replace("<Azt>", "").replace("</Azt>", "");
                if (result.startsWith("<Ur>") && result.indexOf("</Ur>") > 0) {
                    String temp = AES.jiemi(result.split("</Ur>")[1]);
                    if (temp == null) {
                        scanerror();
                    } else {
                        // The same text also goes into infoTv below, and scan_result is hidden
                        // once the unit decodes.
                        scan_result.setText(temp);
                        String unit = AES.jiemi(result.split("</Ur>")[0].replace("<Ur>", ""));
                        if (unit == null) {
                            scanerror();
                        } else {
                            NotSegmentcuText.setVisibility(View.VISIBLE);
                            NotSegmentCreateUnit.setVisibility(View.VISIBLE);
                            NotSegmentCreateUnit.setText(unit);
                            scan_result.setVisibility(View.INVISIBLE);
                            infoLin.setVisibility(View.VISIBLE);
                            infoTv.setText(temp);
                        }
                    }
                } else {
                    result = AES.jiemi(result);
                    if (result == null) {
                        scanerror();
                    } else {
                        scan_result.setText(result);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception during stripping, splitting or AES.jiemi is reported the same way as a
            // null result.
            scanerror();
        }

    }

    /**
     * 初始化View
     */
    private void initView() {
        scanLogin = findBaseViewById(R.id.scan_login_btn);
        back = findBaseViewById(R.id.scan_login_back);
        cancelTv = findBaseViewById(R.id.scan_login_cancel);
        login_lin = findBaseViewById(R.id.scan_login_lin);
        result_lin = findBaseViewById(R.id.scan_result_lin);
        scan_result = findBaseViewById(R.id.scan_result);
        cuText = findViewById(R.id.cuText);
        NotSegmentcuText = findViewById(R.id.NotSegmentcuText);
        otherLayout = findViewById(R.id.otherLayout);
        pdf417Layout = findViewById(R.id.pdf417Layout);
        infoLin = findViewById(R.id.scan_result_lin);
        infoTv = findViewById(R.id.scan_result_info);
        // Needs only login_lin, otherLayout and pdf417Layout, which are bound just above. It
        // starts the screen on the generic result layout.
        setVisible(1);
        CreateUnit = findViewById(R.id.CreateUnit);
        NotSegmentCreateUnit = findViewById(R.id.NotSegmentCreateUnit);
        CodeVersion = findViewById(R.id.CodeVersion);         //编码版本号
        CodeNumber = findViewById(R.id.CodeNumber);           //编码
        Units = findViewById(R.id.Units);                     //发文机关代字
        PracticeOrTitle = findViewById(R.id.PracticeOrTitle); //年份或文种
        ApprovalDocumentOrIssue = findViewById(R.id.ApprovalDocumentOrIssue);   //发文机关标识
        LordSendUnit = findViewById(R.id.LordSendUnit);          //主送机关
        TheFileHeader = findViewById(R.id.TheFileHeader);        //份号
        Classified = findViewById(R.id.Classified);              //密级
        ConfidentialityPeriod = findViewById(R.id.ConfidentialityPeriod);  //保密期限
        UrgencyDegree = findViewById(R.id.UrgencyDegree);             //紧急程度
        DateWritten = findViewById(R.id.DateWritten);                 //成文日期
        ReleaseLevel = findViewById(R.id.ReleaseLevel);               //公开属性
        ProductionUnit = findViewById(R.id.ProductionUnit);           //制作机关代字
        ProductionDate = findViewById(R.id.ProductionDate);            //制作日期
        CustomFields = findViewById(R.id.CustomFields);               //自定义字段
        cancelTv.setOnClickListener(this);
        back.setOnClickListener(this);
        scanLogin.setOnClickListener(this);
    }

    /**
     * 解析错误
     */
    public void scanerror() {
        // Besides switching to the generic layout, this hides the unit labels and info block that
        // paresAzt may already have made visible, so a half-filled result is not left on screen.
        setVisible(1);
        NotSegmentcuText.setVisibility(View.GONE);
        NotSegmentCreateUnit.setVisibility(View.GONE);
        infoLin.setVisibility(View.GONE);
        scan_result.setText("扫描失败");
    }

    /**
     * 解析mData
     *
     * @param mData
     */
    public void setSegment(String mData) {
        // The caret is escaped because split takes a regex. Java's split drops trailing empty
        // fields, so "a^...^m^" counts as 13 fields, not 14.
        String[] mDatas = mData.split("\\^");
        // With fewer than 13 fields the text is not treated as structured data and is shown as is.
        if (mDatas.length >= 13) {
            setVisible(2);
            CodeVersion.setText(mDatas[0]);          //编码版本号
            CodeNumber.setText(mDatas[1]);           //编码
            Units.setText(mDatas[2]);                //发文机关代字
            PracticeOrTitle.setText(mDatas[3]);      //年份或文种
            ApprovalDocumentOrIssue.setText(mDatas[4]);   //发文机关标识
            LordSendUnit.setText(mDatas[5]);        //主送机关
            TheFileHeader.setText(mDatas[6]);       //份号
            // 解析密级与保密期限
            String mi = mDatas[7];
            if (mi == "" || mi.length() == 0) {
                Classified.setText("");                          //密级
                ConfidentialityPeriod.setText("");               //保密期限
            } else if (mi.startsWith("无")) {
                Classified.setText(mi.substring(0, 1));
                if (mi.length() > 1) {
                    ConfidentialityPeriod.setText(mi.substring(1, mi.length()));
                } else {
                    ConfidentialityPeriod.setText("");
                }
            } else if (mi.length() >= 2) {
                Classified.setText(mi.substring(0, 2));
                if (mi.length() > 2) {
                    ConfidentialityPeriod.setText(mi.substring(2, mi.length()));
                } else {
                    ConfidentialityPeriod.setText("");
                }
            } else {
                Classified.setText(mi);
                ConfidentialityPeriod.setText(mi);
            }
            UrgencyDegree.setText(mDatas[8]);                  //紧急程度
            DateWritten.setText(mDatas[9]);                    //成文日期
            ReleaseLevel.setText(mDatas[10]);                   //公开属性
            ProductionUnit.setText(mDatas[11]);                 //制作机关代字
            ProductionDate.setText(mDatas[12]);                 //制作日期
            // Fields past the 13th are shown as custom data. With "a^b^...^m^x^y", the first
            // thirteen fields plus their separators, "a^b^...^m^", are rebuilt and removed,
            // leaving "x^y".
            if (mDatas.length >= 14) {
                String stringTemp = "";
                for (int i = 0; i < 13; i++) {
                    stringTemp = stringTemp + mDatas[i] + "^";
                }
                mData = mData.replace(stringTemp, "");
                CustomFields.setText(mData);                 //自定义字段
            } else {
                CustomFields.setText("");
            }
        } else {
            setVisible(1);
            scan_result.setText(mData);
        }

    }

    /**
     * 设置页面展示
     *
     * @param which 0、扫码登录。1、扫描结果。2、PDF417
     */
    private void setVisible(int which) {
        // Exactly one of the three layouts is visible after a call with 0, 1 or 2; any other value
        // changes nothing.
        if (which == 0) {
            login_lin.setVisibility(View.VISIBLE);
            otherLayout.setVisibility(View.GONE);
            pdf417Layout.setVisibility(View.GONE);
        } else if (which == 1) {
            login_lin.setVisibility(View.GONE);
            otherLayout.setVisibility(View.VISIBLE);
            pdf417Layout.setVisibility(View.GONE);
        } else if (which == 2) {
            login_lin.setVisibility(View.GONE);
            otherLayout.setVisibility(View.GONE);
            pdf417Layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Back and cancel both just close the screen.
            case R.id.scan_login_back:
                finish();
                break;
            case R.id.scan_login_cancel:
                finish();
                break;
            case R.id.scan_login_btn:
                // 避免重复按钮
                boolean flag = BtnClikTimeUtil.isFastClick();
                if (flag) {
                    toScanLogin();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 扫描登录
     */
    private void toScanLogin() {
        // Shown before the request; onSuccess, onError and onFinished each dismiss it.
        loadDialog.show();
        RequestParams param = new RequestParams("https://uums.signservice.example/Mobile/callingInterface");
        param.setAsJsonContent(true);
        JSONObject body = new JSONObject();
        JSONObject req = new JSONObject();
        try {
            String token = YqtSharedPreferencesTools.getToken(this).trim();
            String userId = YqtSharedPreferencesTools.getUserId(this).trim();
            // The token goes through AES.jiami while the user id is sent as is. The whole JSON
            // body is then passed through Xmlread.getFromBASE64ByteEncode.
            body.put("token", AES.jiami(token));
            body.put("method", "scanLogin");
            body.put("userId", userId);
            // Takes everything after "uuid=", so "…uuid=ab12" gives "ab12".
            String uuid = result.substring(result.indexOf("uuid=") + 5);
            req.put("uuid", uuid);
            body.put("req", req);
            param.setBodyContent(Xmlread.getFromBASE64ByteEncode(body
                    .toString()));
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        param.setAsJsonContent(true);
        param.setBodyContent(Xmlread.getFromBASE64ByteEncode(body.toString()));

        x.http().request(HttpMethod.POST, param, new CommonCallback<String>() {

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                BaseTool.dismissDialog(loadDialog);
                Toast.makeText(LoginScanActivity.this, ex.toString(),
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {
                BaseTool.dismissDialog(loadDialog);
            }

            @Override
            public void onSuccess(String response) {
                BaseTool.dismissDialog(loadDialog);
                // The response goes through Xmlread.getFromBASE64StringUtf before being parsed
                // into BackDate. This local result hides the field of the same name.
                String result = Xmlread.getFromBASE64StringUtf(response);
                BackDate bd = gsonUtil.getInstance().json2Bean(result,
                        BackDate.class);
                String msg = bd.getMsg();

                String status = bd.getStatus();
                String mData = bd.getData().toString();
                // "0000" shows the server message and closes the screen, and "9999" hands off to
                // getrelogin. Any other status shows the message and keeps the screen open for
                // another try.
                if (status.equals("0000")) {
                    ToastTool.showToast(LoginScanActivity.this, msg);
                    finish();
                } else if (status.equals("9999")) {
                    // 重新登录
                    getrelogin(LoginScanActivity.this);
                } else {
                    ToastTool.showToast(LoginScanActivity.this, msg);
                }
            }

        });
    }


    /**
     * 确认后撤销签章
     *
     * @param changeKey 变化因子
     */
    private void toDeleteSign(final String changeKey) {
        // Nothing is sent until the user confirms in the dialog.
        deletAlert = new AlertView("提示", "确认撤销签章吗？", "取消", new String[]{"确定"},
                null, LoginScanActivity.this, AlertView.Style.Alert,
                new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int postion) {
                        // Position -1 is skipped. "确定" is the only other item, so only it triggers
                        // revocation.
                        if (postion != -1) {
                            saveScanQRCodeToken(changeKey);
                        }
                    }
                }).setCancelable(true);
        deletAlert.show();
    }

    /**
     * 撤销 扫码签章
     *
     * @param changeKey 变化因子
     */
    private void saveScanQRCodeToken(String changeKey) {
        JSONObject body = new JSONObject();
        JSONObject req = new JSONObject();
        JSONObject signData = new JSONObject();
        try {
            body.put("method", "saveScanQRSignData");
            // changeKey is list[0] from initData, so it still starts with "DELE:".
            req.put("uuid", changeKey);               //变化因子
            req.put("receiverid", "mobile");
            signData.put("operate", "delete");
            signData.put("userId", loginSuccessInfo.getUserId());// 用户ID
            signData.put("version", "1.0");                      // 版本
            // The inner sign data is encoded separately with Xmlread.getFromBASE64ByteEncode and
            // nested as a string. The whole body is then encoded again for the send below.
            req.put("sign_data", Xmlread.getFromBASE64ByteEncode(signData.toString()));
            body.put("req", req);            //  请求包体签章信息
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        // Unlike toScanLogin, this request carries no token and shows no loading dialog. The
        // result handed to onSuccess goes straight into json2Bean.
        HttpSender httpSender = new HttpSender("https://uums.signservice.example/Mobile/callingInterface", "", Xmlread.getFromBASE64ByteEncode(body.toString()), LoginScanActivity.this, new OnHttpResListener() {

            @Override
            public void onSuccess(String result) {
                BackDate bd = gsonUtil.getInstance().json2Bean(result, BackDate.class);
                String msg = bd.getMsg();                                 // 响应提示信息
                String status = bd.getStatus();                           // 响应状态码
                String mData = bd.getData().toString();                   // 数据
                // Success shows a fixed message and closes the screen. Any other status except
                // "9999" also closes it after showing the server message, while "9999" hands off
                // to getrelogin.
                if (status.equals("0000")) {
                    ToastTool.showToast(LoginScanActivity.this, "撤章成功");
                    finish();
                } else if (status.equals("9999")) {
                    // 重新登录
                    getrelogin(LoginScanActivity.this);
                } else {
                    ToastTool.showToast(LoginScanActivity.this, msg);
                    finish();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On a transport error the screen stays open with the error text.
                ToastTool.showToast(LoginScanActivity.this, ex.toString());
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished(String result) {

            }

        });
        httpSender.send(HttpSender.HttpMode.Post);

    }

}
