/*
 * Opens the main contract editing screen; only the layout is set, because initView has an empty
 * body.
 */
package com.nordenor.sign.activity.contract.create;

import android.os.Bundle;

import com.nordenor.sign.R;
import com.nordenor.sign.base.BaseActivity;

public class ContractCreatEditMainActivity extends BaseActivity {

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contract_creat_edit_main_activity);
		initView();
	}
	
	
	
	/**
	 * Empty body: unlike the sibling screens, this one sets no title bar.
	 */
	private void initView() {
		
	}
}
