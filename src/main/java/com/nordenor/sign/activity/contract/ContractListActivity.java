/*
 * Shows the user's contracts as tabbed lists with a search box. Each tab replaces the fragment in
 * myframe with a new ContractListSignFragmet that carries a "type" argument, and colours that
 * tab's label red and the others gray. The search box posts queryContractById with the typed text
 * and shows the reply as a toast. contractListFragmet always points at the fragment shown last,
 * and onRestart asks it to refresh.
 */
package com.nordenor.sign.activity.contract;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordenor.sign.R;
import com.nordenor.sign.activity.fragment.ContractListSignFragmet;
import com.nordenor.sign.base.BaseActivity;
import com.nordenor.sign.data.BackDate;
import com.nordenor.sign.tool.AES;
import com.nordenor.sign.tool.HttpSender;
import com.nordenor.sign.tool.OnHttpResListener;
import azt.com.tools.ToastTool;
import com.nordenor.sign.tool.YqtSharedPreferencesTools;
import com.nordenor.sign.tool.gsonUtil;
import com.nordenor.sign.view.AddAndSubEditText;

import org.ebookdroid.pdfdroid.analysis.Xmlread;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class ContractListActivity extends BaseActivity implements View.OnClickListener {


    private RelativeLayout allLin;
    private RelativeLayout toSignLin;
    private RelativeLayout signedLin;
    private RelativeLayout signningLin;
    private TextView tv_all;
    private TextView tv_wait1;
    private TextView tv_wait2;
    private TextView tv_waited;
    private FrameLayout myframe;

    private String mark;
    private AddAndSubEditText etSearch;
    /**
     * Reassigned on each tab switch, so onRestart refreshes only the list currently on screen.
     */
    private ContractListSignFragmet contractListFragmet;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contract_personal_activity);
        initView();
    }
    private void initView() {

        allLin = findBaseViewById(R.id.contract_personal_relat_all);
        toSignLin = findBaseViewById(R.id.contract_personal_relat_sign);
        signedLin = findBaseViewById(R.id.contract_personal_relat_sign_off);
        signningLin = findBaseViewById(R.id.contract_personal_relat_sign_on);
        tv_all = findBaseViewById(R.id.tv_all);
        tv_wait1 = findBaseViewById(R.id.tv_wait1);
        tv_wait2 = findBaseViewById(R.id.tv_wait2);
        tv_waited = findBaseViewById(R.id.tv_waited);
        myframe = findBaseViewById(R.id.myframe);
        etSearch = findBaseViewById(R.id.etSearch);
        // These starting colours match the type 0 list shown at the end of initView.
        tv_all.setTextColor(Color.RED);
        tv_wait1.setTextColor(Color.GRAY);
        tv_wait2.setTextColor(Color.GRAY);
        tv_waited.setTextColor(Color.GRAY);
        allLin.setOnClickListener(this);
        toSignLin.setOnClickListener(this);
        signedLin.setOnClickListener(this);
        signningLin.setOnClickListener(this);
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // 搜索键或未指定动作时按编号查找
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
                    // A search runs for a soft-keyboard action (null event) or on key down only,
                    // so a hardware Enter press triggers a single lookup.
                    if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                        // The trimmed text is sent as is, so an empty box sends an empty
                        // contractId.
                        queryContractById(etSearch.getText().toString().trim());
                        // 处理事件
                        return true;
                    }
                }
                // Returning false lets the editor handle any other action in its default way.
                return false;
            }
        });

        initTitleIcon("合同管理", R.drawable.yqt_back_arrow, 0);
        initTitleText("", "");
        // Opens on the type 0 list, the same list the first tab shows.
        contractListFragmet =new ContractListSignFragmet();
        Bundle bundle = new Bundle();
        bundle.putInt("type", 0);
        contractListFragmet.setArguments(bundle);
        displayFragment(contractListFragmet);
    }

/**
 * onRestart runs only when the activity comes back after being stopped, not on first launch, so
 * the list refreshes on return without loading twice at startup.
 */
@Override
protected void onRestart() {
    super.onRestart();
    contractListFragmet.setRefresh();
}

    /**编号查找
     */
    private void queryContractById(final String contractId) {
        final JSONObject jsonReq = new JSONObject();
        final JSONObject req = new JSONObject();
        try {
            String token = YqtSharedPreferencesTools.getToken(this);
            String userId = YqtSharedPreferencesTools.getUserId(this);
            jsonReq.put("token", AES.jiami(token));
            jsonReq.put("method", "queryContractById");
            jsonReq.put("userId", userId);
            req.put("contractId", contractId);
            jsonReq.put("req", req);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new HttpSender("https://sign-api.example/Mobile/callingInterface", "合同列表", Xmlread.getFromBASE64ByteEncode(jsonReq.toString()),this, new OnHttpResListener() {
            @Override
            public void onSuccess(String result) {
                BackDate back = gsonUtil.getInstance().json2Bean(result, BackDate.class);
                String msg = back.getMsg();
                String flag = back.getStatus();
                // String.valueOf turns a null data field into the text "null", so a success with
                // no data shows "数据返回null".
                String resultData = String.valueOf(back.getData());
                if ("0000".equals(flag)) {
                    ToastTool.showToast(ContractListActivity.this, "数据返回" + resultData);
                } else if("9999".equals(flag)){
                    getrelogin(ContractListActivity.this);
                } else {
                    ToastTool.showToast(ContractListActivity.this, "数据返回" + msg);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }
            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }
            @Override
            public void onFinished(String finished) {

            }
        }).send(HttpSender.HttpMode.Post);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.contract_personal_relat_all:
                contractListFragmet =new ContractListSignFragmet();
                Bundle bundle = new Bundle();
                bundle.putInt("type", 0);
                contractListFragmet.setArguments(bundle);
                displayFragment(contractListFragmet);
                tv_all.setTextColor(Color.RED);
                tv_wait1.setTextColor(Color.GRAY);
                tv_wait2.setTextColor(Color.GRAY);
                tv_waited.setTextColor(Color.GRAY);
                break;
            case R.id.contract_personal_relat_sign:
                contractListFragmet =new ContractListSignFragmet();
                Bundle bundle1 = new Bundle();
                bundle1.putInt("type", 1);
                contractListFragmet.setArguments(bundle1);
                displayFragment(contractListFragmet);
                tv_all.setTextColor(Color.GRAY);
                tv_wait1.setTextColor(Color.RED);
                tv_wait2.setTextColor(Color.GRAY);
                tv_waited.setTextColor(Color.GRAY);
                break;
            case R.id.contract_personal_relat_sign_off:
                contractListFragmet =new ContractListSignFragmet();
                Bundle bundle2 = new Bundle();
                bundle2.putInt("type", 2);
                contractListFragmet.setArguments(bundle2);
                displayFragment(contractListFragmet);
                tv_all.setTextColor(Color.GRAY);
                tv_wait1.setTextColor(Color.GRAY);
                tv_wait2.setTextColor(Color.RED);
                tv_waited.setTextColor(Color.GRAY);
                break;
            case R.id.contract_personal_relat_sign_on:
                contractListFragmet =new ContractListSignFragmet();
                Bundle bundle3 = new Bundle();
                bundle3.putInt("type", 3);
                contractListFragmet.setArguments(bundle3);
                displayFragment(contractListFragmet);
                tv_all.setTextColor(Color.GRAY);
                tv_wait1.setTextColor(Color.GRAY);
                tv_wait2.setTextColor(Color.GRAY);
                tv_waited.setTextColor(Color.RED);
                break;
            // Type 4 leaves every tab label gray.
            case R.id.contract_personal_lin_archive:
                contractListFragmet =new ContractListSignFragmet();
                Bundle bundle4 = new Bundle();
                bundle4.putInt("type", 4);
                contractListFragmet.setArguments(bundle4);
                displayFragment(contractListFragmet);
                tv_all.setTextColor(Color.GRAY);
                tv_wait1.setTextColor(Color.GRAY);
                tv_wait2.setTextColor(Color.GRAY);
                tv_waited.setTextColor(Color.GRAY);
                break;
            default:
                break;
        }
    }
    /**
     * replace removes whatever fragment myframe held before. commitAllowingStateLoss lets the
     * commit go through even after the activity's state is saved, at the cost that the change can
     * be lost if the activity is later restored.
     */
    public void displayFragment(Fragment fragment) {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.myframe, fragment);
        transaction.commitAllowingStateLoss();
    }
}
