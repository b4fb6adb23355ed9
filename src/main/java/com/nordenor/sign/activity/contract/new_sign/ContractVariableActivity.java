/*
 * Shows a contract's header details and the list of values set on it. The header comes straight
 * from a ContractBaseInfoBean passed in the launching intent. The list is fetched from the server
 * by contract ID and handed to ContractVariableAdapter. onCreate must set the layout and bind
 * views before initData, since both showTopInfo and the response handler write into bound views.
 */
package com.nordenor.sign.activity.contract.new_sign;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nordenor.sign.R;
import com.nordenor.sign.activity.bean.BaseBean;
import com.nordenor.sign.activity.bean.ContractBaseInfoBean;
import com.nordenor.sign.adapt.ContractVariableAdapter;
import com.nordenor.sign.base.BaseActivity;
import com.nordenor.sign.base.BaseDataURL;
import com.nordenor.sign.tool.AES;
import com.nordenor.sign.tool.HttpSender;
import com.nordenor.sign.tool.OnHttpResListener;
import azt.com.tools.ToastTool;
import com.nordenor.sign.tool.YqtSharedPreferencesTools;

import java.util.List;

import org.ebookdroid.pdfdroid.analysis.Xmlread;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class ContractVariableActivity extends BaseActivity {
	@Bind(R.id.contract_sign_lin_back)//返回
			LinearLayout contractSignLinBack;
	@Bind(R.id.variable_lv)//列表
			ListView variableLv;
    @Bind(R.id.contract_sign_tv_title)
    TextView contractSignTvTitle;
    @Bind(R.id.contract_sign_tv_starter)
    TextView contractSignTvStarter;
    @Bind(R.id.contract_sign_tv_name)
    TextView contractSignTvName;
    @Bind(R.id.contract_sign_tv_type)
    TextView contractSignTvType;
    @Bind(R.id.contract_sign_tv_number)
    TextView contractSignTvNumber;
    @Bind(R.id.contract_sign_tv_time)
    TextView contractSignTvTime;

    /**
     * Supplied by the caller under the extra key "ContractBaseInfoBean" and read once in initData.
     */
    private ContractBaseInfoBean baseInfoBean;
    private ContractVariableAdapter adapter;
    /**
     * Read from the "contractId" intent extra and sent as the contractId field of the request.
     */
    private String contractId;//合同ID

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contract_variable);
		ButterKnife.bind(this);
		initData();
	}

	/**
	 * Both extras are expected. A missing bean comes back null, and showTopInfo then throws on its
	 * first getter.
	 */
	private void initData() {
        Intent intent = getIntent();
        contractId = intent.getStringExtra("contractId");
        baseInfoBean = (ContractBaseInfoBean) intent.getSerializableExtra("ContractBaseInfoBean");
      //签署信息头
        showTopInfo(baseInfoBean);
        // The header is filled before this call, and the list stays empty until the response
        // handler sets an adapter.
        toVariable();
	}


    /**
     * Writes bean values straight into the bound TextViews, so it needs a non-null bean and must
     * run after ButterKnife.bind.
     */
    private void showTopInfo(ContractBaseInfoBean baseInfoBean) {
        contractSignTvTitle.setText(baseInfoBean.getName());
        contractSignTvStarter.setText(baseInfoBean.getOriginator());
        contractSignTvName.setText(baseInfoBean.getName());
        contractSignTvType.setText(baseInfoBean.getTypeName());
        contractSignTvNumber.setText(baseInfoBean.getCode());
        contractSignTvTime.setText(baseInfoBean.getCreateDate());
    }

    /**
     * Sends the encrypted token, the user ID and the contract ID as an encoded JSON string to the
     * findValueSetByContractId endpoint. A JSONException while building only prints a trace, and
     * the request still goes out with whatever fields were put before it.
     */
    private void toVariable() {
		JSONObject jsonObject = new JSONObject();
		try {
			String token = YqtSharedPreferencesTools.getToken(this);
			String userId = YqtSharedPreferencesTools.getUserId(this);
			jsonObject.put("token", AES.jiami(token));
			jsonObject.put("userId",userId);
			jsonObject.put("contractId",contractId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpSender httpSender = new HttpSender(BaseDataURL.getContractURL("findValueSetByContractId"), "", Xmlread.getFromBASE64ByteEncode(jsonObject.toString()), this, new OnHttpResListener() {
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					// Both code and message are read before branching. A reply without a message
					// key throws here and falls into the catch, even when code is "0".
					String code = jsonObject.getString("code");
					String message = jsonObject.getString("message");
					if (code.equals("0")) {
						String data = jsonObject.getString("data");

						// The TypeToken subclass keeps the List<BaseBean> element type at runtime,
						// which Gson needs to build BaseBean items rather than generic maps.
						List<BaseBean> list = new Gson().fromJson(data, new TypeToken<List<BaseBean>>() {
						}.getType());
						// A fresh adapter is created for each successful response and replaces any
						// earlier one on the list.
						adapter = new ContractVariableAdapter(ContractVariableActivity.this,list);
						variableLv.setAdapter(adapter);
					} else if (code.equals("9999")) {
						// Code "9999" is handed to the base class's getrelogin instead of showing
						// the message.
						getrelogin(ContractVariableActivity.this);
					} else {
						ToastTool.showToast(ContractVariableActivity.this, message);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFinished(String finished) {

			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {

			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {

			}
		});
		httpSender.send(HttpSender.HttpMode.Update);

	}

	/**
	 * Reached through the ViewBinder's debouncing listener, and its only action is to close the
	 * activity.
	 */
	@OnClick(R.id.contract_sign_lin_back)
	public void onViewClicked() {

		finish();
	}
}
