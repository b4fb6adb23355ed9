/*
 * Shows the name and a masked ID number taken from the launching intent. Its start button only
 * shows a toast saying this device does not support face verification and asking the user to use
 * bank-card verification instead.
 */
package com.nordenor.sign.activity.register;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import azt.com.tools.ToastTool;

import com.nordenor.sign.R;
import com.nordenor.sign.base.BaseActivity;

/**
 * 人脸认证：显示待认证的姓名和身份证号（extras name、IdCard、findSignPs）。
 * 人脸活体识别需要厂商组件，本应用未带，点击开始时提示不可用。
 */
public class AuthentiPayActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.authenti_pay_activity);
        initTitleIcon("人脸认证", R.drawable.yqt_back_arrow, 0);
        initTitleText("", "");
        String idCard = getIntent().getStringExtra("IdCard");
        TextView nameTv = findBaseViewById(R.id.authenti_pay_name_tv);
        TextView idCardTv = findBaseViewById(R.id.authenti_pay_idcard_tv);
        nameTv.setText(getIntent().getStringExtra("name"));
        // Keeps the first six and last four characters with eight asterisks between them; for
        // example, an 18-character number shows as 6 + 8 + 4 characters. A number of 10 or fewer
        // characters, or none, leaves the field unset.
        if (idCard != null && idCard.length() > 10) {
            idCardTv.setText(idCard.substring(0, 6) + "********" + idCard.substring(idCard.length() - 4));
        }
        Button startBtn = findBaseViewById(R.id.authenti_pay_start_btn);
        startBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastTool.showToast(AuthentiPayActivity.this, "本设备暂不支持人脸认证，请使用银联卡认证");
            }
        });
    }
}
