/*
 * Lists the seals handed over by the caller and returns the one the user taps. The list arrives as
 * a serializable intent extra and is shown through SealListAdapt. A tap sends the chosen SealBean
 * back with result code 7 and closes the screen; the back button simply closes it.
 */
package com.nordenor.sign.activity.contract.new_sign;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.nordenor.autolayout.config.AutoLayoutConifg;
import com.nordenor.sign.R;
import com.nordenor.sign.activity.bean.SealBean;
import com.nordenor.sign.adapt.SealListAdapt;
import com.nordenor.sign.base.BaseActivity;
import com.nordenor.sign.view.WaitingDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ContractSealListActivity extends BaseActivity {
    private LinearLayout backBtn;
    private ListView seSealLv;

    private Dialog loadingView;
    private List<SealBean> sealBeans;
    private SealListAdapt sealListAdapt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scales the layout against a 1080x1920 design size, and must run before setContentView.
        AutoLayoutConifg.getInstance().useDynamicDesignSize(1080, 1920).init(this);
        setContentView(R.layout.azt_activity_seseal_list);

        initView();
        initData();

    }

    private void initData() {
        sealBeans = new ArrayList<>();
        loadingView = new Dialog(this, R.style.loading_dialog);
        WaitingDialog.createCustomDialog(this,loadingView);

        // Replaces the empty list created above with the caller's list, and the item-click handler
        // reads from this same list.
        sealBeans = (List<SealBean>) getIntent().getSerializableExtra("sealBeans");
        seSealLv.setAdapter(new SealListAdapt(this,sealBeans));


    }

    private void initView() {
        backBtn = findBaseViewById(R.id.lin_back_seseal_list);
        seSealLv = findBaseViewById(R.id.lv_seseal_list);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        seSealLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // The position indexes the same list the adapter shows, so the returned bean
                // matches the tapped row.
                intent.putExtra("SealBean", (Serializable) sealBeans.get(position));
                // The caller must check for result code 7 and read the "SealBean" extra to receive
                // the selection.
                setResult(7, intent);
                finish();
            }
        });
    }
}
