/*
 * Drives the password management screen. It shows either a set-gesture entry or change and close
 * entries, depending on whether a gesture value is stored. It labels and shows or hides the
 * signature-password entry from the saved login info, and each click launches the matching screen.
 * initData re-reads the saved login JSON on every onResume, and again when the gesture screens
 * return their expected result codes, so the entries follow changes made elsewhere. onClick reads
 * loginSuccessInfo, which initData fills before the screen can be clicked.
 */
package com.nordenor.sign.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordenor.sign.R;
import com.nordenor.sign.activity.lock.LockActivity;
import com.nordenor.sign.activity.lock.LockSetupActivity;
import com.nordenor.sign.base.BaseActivity;
import com.fenmevo.sdk.bean.LoginSuccessInfo;
import com.nordenor.sign.tool.YqtSharedPreferencesTools;
import com.nordenor.sign.tool.gsonUtil;

public class PasswordManagerActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout setGesture;
    private RelativeLayout resetGesture;
    private RelativeLayout closeGesture;
    private RelativeLayout changePasswordRelat;
    private RelativeLayout changeSignPasswordRelat;
    private TextView signPwTv;
    /**
     * Parsed from the stored login JSON in initData. onClick reads its signature-password flag to
     * pick the target screen.
     */
    private LoginSuccessInfo loginSuccessInfo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.password_manager_activity);
        initTitleIcon("密码管理", R.drawable.yqt_back_arrow, 0);
        initTitleText("", "");
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing here rather than in onCreate makes the entries reflect changes made on the
        // screens opened from this one.
        initData();
    }

    private void initView() {
        changePasswordRelat = findBaseViewById(R.id.setting_relative_change_password);
        changeSignPasswordRelat = findBaseViewById(R.id.setting_relative_change_password_sign);
        setGesture = findBaseViewById(R.id.set_gesture);
        resetGesture = findBaseViewById(R.id.change_gesture);
        closeGesture = findBaseViewById(R.id.close_gesture);
        signPwTv= findBaseViewById((R.id.setting_tv_sign_pw));

        changeSignPasswordRelat.setOnClickListener(this);
        changePasswordRelat.setOnClickListener(this);
        setGesture.setOnClickListener(this);
        resetGesture.setOnClickListener(this);
        closeGesture.setOnClickListener(this);
    }


    private void initData() {
        String loginInfo = YqtSharedPreferencesTools.getsaveLogininfo(this);
        loginSuccessInfo = gsonUtil.getInstance().json2Bean(loginInfo, LoginSuccessInfo.class);
        //设置界面显示
        if (TextUtils.isEmpty(YqtSharedPreferencesTools.getGesturesMd5(this))) { //判断是否设置过手势密码
            setGesture.setVisibility(View.VISIBLE);
            closeGesture.setVisibility(View.GONE);
            resetGesture.setVisibility(View.GONE);
        } else {
            setGesture.setVisibility(View.GONE);
            closeGesture.setVisibility(View.VISIBLE);
            resetGesture.setVisibility(View.VISIBLE);
        }
        //设置签章密码入口的文字
        if(loginSuccessInfo.getHaveSignPwd().equals("0")) {
            signPwTv.setText("设置签章密码");

        }else if(loginSuccessInfo.getHaveSignPwd().equals("1")){
            signPwTv.setText("修改签章密码");
        }

        //设置签章密码入口是否显示
        if (loginSuccessInfo.getUserType() == 2) {
            changeSignPasswordRelat.setVisibility(View.GONE);
        } else {
            changeSignPasswordRelat.setVisibility(View.VISIBLE);
        }

    }


    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.setting_relative_change_password:
                intent.setClass(this, ChangePasswordActivity.class);
                startActivity(intent);
                break;
            case R.id.setting_relative_change_password_sign:
                // Same split as the label. "0" opens ChangeSignPasswordActivity, "1" opens
                // ChangeSignPasswordJudgeActivity, and any other value opens nothing.
                if (loginSuccessInfo.getHaveSignPwd().equals("0")) {
                    intent.setClass(this,ChangeSignPasswordActivity.class);
                    startActivity(intent);
                } else if (loginSuccessInfo.getHaveSignPwd().equals("1")) {
                    intent.setClass(this,ChangeSignPasswordJudgeActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.set_gesture:
                intent.setClass(this, LockSetupActivity.class);
                // Request code 0 pairs with the first check in onActivityResult.
                startActivityForResult(intent, 0);
                break;
            case R.id.change_gesture:
                intent.setClass(this, LockActivity.class);
                // Change and close both open LockActivity with request code 111 and differ only in
                // the lockState extra.
                intent.putExtra("lockState", "4");
                startActivityForResult(intent, 111);
                break;
            case R.id.close_gesture:
                intent.setClass(this, LockActivity.class);
                intent.putExtra("lockState", "2");
                startActivityForResult(intent, 111);
                break;
        }


    }



    /**
     * 描述： 手势密码设置或修改后的回调
     **/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The screen refreshes only on the exact pairs 0/0 and 111/111. Any other result leaves it
        // as it is until the next onResume.
        if (requestCode == 0 && resultCode == 0) {
            initData();
        } else if (requestCode == 111 && resultCode == 111) {
            initData();
        }
    }
}
