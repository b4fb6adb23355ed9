/*
 * Real-name step: reads a name and an ID card number, and requires a non-empty name and an IDCard
 * check result of exactly "合法". It then opens UnionPaycardActivity with the extras approveTo=true,
 * IdCard and name, and closes itself.
 */
package com.nordenor.sign.activity.register;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import azt.com.tools.ToastTool;

import com.nordenor.sign.R;
import com.nordenor.sign.base.BaseActivity;
import com.nordenor.sign.tool.IDCard;
import com.nordenor.sign.view.ClearEditText;

/**
 * 实名认证引导（资料未完善）：填写姓名和身份证号，校验后进入银联卡认证（approveTo）
 */
public class ApproveNameActivity extends BaseActivity implements View.OnClickListener {

    private ClearEditText nameEv;
    private ClearEditText idCardEv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.approve_name_activity);
        initTitleIcon("实名认证", R.drawable.yqt_back_arrow, 0);
        initTitleText("", "");
        nameEv = findBaseViewById(R.id.approve_name_ev);
        idCardEv = findBaseViewById(R.id.approve_idcard_ev);
        Button nextBtn = findBaseViewById(R.id.approve_next_btn);
        nextBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String name = nameEv.getText().toString().trim();
        // Upper-cased so a trailing lowercase x is validated, and passed on, as X.
        String idCard = idCardEv.getText().toString().trim().toUpperCase();
        if (TextUtils.isEmpty(name)) {
            ToastTool.showToast(this, "姓名不能为空");
            return;
        }
        String check;
        // Any exception from validation becomes the generic invalid-format message, so it is shown
        // instead of crashing the screen.
        try {
            check = IDCard.IDCardValidate(idCard);
        } catch (Exception e) {
            check = "身份证号码不合规格";
        }
        // Any other returned string is an error text and is shown as it is.
        if (!"合法".equals(check)) {
            ToastTool.showToast(this, check);
            return;
        }
        Intent intent = new Intent(this, UnionPaycardActivity.class);
        intent.putExtra("approveTo", true);
        intent.putExtra("IdCard", idCard);
        intent.putExtra("name", name);
        startActivity(intent);
        // finish removes this screen, so pressing Back from the card step does not return here.
        finish();
    }
}
