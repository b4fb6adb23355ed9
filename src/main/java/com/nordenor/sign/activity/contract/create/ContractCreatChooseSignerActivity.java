/*
 * Opens the signer-choosing screen, setting only its layout and a titled bar with a back arrow;
 * nothing else is loaded.
 */
package com.nordenor.sign.activity.contract.create;

import android.os.Bundle;

import com.nordenor.sign.R;
import com.nordenor.sign.base.BaseActivity;

public class ContractCreatChooseSignerActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contract_creat_choose_signer_activity);
		initView();
	}

	/**
	 * No list, adapter or listener is set up here, so the layout shows without data.
	 */
	private void initView() {
		initTitleIcon("选择签约人", R.drawable.yqt_back_arrow, 0);
		initTitleText("", "");
	}

}
