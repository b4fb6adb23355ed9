/*
 * Shows a single filtered contract list chosen by the "type" intent extra. Type 1 (also the
 * default) sets the title "待签合同" and gives the fragment type 10. Type 2 sets "在签合同" and gives
 * fragment type 2. Any other value sets no title and leaves the frame empty.
 */
package com.nordenor.sign.activity.contract;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.nordenor.sign.R;
import com.nordenor.sign.activity.fragment.ContractListSignFragmet;
import com.nordenor.sign.base.BaseActivity;

public class ContractSortAllListActivity extends BaseActivity {
    private ContractListSignFragmet contractListFragmet;
    private FrameLayout listFragment;
    private String mark;
    private int type;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contract_all_seal_or_sign_activity);
        initView();
        initData();
    }

    private void initView() {
        listFragment = findBaseViewById(R.id.contract_all_seal_sign_frame);

    }

    private void initData() {
        Intent intent =getIntent();
        mark=intent.getStringExtra("mark");
        // A missing "type" extra falls back to 1, the "待签合同" list.
        type=intent.getIntExtra("type",1);
        if(type==1){
            initTitleIcon("待签合同", R.drawable.yqt_back_arrow, 0);
            initTitleText("", "");
            contractListFragmet =new ContractListSignFragmet();
            Bundle bundle = new Bundle();
            bundle.putInt("type", 10);
            contractListFragmet.setArguments(bundle);
            displayFragment(contractListFragmet);
        }else if(type==2){
            initTitleIcon("在签合同", R.drawable.yqt_back_arrow, 0);
            initTitleText("", "");
            contractListFragmet =new ContractListSignFragmet();
            Bundle bundle = new Bundle();
            bundle.putInt("type", 2);
            contractListFragmet.setArguments(bundle);
            displayFragment(contractListFragmet);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }
    /**
     * Same replace-and-commit as in ContractListActivity, but it targets
     * contract_all_seal_sign_frame.
     */
    public void displayFragment(Fragment fragment) {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.contract_all_seal_sign_frame, fragment);
        transaction.commitAllowingStateLoss();
    }
}
