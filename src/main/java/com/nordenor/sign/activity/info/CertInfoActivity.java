/*
 * Shows certificate information with icons for certificate actions and sends the taps to onClick.
 * Back closes the screen and the change-password icon opens CertChangePassword.
 */
package com.nordenor.sign.activity.info;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nordenor.sign.R;
import com.nordenor.sign.activity.setting.CertChangePassword;
import com.nordenor.sign.base.BaseActivity;

public class CertInfoActivity extends BaseActivity implements View.OnClickListener{
    private RelativeLayout back;
    /**
     * The delay and cancel icons are found in the layout, but no listener is set on them.
     */
    private ImageView changePassword,certDownload,certDelay,certCancel;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cert_info_activity);

        initView();
    }

    /**
     * 页面初始化
     */
    private void initView(){
        back = findBaseViewById(R.id.cert_info_back);
        changePassword = findBaseViewById(R.id.cert_info_img_change_password);
        certDownload = findBaseViewById(R.id.cert_info_img_download);
        certDelay = findBaseViewById(R.id.cert_info_img_delay);
        certCancel = findBaseViewById(R.id.cert_info_img_cancel);

        back.setOnClickListener(this);
        changePassword.setOnClickListener(this);
        certDownload.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // One Intent is built for each tap and is used only by the change-password branch.
        Intent intent = new Intent();
        switch (view.getId()){
            case R.id.cert_info_back:
                // Back finishes this activity and returns to the previous screen.
                finish();
                break;
            case R.id.cert_info_img_change_password:
                intent.setClass(this,CertChangePassword.class);
                startActivity(intent);
                break;
        }
    }
}
