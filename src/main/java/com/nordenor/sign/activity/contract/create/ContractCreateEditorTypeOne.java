/*
 * Opens the type-one contract editor by loading its layout; initView does nothing.
 */
package com.nordenor.sign.activity.contract.create;

import android.os.Bundle;

import com.nordenor.sign.R;
import com.nordenor.sign.base.BaseActivity;

public class ContractCreateEditorTypeOne extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contract_creat_edit_one);
		initView();
	}
	
	/**
	 * Empty body, so this screen has no title bar and wires no views.
	 */
	private void initView() {
		
	}
}
