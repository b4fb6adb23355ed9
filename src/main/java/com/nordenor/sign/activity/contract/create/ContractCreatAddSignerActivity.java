/*
 * Opens the add-signer screen: it loads its layout and sets a title with a back arrow, and wires
 * no data or listeners.
 */
package com.nordenor.sign.activity.contract.create;

import android.os.Bundle;

import com.nordenor.sign.R;
import com.nordenor.sign.base.BaseActivity;

public class ContractCreatAddSignerActivity extends BaseActivity {


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contract_creat_add_signer_activity);
		initeView();
	}

	/**
	 * Only the title bar is set up; this screen holds no other state.
	 */
	private void initeView() {
		initTitleIcon("增加签约人", R.drawable.yqt_back_arrow, 0);
		initTitleText("", "");
		
	}

}
