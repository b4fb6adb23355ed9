/*
 * Shows the help and feedback screen, whose one button opens a mail app with a preset recipient
 * and subject. The isBack flag links the click, onStop and onResume. The click sets it when the
 * mail intent is launched, onStop then calls setIsActive(true) while it is set, and onResume
 * clears it when the user comes back.
 */
package com.nordenor.sign.activity.setting;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.nordenor.sign.R;
import com.nordenor.sign.base.BaseActivity;
import com.nordenor.sign.tool.BtnClikTimeUtil;

public class HelpAndFeedback extends BaseActivity implements View.OnClickListener {

    /**
     * True only between launching the mail intent and the next onResume. onStop reads it.
     */
    private Boolean isBack = false;
    private Button sendBtn;





    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_feedback_activity);
        initView();
        initData();
    }


    private void initView() {
        initTitleIcon("帮助与反馈", R.drawable.yqt_back_arrow, 0);
        initTitleText("", "");
        sendBtn = findBaseViewById(R.id.send_email_btn);
        sendBtn.setOnClickListener(this);
    }


    private void initData() {

    }

    
    /**
    * 描述：    实现点击事件
    **/ 
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.send_email_btn:
            	// The mail intent is built and started only when BtnClikTimeUtil.isFastClick()
            	// returns true.
            	if(BtnClikTimeUtil.isFastClick()){
            		Intent data=new Intent(Intent.ACTION_SENDTO);
            		data.setData(Uri.parse("mailto:service@mail.example"));
            		data.putExtra(Intent.EXTRA_SUBJECT, "yqt意见反馈");
            		data.putExtra(Intent.EXTRA_TEXT, "");
            		// Set before startActivity, because launching another activity leads to
            		// onStop, which reads this flag. It is reset in the catch when no app handles
            		// mailto, so onStop does nothing.
            		isBack = true;
            		try {
            			startActivity(data);
            		} catch (ActivityNotFoundException e) {
            			isBack = false;
            		}
            	}
                break;

        }

    }
    
    
    /**
    * 描述：    activity的回调
    **/ 
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    protected void onStop() {
        super.onStop();                                     //跳转邮件时保持活跃状态
        if(isBack){
        	setIsActive(true);
        }
    }

	@Override
	protected void onResume() {
		super.onResume();
		isBack = false;
	}




}
