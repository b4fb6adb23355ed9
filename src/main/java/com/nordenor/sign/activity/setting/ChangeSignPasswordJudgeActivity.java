/*
 * Asks whether the user remembers the signing password. "Yes" opens ChangeSignPasswordActivity,
 * and "no" opens UnionPaycardActivity with findSignPs set to true; either way this screen
 * finishes. initData shows the saved login name with part of it masked.
 */
package com.nordenor.sign.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.nordenor.sign.R;
import com.nordenor.sign.activity.register.UnionPaycardActivity;
import com.nordenor.sign.base.BaseActivity;
import com.fenmevo.sdk.bean.LoginSuccessInfo;
import com.nordenor.sign.tool.YqtSharedPreferencesTools;
import com.nordenor.sign.tool.gsonUtil;

import org.ebookdroid.pdfdroid.analysis.Xmlread;

/**
 * 判断用户是否记得签章密码：记得则进入修改，不记得则进入找回
 */
public class ChangeSignPasswordJudgeActivity extends BaseActivity implements
		View.OnClickListener {
	private Button remenberBtn, noRemenberBtn;
	private TextView phoneTv;
	private LoginSuccessInfo loginSuccessInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_sign_ps_judge);
		initView();
		initData();
	}

	private void initView() {
		initTitleIcon("修改签章密码", R.drawable.yqt_back_arrow, 0);
		initTitleText("", "");
		remenberBtn = findBaseViewById(R.id.sign_ps_judge_yes);
		noRemenberBtn = findBaseViewById(R.id.sign_ps_judge_no);
		phoneTv = findBaseViewById(R.id.judge_tv_phone);
		remenberBtn.setOnClickListener(this);
		noRemenberBtn.setOnClickListener(this);
	}

	private void initData() {
		String loginInfo = YqtSharedPreferencesTools
				.getsaveLogininfo(ChangeSignPasswordJudgeActivity.this);
		loginSuccessInfo = gsonUtil.getInstance().json2Bean(loginInfo,
				LoginSuccessInfo.class);
		String loginNameIn = YqtSharedPreferencesTools
				.getsaveLoginnameinfo(ChangeSignPasswordJudgeActivity.this);
		// The stored login name is decoded with Xmlread.getFromBASE64StringUtf, then characters 3
		// to 8 are replaced by six asterisks. For example, an 11-character "abcdefghijk" shows as
		// "abc******jk". The name needs at least 9 characters or substring throws.
		String name = Xmlread.getFromBASE64StringUtf(loginNameIn);
		phoneTv.setText(name.substring(0, 3) + "******"
				+ name.substring(9));
	}

	@Override
	public void onClick(View v) {
		// One Intent is created up front and filled per button; the default branch leaves it
		// unused.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.sign_ps_judge_yes:
			intent.setClass(ChangeSignPasswordJudgeActivity.this,
					ChangeSignPasswordActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.sign_ps_judge_no:
			intent.setClass(ChangeSignPasswordJudgeActivity.this,
					UnionPaycardActivity.class);
			// Uses the same findSignPs extra name that ChangeSignPasswordActivity reads to enter
			// reset mode.
			intent.putExtra("findSignPs", true);
			startActivity(intent);
			finish();
			break;

		default:
			break;
		}
	}
}
