/*
 * Shows the personal profile of the logged-in account from saved login info, with no network
 * request. Each resume parses the stored login JSON and fills name, phone, email, address and a
 * verification label. auditstate ("0", "1" or "2") sets the label, its colour and the "more" icon.
 * It also decides what tapping the verification row opens. The certificate and seal rows open
 * their screens only when the stored audit state is "1".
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

import com.nordenor.sign.R;
import com.nordenor.sign.activity.register.ApproveNameActivity;
import com.nordenor.sign.activity.register.UnionPaycardActivity;
import com.nordenor.sign.base.BaseActivity;
import com.fenmevo.sdk.bean.LoginSuccessInfo;
import azt.com.tools.ToastTool;
import com.nordenor.sign.tool.YqtSharedPreferencesTools;
import com.nordenor.sign.tool.gsonUtil;

import org.ebookdroid.pdfdroid.analysis.Xmlread;

/**
 * Function：个人资料展示界面
 */
public class InfoUserActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout authentiorg_rl; // 认证主界面布局

    /**
     * Cached by initData and read by the verification row's click; it stays null until the first
     * onResume.
     */
    private String auditstate; //个人认证状态
    private LoginSuccessInfo loginSuccessInfo;
    private RelativeLayout user_relat_cert;
    private RelativeLayout user_relat_seal;
    private TextView userinfo_name_tv; //姓名
    private TextView userinfo_phone_tv; //手机号
    private TextView userinfo_email_tv; //邮箱
    private TextView userinfo_addr_tv; //地址
    private TextView user_authe_state; //认证状态
    private ImageView more_img;//更多信息展示图标

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info_user_activity);
        initView();
    }

    private void initView() {
        initTitleIcon("我的资料", R.drawable.yqt_back_arrow, 0);
        initTitleText("", "");
        authentiorg_rl = findBaseViewById(R.id.authentiorg_rl);
        userinfo_name_tv = findBaseViewById(R.id.userinfo_name_tv);
        userinfo_phone_tv = findBaseViewById(R.id.userinfo_phone_tv);
        userinfo_email_tv = findBaseViewById(R.id.userinfo_email_tv);
        userinfo_addr_tv = findBaseViewById(R.id.userinfo_addr_tv);
        user_authe_state = findBaseViewById(R.id.user_authe_state);
        user_relat_cert = findBaseViewById(R.id.user_relat_cert);
        user_relat_seal = findBaseViewById(R.id.user_relat_seal);
        // Uses the same view id as the company screen's "more" icon.
        more_img = findBaseViewById(R.id.company_img_show_authenti_state);
        /*
         * 设置点击事件
         */
        authentiorg_rl.setOnClickListener(this);
        user_relat_cert.setOnClickListener(this);
        user_relat_seal.setOnClickListener(this);
    }

    private void initData() {
        /*
         * 获取保存的登录信息
         */
        String loginInfo = YqtSharedPreferencesTools.getsaveLogininfo(this);
        loginSuccessInfo = gsonUtil.getInstance().json2Bean(loginInfo, LoginSuccessInfo.class);
        userinfo_name_tv.setText(Xmlread.getFromBASE64StringUtf(loginSuccessInfo.getName()));
        userinfo_phone_tv.setText(loginSuccessInfo.getCellPhone());
        userinfo_email_tv.setText(loginSuccessInfo.getEmail());
        userinfo_addr_tv.setText(Xmlread.getFromBASE64StringUtf(loginSuccessInfo.getAddress()));
        // Any value other than "0", "1" or "2", including null, matches no branch and leaves
        // label, colour and icon unchanged.
        auditstate = loginSuccessInfo.getAuditstate();
         /*
         * 0表示未认证
         * 1表示已认证
         * 2表示未完善资料
         */
        if ("0".equals(auditstate)) {
            user_authe_state.setText("未认证");
            user_authe_state.setTextColor(Color.RED);
            more_img.setVisibility(View.VISIBLE);
        } else
            if ("1".equals(auditstate)) {
            user_authe_state.setText("已认证");
            user_authe_state.setTextColor(Color.parseColor("#22C064"));
            more_img.setVisibility(View.GONE);
        } else if ("2".equals(auditstate)) {
            user_authe_state.setText("未完善资料");
            user_authe_state.setTextColor(Color.RED);
            more_img.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing here means a verification finished on another screen shows once the user
        // comes back.
        initData();
    }

    @Override
    public void onClick(View v) {
        // Only filled in and started when a branch allows navigation.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.authentiorg_rl:
                // 个人认证
                if ("0".equals(auditstate)) {
                    intent.setClass(this, UnionPaycardActivity.class);
                    startActivity(intent);
                } else if ("2".equals(auditstate)) {
                    intent.setClass(this, ApproveNameActivity.class);
                    startActivity(intent);
                }
                break;

            // Compares the audit state literal-first, so a null value counts as unverified. "2" in the
            // extras marks the personal variant.
            case R.id.user_relat_cert:
                //证件类型
                if ("1".equals(loginSuccessInfo.getAuditstate())) {
                    //已认证
                    intent.setClass(this, AssistantListActivity.class);
                    //用户类型 1：公司     2：个人
                    intent.putExtra("showState", 1);
                    // userType "2" is the personal counterpart of the company screen's "1" with
                    // the same showState.
                    intent.putExtra("userType", "2");
                    startActivity(intent);
                } else {
                    //未认证
                    ToastTool.showToast(this, "未实名认证，请先实名认证");
                }
                break;
            case R.id.user_relat_seal:
                //印章类型
                if ("1".equals(loginSuccessInfo.getAuditstate())) {
                    //已认证
                    intent.setClass(this, AssistantSealActivity.class);
                    //印章样式   1：绑定公司号    2：绑定个人号
                    intent.putExtra("sealType", "2");
                    startActivity(intent);
                } else {
                    //未认证
                    ToastTool.showToast(this, "未实名认证，请先实名认证");
                }
                break;
        }
    }
}
