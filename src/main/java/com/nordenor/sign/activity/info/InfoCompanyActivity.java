/*
 * Shows the enterprise profile of the logged-in account and routes taps to the certificate, seal
 * and verification screens. On each resume, initData parses the saved login JSON into
 * loginSuccessInfo and fills the name, email and verification label from it. It then calls
 * getCompanyInfo, which posts a getEnterpriseUserInfo request; a success response overwrites
 * phone, address and, when present, email. Click handling reads the same loginSuccessInfo, so it
 * depends on initData having run in onResume first. The certificate and seal rows open their
 * screens only when officeAuditState is "1"; the verification row can show an alert in authState 0
 * or 7.
 */
package com.nordenor.sign.activity.info;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.nordenor.sign.R;
import com.nordenor.sign.base.BaseActivity;
import com.nordenor.sign.data.BackDate;
import com.fenmevo.sdk.bean.LoginSuccessInfo;
import com.nordenor.sign.tool.AES;
import com.nordenor.sign.tool.BtnClikTimeUtil;
import com.nordenor.sign.tool.HttpSender;
import com.nordenor.sign.tool.OnHttpResListener;
import azt.com.tools.ToastTool;
import com.nordenor.sign.tool.YqtSharedPreferencesTools;
import com.nordenor.sign.tool.gsonUtil;

import org.ebookdroid.pdfdroid.analysis.Xmlread;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * Function：企业信息展示界面
 */
public class InfoCompanyActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout certRelat;//证件类型
    private RelativeLayout sealRelat;//印章类型
    private TextView nameTv;//企业名称
    private TextView phoneTv;//手机号
    private TextView emailTv;//邮箱地址
    private TextView addressTv;//地址
    private TextView autheTv;//认证状态

    private ImageView more_auth;//展示认证状态更多选项图标
    /**
     * Replaced on every onResume from saved preferences, so it always reflects the latest stored
     * login rather than the state at creation.
     */
    private LoginSuccessInfo loginSuccessInfo;
    private LinearLayout authentiorg_rl; //认证状态栏，未认证时点击弹出认证提示

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info_company_activity);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here instead of in onCreate means returning from another screen rereads the
        // stored login and fetches company details again.
        initData();
    }

    private void initData() {
        String loginInfo = YqtSharedPreferencesTools.getsaveLogininfo(this);
        loginSuccessInfo = gsonUtil.getInstance().json2Bean(loginInfo, LoginSuccessInfo.class);
        /*
         * 设置公司名称
         */
        nameTv.setText(Xmlread.getFromBASE64StringUtf(loginSuccessInfo.getTopOfficeName()));
        /*
         * 设置公司邮箱
         */
        emailTv.setText(loginSuccessInfo.getTopOfficeEmali());
        /*
         * 判断是否企业认证
         */
        if (loginSuccessInfo.getOfficeAuditState().equals("1")) {
            // Office audit state "1" counts as verified: green label and no "more" icon, which
            // matches onClick letting only this state through.
            autheTv.setText("已认证");
            autheTv.setTextColor(Color.parseColor("#22C064"));
            more_auth.setVisibility(View.GONE);
        } else {
            // For an unverified office the label comes from authState, for example 3 shows "已申请".
            // Only 0 and 7 set red. States 6 or above 7 match no branch, so text and colour stay
            // as they were.
            more_auth.setVisibility(View.VISIBLE);
            if (loginSuccessInfo.getAuthState() == 0) {
                autheTv.setText("未完善资料");
                autheTv.setTextColor(Color.RED);
            } else if (loginSuccessInfo.getAuthState() == 1) {
                autheTv.setText("资料已完善");
            } else if (loginSuccessInfo.getAuthState() == 2) {
                autheTv.setText("待认证");
            } else if (loginSuccessInfo.getAuthState() == 3) {
                autheTv.setText("已申请");
            } else if (loginSuccessInfo.getAuthState() == 4) {
                autheTv.setText("已打款");
            } else if (loginSuccessInfo.getAuthState() == 5) {
                autheTv.setText("已锁定");
            } else if (loginSuccessInfo.getAuthState() == 7) {
                autheTv.setText("认证不通过");
                autheTv.setTextColor(Color.RED);
            }
        }
        // Runs after the local fill, so server values for phone, address and email replace or add
        // to what the saved login showed.
        getCompanyInfo();
    }

    /**
     * 获取公司信息方法
     */
    private void getCompanyInfo() {
        // The outer object carries token, method name and userId; the nested req object carries
        // only the top office id.
        JSONObject json = new JSONObject();
        JSONObject req = new JSONObject();
        try {
            String token = YqtSharedPreferencesTools.getToken(this);
            String userId = YqtSharedPreferencesTools.getUserId(this);
            // The token goes through AES.jiami before sending, while userId is sent as read.
            json.put("token", AES.jiami(token));
            json.put("method", "getEnterpriseUserInfo");
            json.put("userId", userId);
            req.put("officeId", loginSuccessInfo.getTopOfficeId());
            json.put("req", req);
        } catch (JSONException e) {
            // A JSONException is only printed, and the request is still sent with whatever keys
            // were put before it.
            e.printStackTrace();
        }
        /*
         * 发送网络请求
         */
        new HttpSender("https://api.example/Mobile/callingInterface", "公司信息", Xmlread.getFromBASE64ByteEncode(json.toString()), this, new OnHttpResListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    // The envelope is parsed into BackDate; data is turned back into a string with
                    // String.valueOf so it can be parsed again as a JSONObject.
                    BackDate backDate = gsonUtil.getInstance().json2Bean(result, BackDate.class);
                    String msg = backDate.getMsg();
                    String status = backDate.getStatus();
                    String data = String.valueOf(backDate.getData());
                    // "0000" fills the fields, "9999" hands off to getrelogin, and any other
                    // status, for example "1001", shows the server msg as a toast.
                    if (status.equals("0000")) {
                        JSONObject jsonObject = new JSONObject(data);
                        /*
                         * 设置公司联系人手机号
                         */
                        phoneTv.setText(jsonObject.getString("contactPhone"));
                        /*
                         * 设置公司地址
                         */
                        addressTv.setText(Xmlread.getFromBASE64StringUtf(jsonObject.getString("address")));
                        // getString throws JSONException on a missing key rather than returning
                        // null, so the optional email key is checked before it is read.
                        if (!jsonObject.isNull("email")) {
                            //邮箱地址不为空
                            emailTv.setText(jsonObject.getString("email"));
                        }
                    } else if (status.equals("9999")) {
                        getrelogin(InfoCompanyActivity.this);
                    } else {
                        ToastTool.showToast(InfoCompanyActivity.this, msg);
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    // A missing contactPhone or address key, or data that is not a JSON object,
                    // ends up here and shows the exception text.
                    Toast.makeText(InfoCompanyActivity.this, "onError-->" + e1.toString(), Toast.LENGTH_SHORT).show();
                }
            }

            // Network errors, cancellation and completion are ignored, so the screen keeps the
            // values taken from the saved login.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished(String response) {
            }
        }).send(HttpSender.HttpMode.Post);
    }

    /**
     * 初始化方法
     */
    private void initView() {
        // Sets the title and back arrow. Views are bound once here and reused by every initData
        // call.
        initTitleIcon("企业资料", R.drawable.yqt_back_arrow, 0);
        initTitleText("", "");
        authentiorg_rl = findBaseViewById(R.id.authentiorg_rl);
        certRelat = findBaseViewById(R.id.company_relat_cert);
        sealRelat = findBaseViewById(R.id.company_relat_seal);
        nameTv = findBaseViewById(R.id.company_text_name);
        phoneTv = findBaseViewById(R.id.company_text_phone);
        emailTv = findBaseViewById(R.id.company_text_email);
        addressTv = findBaseViewById(R.id.company_text_local);
        autheTv = findBaseViewById(R.id.company_text_authe_state);
        more_auth = findBaseViewById(R.id.company_img_show_authenti_state);

        /*
         * 设置点击事件
         */
        sealRelat.setOnClickListener(this);
        certRelat.setOnClickListener(this);
        // The three rows share this activity's onClick, which tells them apart by view id.
        authentiorg_rl.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // One Intent serves every branch; it is only filled in and started when a branch allows
        // navigation.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.company_relat_cert:
                //证件类型
                if (loginSuccessInfo.getOfficeAuditState().equals("1")) {
                    //已认证
                    intent.setClass(this, AssistantListActivity.class);
                    // showState 1 together with userType "1" opens the assistant list in its
                    // company variant.
                    intent.putExtra("showState", 1);
                    //用户类型 1：公司     2：个人
                    intent.putExtra("userType", "1");
                    startActivity(intent);
                } else {
                    //未认证
                    ToastTool.showToast(this, "未实名认证，请先实名认证");
                }
                break;
            case R.id.company_relat_seal:
                //印章类型
                if (loginSuccessInfo.getOfficeAuditState().equals("1")) {
                    //已认证
                    intent.setClass(this, AssistantSealActivity.class);
                    //印章样式   1：绑定公司号    2：绑定个人号
                    intent.putExtra("sealType", "1");
                    startActivity(intent);
                } else {
                    //未认证
                    ToastTool.showToast(this, "未实名认证，请先实名认证");
                }
                break;
            case R.id.authentiorg_rl:
                // The verification alert only runs when BtnClikTimeUtil.isFastClick() returns
                // true. It also needs an unverified office in authState 0 or 7, the two states
                // shown in red.
                if (BtnClikTimeUtil.isFastClick()) {
                    if (!(loginSuccessInfo.getOfficeAuditState().equals("1"))) { //表示未认证
                        if (loginSuccessInfo.getAuthState() == 0 || loginSuccessInfo.getAuthState() == 7) {
                            orgAuthAlertShow();
                        }
                    }
                }
                break;
        }
    }

    /**
     * function: 企业认证提示
     */
    private void orgAuthAlertShow() {
        // One confirm button and no cancel or destructive buttons, so position 0 is the only index
        // the button gives.
        AlertView alertView = new AlertView("认证提示", "您好，示例APP暂不支持企业实名认证，请登录示例电脑端进行实名操作", null,
                new String[]{"确认"}, null, InfoCompanyActivity.this, AlertView.Style.Alert, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                // Any position other than -1, such as 0 from the confirm button, records
                // saveFirstMarkWithAgreement.
                if (position != -1) {
                    YqtSharedPreferencesTools.saveFirstMarkWithAgreement(InfoCompanyActivity.this);
                }
            }
        });
        // Not cancelable, so the alert closes through its button and the listener runs.
        alertView.setCancelable(false);
        alertView.show();
    }
}
