/*
 * Shows a paged list of contracts that match a search key passed in the launching intent, fetched
 * from the contract service's findContractAllStatus call. initData reads the key and requests page
 * 1. The success callback either replaces the list and adapter on the first load, or appends to
 * the list on later pages. onLoad requests the next page while fewer items are held than the
 * server's total, and onError steps the page number back for such loads. Tapping an item opens the
 * audit screen for state 0 or 9 and the signing screen for any other state.
 */
package com.nordenor.sign.activity.contract;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.nordenor.sign.R;
import com.nordenor.sign.activity.bean.ContractListBean;
import com.nordenor.sign.activity.bean.ContractListDetailsBean;
import com.nordenor.sign.activity.contract.new_sign.ContractAuditActivity;
import com.nordenor.sign.activity.contract.new_sign.ContractSignningActivity;
import com.nordenor.sign.adapt.ContractSignAdapter;
import com.nordenor.sign.base.BaseActivity;
import com.nordenor.sign.base.BaseData;
import com.nordenor.sign.base.BaseDataURL;
import com.nordenor.sign.data.ContractBackData;
import com.nordenor.sign.data.ContractBackDataJs;
import com.nordenor.sign.tool.AES;
import com.nordenor.sign.tool.HttpSender;
import com.nordenor.sign.tool.OnHttpResListener;
import azt.com.tools.ToastTool;
import com.nordenor.sign.tool.YqtSharedPreferencesTools;
import com.nordenor.sign.tool.gsonUtil;
import com.nordenor.sign.view.SwpipeListViewOnScrollListener;
import com.nordenor.sign.view.listview.RefreshLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.ebookdroid.pdfdroid.analysis.Xmlread;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryDataActivity extends BaseActivity
	implements RefreshLayout.OnLoadListener, SwipeRefreshLayout.OnRefreshListener {
	private RefreshLayout swipe_layout;
	private ListView contractOrgLv;
	private ContractSignAdapter adapter;
	ContractListBean contractList;
	/**
	 * Loaded contracts, indexed by list position on click; replaced by the response list on the
	 * first load and appended to on later pages.
	 */
	private List<ContractListDetailsBean> iContracts;

	/** 缺省页数 */
	private int pagernumber = 1;
	/** 总条数 */
	private int total ;

	private Dialog loadDialog;
	/**
	 * Search text from the intent's "key" extra, sent as the request's name on every page.
	 */
	private String key;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_querydata);
		initView();
		initData();
	}
	private void initData() {
		iContracts = new ArrayList<>();
		key = getIntent().getStringExtra("key");
		getAllContractInfo(true,key);
	}

	private void initView() {
		initTitleIcon("查询合同", R.drawable.yqt_back_arrow, 0);
		initTitleText("", "");
		contractOrgLv = findBaseViewById(R.id.contract_personal_lv);
		swipe_layout = findBaseViewById(R.id.swipe_layout);
		contractOrgLv.setOnScrollListener(new SwpipeListViewOnScrollListener(swipe_layout));
		swipe_layout.setOnLoadListener(this);
		swipe_layout.setOnRefreshListener(this);
		contractOrgLv.setOnItemClickListener(new ContractItemOnClick());
	}
	private class ContractItemOnClick implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Both branches pass the same bean and showType "0"; only the target screen depends on
			// state.
			int state = iContracts.get(position).getState();
			Intent intent = new Intent();
			if(state==0||state==9){//进入合同审核页面
				intent.setClass(QueryDataActivity.this, ContractAuditActivity.class);
				intent.putExtra("ContractListDetailsBean", (Serializable) iContracts.get(position));
				intent.putExtra("showType", "0");
				startActivity(intent);
			}else{//合同签名页面
				intent.setClass(QueryDataActivity.this, ContractSignningActivity.class);
				intent .putExtra("ContractListDetailsBean" , (Serializable) iContracts.get(position)) ;
				intent.putExtra("showType", "0");
				startActivity(intent);
			}
		}
	}
	/**
	 * 请求合同列表接口
	 */
	private void getAllContractInfo(final boolean isfirst , String name) {
		JSONObject request = new JSONObject() ;
		try {
			// The token is sent through AES.jiami while userId goes as is; pageNum follows
			// pagernumber, so onLoad must raise it before calling here.
			String token = YqtSharedPreferencesTools.getToken(this);
			String userId = YqtSharedPreferencesTools.getUserId(this);
			request.put("token",AES.jiami(token));
			request.put("userId", userId);
			request.put("name", name);
			request.put("pageNum", pagernumber);
			request.put("pageSize",BaseData.pageSize);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The JSON text passes through Xmlread.getFromBASE64ByteEncode and becomes the body given
		// to HttpSender.
		String encode = Xmlread.getFromBASE64ByteEncode(request.toString());
		HttpSender sender = new HttpSender(BaseDataURL.getContractURL("findContractAllStatus"), "查询数据",encode, QueryDataActivity.this ,
			new OnHttpResListener() {
				@Override
				public void onSuccess(String result) {
					try {
						// The first parse reads only code and message: "0" means success, "9999"
						// triggers getrelogin, and any other code is shown as a toast.
						ContractBackData contractBackData = gsonUtil.getInstance().json2Bean(result,ContractBackData.class);
						String message = contractBackData.getMessage();
						String code = contractBackData.getCode();
						if("0".equals(code)){
							ContractBackDataJs contractBackDataJs = gsonUtil.getInstance().json2Bean(result,ContractBackDataJs.class);
							// The data field is turned back into text and parsed again as
							// ContractListBean, which carries the total count and this page's
							// items.
							String data = contractBackDataJs.getData().toString();
							contractList = gsonUtil.getInstance().json2Bean(data, ContractListBean.class);
							total = contractList.getTotal();//条数

							// An empty result still runs the branch below, so the list is reset to
							// empty on a first load.
							if(total==0){
								ToastTool.showToast(QueryDataActivity.this,"搜索结果为空");
							}
							if(isfirst){
								iContracts.clear();
								iContracts = contractList.getList();//合同列表
								adapter = new ContractSignAdapter(QueryDataActivity.this,iContracts);
								contractOrgLv.setAdapter(adapter);
							}else{
								iContracts.addAll(contractList.getList());
								adapter.updateListView(iContracts);
							}
						}else if("9999".equals(code)) {
							getrelogin(QueryDataActivity.this);
						}else {
							ToastTool.showToast(QueryDataActivity.this,message);
						}
					} catch (Exception e) {
						ToastTool.showToast(QueryDataActivity.this,e.toString());

					}
				}
				@Override
				public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
				}
				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					// If onLoad raised pagernumber from 2 to 3 and that request fails, it returns
					// to 2, so the next scroll asks for page 3 again.
					if (!isfirst) {
						pagernumber--;
					}
					Toast.makeText(QueryDataActivity.this, "onError-->" + ex.toString(), Toast.LENGTH_SHORT).show();
				}
				@Override
				public void onFinished(String result) {
					// Runs after both success and error; the loading footer is cleared only for
					// page loads, which are the only ones that set it.
					swipe_layout.setRefreshing(false);
					if (!isfirst) {
						swipe_layout.setLoading(false);
					}
				}

			}, false);
		sender.send(HttpSender.HttpMode.Update);
	}

	@Override
	public void onLoad() {
		// For example, with 10 items held and a total of 25, page 2 is requested; once 25 are
		// held, the footer is simply hidden.
		if(iContracts.size() < total){
			pagernumber++;
			getAllContractInfo(false,key);
		}else{
			swipe_layout.setLoading(false);
		}
	}
	@Override
	public void onRefresh() {
		// Pulling to refresh only hides the indicator; no new request is made.
		swipe_layout.setRefreshing(false);
	}

}
