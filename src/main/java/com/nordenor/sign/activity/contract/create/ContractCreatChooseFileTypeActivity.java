/*
 * Opens the screen for adding a contract file, setting only its layout and a titled bar with a
 * back arrow.
 */
package com.nordenor.sign.activity.contract.create;

import android.os.Bundle;

import com.nordenor.sign.R;
import com.nordenor.sign.base.BaseActivity;

public class ContractCreatChooseFileTypeActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contract_creat_choose_file_type_activity);
		initView();
	}

	/**
	 * The title is set with an icon, and both title texts are left empty.
	 */
	private void initView() {
		initTitleIcon("新增合同文件", R.drawable.yqt_back_arrow, 0);
		initTitleText("", "");
		
	}

}
