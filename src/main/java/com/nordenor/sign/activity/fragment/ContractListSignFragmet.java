/*
 * Shows a paged list of contracts for one category and opens an audit or signing screen when a row
 * is tapped. The category comes from the fragment's "type" argument and chooses the server
 * endpoint. A swipe refresh or a call to setRefresh reloads page 1 and replaces the list.
 * Scrolling to the end calls onLoad, which asks for the next page and appends it. pagernumber and
 * total are shared across these calls, and a failed page load rolls pagernumber back.
 */
package com.nordenor.sign.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.nordenor.sign.R;
import com.nordenor.sign.activity.bean.ContractListBean;
import com.nordenor.sign.activity.bean.ContractListDetailsBean;
import com.nordenor.sign.activity.contract.new_sign.ContractAuditActivity;
import com.nordenor.sign.activity.contract.new_sign.ContractSignningActivity;
import com.nordenor.sign.adapt.ContractSignAdapter;
import com.nordenor.sign.base.BaseData;
import com.nordenor.sign.base.BaseDataURL;
import com.nordenor.sign.base.BaseFragment;
import com.nordenor.sign.data.ContractBackData;
import com.nordenor.sign.data.ContractBackDataJs;
import com.fenmevo.sdk.bean.LoginSuccessInfo;
import com.nordenor.sign.tool.AES;
import com.nordenor.sign.tool.HttpSender;
import com.nordenor.sign.tool.OnHttpResListener;
import azt.com.tools.ToastTool;
import com.nordenor.sign.tool.YqtSharedPreferencesTools;
import com.nordenor.sign.tool.gsonUtil;
import com.nordenor.sign.view.SwpipeListViewOnScrollListener;
import com.nordenor.sign.view.listview.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.ebookdroid.pdfdroid.analysis.Xmlread;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class ContractListSignFragmet extends BaseFragment implements RefreshLayout.OnLoadListener, SwipeRefreshLayout.OnRefreshListener {

    private ListView contractOrgLv;
    private ContractSignAdapter adapter;
    /**
     * Holds the rows the adapter shows; a first-page load replaces it with the server's list
     * object, and later pages append to it.
     */
    private List<ContractListDetailsBean> iContracts;
    private RelativeLayout nullImgRelat;
    ContractListBean contractList;
    private LoginSuccessInfo loginSuccessInfo;
    /**
     * type picks the endpoint, pagernumber is the 1-based page last requested, and total is the
     * server's row count used by onLoad to decide whether more pages exist.
     */
    private int type, pagernumber=1, total;
    private RefreshLayout swipe_layout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.contactlist_frg, container,false);
        iContracts = new ArrayList<>();

        // The fragment must be created with an arguments Bundle, or getArguments returns null and
        // this line throws.
        type = getArguments().getInt("type");

        nullImgRelat = inflate.findViewById(R.id.contract_relat_null);
        contractOrgLv = inflate.findViewById(R.id.contract_personal_lv);
        swipe_layout = inflate.findViewById(R.id.swipe_layout);
        swipe_layout.setOnLoadListener(this);
        swipe_layout.setOnRefreshListener(this);
        contractOrgLv.setOnScrollListener(new SwpipeListViewOnScrollListener(swipe_layout));

        // The spinner is turned on by hand because this first load is not started by a swipe
        // gesture; onFinished turns it off.
        swipe_layout.setRefreshing(true);
        getWaitingContractInfo(true);

        initData();

        return inflate;
    }

    private void initData() {
        // 从 SharedPreferences获取用户信息
        String sharedUserInfoStr = YqtSharedPreferencesTools.getsaveLogininfo(getActivity());
        gsonUtil gsonUtil = com.nordenor.sign.tool.gsonUtil.getInstance();
        loginSuccessInfo = gsonUtil.json2Bean(sharedUserInfoStr, LoginSuccessInfo.class);

        contractOrgLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The row's state decides the target screen: 0 or 9 open ContractAuditActivity,
                // any other value opens ContractSignningActivity; both receive the row bean and
                // the list type.
                int state = iContracts.get(position).getState();
                ContractListDetailsBean contractDetils = iContracts.get(position);
                Intent intent = new Intent();

                if (state == 0 || state == 9){
                    intent.setClass(getActivity(), ContractAuditActivity.class);
                    intent.putExtra("ContractListDetailsBean",contractDetils);
                    intent.putExtra("showType",type);
                    startActivity(intent);
                }else {
                    intent.setClass(getActivity(), ContractSignningActivity.class);
                    intent.putExtra("ContractListDetailsBean",contractDetils);
                    intent.putExtra("showType",type);
                    startActivity(intent);

                }

            }
        });

    }


    /**
     * Builds a JSON body with the token passed through AES.jiami, the user id, the page number and
     * the page size, then sends it to the endpoint that matches type. isfirst true replaces the
     * list; false appends a page.
     */
    private void getWaitingContractInfo(final boolean isfirst) {
        JSONObject jsonObject = new JSONObject();
        String iUrl = null;
        try {
            String sharedUserInfoStr = YqtSharedPreferencesTools.getToken(getActivity());
            String sharedUserId = YqtSharedPreferencesTools.getUserId(this.getActivity());

            jsonObject.put("token", AES.jiami(sharedUserInfoStr));
            jsonObject.put("userId", sharedUserId);

        // Types 10, 0, 1, 2 and 3 each map to one contract endpoint; any other type returns here
        // and sends no request.
        if (type == 10){
            iUrl = BaseDataURL.getContractURL("findContractToSign");

        }else if (type == 0){
            iUrl = BaseDataURL.getContractURL("findContractAllStatus");

        }else if (type == 1){
            iUrl = BaseDataURL.getContractURL("findContractToDo");

        }else if (type == 2){
            iUrl = BaseDataURL.getContractURL("findContractAtSigning");

        }else if (type == 3){
            iUrl = BaseDataURL.getContractURL("findContractSigned");

        }else {
            return;
        }
            jsonObject.put("pageNum", pagernumber);
            jsonObject.put("pageSize", BaseData.pageSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The whole JSON string is encoded by Xmlread.getFromBASE64ByteEncode before it becomes
        // the request body.
        String requestBody = Xmlread.getFromBASE64ByteEncode(jsonObject.toString());
        HttpSender httpSender = new HttpSender(iUrl, "合同列表", requestBody, getActivity(), new OnHttpResListener() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Undoes the increment made in onLoad, so the next scroll to the end asks for the
                // same page again; for example, a failed request for page 3 leaves pagernumber at
                // 2.
                if(!isfirst && pagernumber>1)
                    pagernumber--;
            }
            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }
            @Override
            public void onFinished(String name) {
                // The refresh spinner is always cleared, whether the request succeeded or failed;
                // the load-more footer is cleared only for page loads, since a first-page load
                // never started it.
                swipe_layout.setRefreshing(false);
                if(!isfirst)
                    swipe_layout.setLoading(false);
            }
            @Override
            public void onSuccess(String result) {
                try {
                    ContractBackData contractBackData =  gsonUtil.getInstance().json2Bean(result, ContractBackData.class);

                    String message = contractBackData.getMessage();
                    String code = contractBackData.getCode();

                    // "0" means success, "9999" leads to a fresh login through getrelogin, and any
                    // other code shows the server message.
                    if ("0".equals(code)) {
                        ContractBackDataJs contractBackDataJs;
                        if (contractBackData.getData() != null){

                            // The response is parsed a second time as ContractBackDataJs so its
                            // data field can be turned back into a string and parsed as
                            // ContractListBean.
                            contractBackDataJs = gsonUtil.getInstance().json2Bean(result,ContractBackDataJs.class);
                            contractList = gsonUtil.getInstance().json2Bean(contractBackDataJs.getData().toString(), ContractListBean.class);
                            total = contractList.getTotal();
                            // A total of zero hides the list and shows the empty view.
                            if (total == 0) {
                                nullImgRelat.setVisibility(View.VISIBLE);
                                contractOrgLv.setVisibility(View.GONE);
                            } else {
                                nullImgRelat.setVisibility(View.GONE);
                                contractOrgLv.setVisibility(View.VISIBLE);
                            }
                            if(isfirst){
                                iContracts.clear();
                                iContracts = contractList.getList();
                                // A new adapter is built on each first-page load because
                                // iContracts now points to a new list object.
                                adapter = new ContractSignAdapter(getActivity(), iContracts);
                                contractOrgLv.setAdapter(adapter);
                            }else{
                                // Later pages are appended to the current list, and the adapter is
                                // given the grown list.
                                iContracts.addAll(contractList.getList());
                                adapter.updateListView(iContracts);
                            }
                        }

                    } else if("9999".equals(code)){
                        getrelogin(getActivity());
                    }else {
                        ToastTool.showToast(getActivity(), message);
                    }
                } catch (Exception e) {
                    ToastTool.showToast(getActivity(), e.toString());
                }
            }
        }, false);
        httpSender.send(HttpSender.HttpMode.Update);
    }

    @Override
    public void onRefresh() {
        // A pull-to-refresh always starts again from page 1 and replaces what is shown.
        pagernumber=1;
        getWaitingContractInfo(true);
    }

    /**
     * Lets outside code force a reload from page 1 and shows the spinner, since no swipe gesture
     * started it.
     */
    public void setRefresh() {
        swipe_layout.setRefreshing(true);
        pagernumber=1;
        getWaitingContractInfo(true);
    }
    @Override
    public void onLoad() {
        // Another page is requested only while fewer rows are loaded than the server total; for
        // example, 20 loaded rows against a total of 25 request the next page, while 25 of 25 end
        // loading.
        if(iContracts.size()<total){
            pagernumber++;
            getWaitingContractInfo(false);
        }else{
            swipe_layout.setLoading(false);
            // The last-page toast is skipped when only page 1 was ever loaded.
            if(pagernumber>1)
                ToastTool.showToast(getActivity(), "已经是最后一页");
        }
    }
}
