/*
 * Builds the contract-creation type selection screen: onCreate sets the layout, then initView sets
 * the title and binds the expandable list, then initData calls getData.
 */
package com.nordenor.sign.activity.contract.create;

import android.os.Bundle;
import android.widget.ExpandableListView;

import com.nordenor.sign.R;
import com.nordenor.sign.base.BaseActivity;

public class ContractCreatChooseTypeActivity extends BaseActivity {

	/**
	 * Looked up in initView from the screen layout.
	 */
	private ExpandableListView fileTypeExLv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contract_creat_choose_type_activity);
		initView();
		initData();
	}
	private void initView() {
		initTitleIcon("发起合同", R.drawable.yqt_back_arrow, 0);
		initTitleText("", "");
		fileTypeExLv = findBaseViewById(R.id.contract_creat_type_exlv);
	}
	private void initData() {
		getData();
	}
	public void getData() {
		
	}

}
