/*
 * Shows a paged contract list with pull-to-refresh and load-more, fetched from a remote interface.
 * onCreateView reads the "type" and "mark" arguments, then requests page 1: all contracts when
 * type is "0", and a filtered query otherwise. onRefresh and setRefresh reset pagernumber to 1 and
 * replace the list, while onLoad increments pagernumber and appends the next page as long as fewer
 * items than total are held. Each request posts JSON carrying the encrypted token, and its
 * callback updates total, the empty-state view and the adapter. The shared state is pagernumber,
 * total, iContracts and adapter.
 */
package com.nordenor.sign.activity.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.nordenor.sign.R;
import com.nordenor.sign.adapt.ContractAdapter;
import com.nordenor.sign.base.BaseData;
import com.nordenor.sign.base.BaseFragment;
import com.nordenor.sign.data.BackDate;
import com.nordenor.sign.data.ComboList;
import com.nordenor.sign.data.iContract;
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

/**
 * 合同列表
 */




public class ContractListFragmet extends BaseFragment implements RefreshLayout.OnLoadListener,
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * 空数据白板
     */
    private RelativeLayout nullImgRelat;
    /**
     * Count reported by the last successful response. onLoad compares it with iContracts.size() to
     * decide whether another page exists; it is 0 until a response arrives, so load-more does
     * nothing before that.
     */
    private int total;
    /**
     * Comes from the fragment arguments, is copied into BaseData.mark and is sent as "mark" in
     * every request body.
     */
    private String mark;

    /**
     * 个人的listView
     */
    private ListView contractOrgLv;

    /**
     * 数据源
     */
    private List<iContract> iContracts;
    /**
     * adapter
     */
    private ContractAdapter adapter;
    /**
     * 页码
     */
    private int pagernumber = 1;
    /**
     * Drives both the pull-to-refresh and the load-more spinners, and onFinished switches them
     * off.
     */
    private RefreshLayout swipe_layout;
    /**
     * "0" routes to getAllContractInfo; any other value routes to getWaitingContractInfo, where
     * "100" and other values build different queries.
     */
    private String type;

    /**
     * getArguments() and its "type" entry must be non-null, or type.equals throws. iContracts is
     * created before the first request so onLoad sees size 0, and the refresh spinner is shown up
     * front because onFinished is what hides it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.contactlist_frg, container, false);
        iContracts = new ArrayList<>();
        type = getArguments().getString("type");
        mark = getArguments().getString("mark");
        BaseData.mark = mark;
        nullImgRelat = v.findViewById(R.id.contract_relat_null);
        contractOrgLv = v.findViewById(R.id.contract_personal_lv);
        swipe_layout = v.findViewById(R.id.swipe_layout);
        swipe_layout.setOnLoadListener(this);
        swipe_layout.setOnRefreshListener(this);
        contractOrgLv.setOnScrollListener(new SwpipeListViewOnScrollListener(swipe_layout));
        swipe_layout.setRefreshing(true);
        //0 是查看全部
        if(type.equals("0")){
            getAllContractInfo(true);
        }else{
            getWaitingContractInfo(true);
        }
        return v;
    }

    /**
     * 待我签的合同
     */
    private void getWaitingContractInfo(final boolean isfirst) {
        // If put throws JSONException it is only printed, and the request is still sent with
        // whatever fields were added before the failure.
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonReq = new JSONObject();
        try {
            String token = YqtSharedPreferencesTools.getToken(getActivity());
            String userId = YqtSharedPreferencesTools.getUserId(getActivity());
            jsonObject.put("token", AES.jiami(token));
            jsonObject.put("userId", userId);
            // "100" asks for queryTodoContract without a state field; any other type is sent as
            // the state of queryContract, so type "2" sends state "2".
            if(type.equals("100")){
                jsonObject.put("method","queryTodoContract");
            }else{
                jsonObject.put("method","queryContract");
                jsonReq.put("state",type);
            }
            jsonReq.put("code","");
            jsonReq.put("name","");
            // onLoad has already incremented pagernumber before calling here, so a load-more sends
            // the next page number.
            jsonReq.put("pageNo",pagernumber);
            jsonReq.put("pageSize", BaseData.pageSize);
            jsonReq.put("mark",mark);
            jsonObject.put("req",jsonReq);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpSender httpSender = new HttpSender("https://contracts.example/Mobile/callingInterface", "合同列表", Xmlread.getFromBASE64ByteEncode(jsonObject.toString()),getActivity(), new OnHttpResListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    // Status "0000" means success, "9999" triggers a relogin, and anything else
                    // toasts the server message. The data is parsed twice: once into ComboList for
                    // the rows, and once as a JSONObject to read total.
                    BackDate jsonretuls = gsonUtil.getInstance().json2Bean(result, BackDate.class);
                    String message = jsonretuls.getMsg();
                    String status = jsonretuls.getStatus();
                    if ("0000".equals(status)) {
                        String jsondata = jsonretuls.getData().toString();
                        ComboList comboList = gsonUtil.getInstance().json2Bean(jsondata, ComboList.class);
                        JSONObject jsqb=new JSONObject(jsondata);
                        total = jsqb.getInt("total");
                        // The empty view depends on the server's total, not on this page's size,
                        // so an empty later page leaves the list visible.
                        if(total==0){
                            nullImgRelat.setVisibility(View.VISIBLE);
                            contractOrgLv.setVisibility(View.GONE);
                        }else{
                            nullImgRelat.setVisibility(View.GONE);
                            contractOrgLv.setVisibility(View.VISIBLE);
                        }
                        // Set only after parsing reaches this point; onFinished reads it to decide
                        // whether the page increment must be undone.
                        pageLoaded = true;
                        // A first page replaces everything: iContracts is rebound to the new list
                        // and a fresh adapter is attached. Later pages append to the existing list
                        // and refresh the same adapter.
                        if(isfirst){
                            iContracts.clear();
                            iContracts=comboList.getiContracts();
                            adapter=new ContractAdapter(getActivity(),iContracts);
                            contractOrgLv.setAdapter(adapter);
                        }else{
                            iContracts.addAll(comboList.getiContracts());
                            adapter.updateListView(iContracts);
                        }
                    } else if ("9999".equals(status)) {
                        getrelogin(getActivity());
                    } else {
                        ToastTool.showToast(getActivity(), message);
                    }
                } catch (Exception e) {
                }
            }


            // Each request creates its own listener, so this flag tracks just that request and
            // starts false.
            private boolean pageLoaded;

            @Override
            public void onFinished(String result) {
                // For a load-more that produced no page, pagernumber goes back by one so the next
                // onLoad retries it. For example, if page 3 fails, pagernumber returns to 2 and
                // the next pull asks for 3 again.
                swipe_layout.setRefreshing(false);//关闭刷新
                if(!isfirst){
                    if(!pageLoaded && pagernumber>1){
                        pagernumber--;
                    }
                    swipe_layout.setLoading(false);//关闭加载
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }
        }, false);
        httpSender.send(HttpSender.HttpMode.Post);
    }

    /**
     * 所有合同
     */
    private void getAllContractInfo(final boolean isfirst){
        // Same flow as getWaitingContractInfo, but it always calls queryAllContract, adds an empty
        // searchKey and sends no state.
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonReq = new JSONObject();
        try {
            String token = YqtSharedPreferencesTools.getToken(getActivity());
            String userId = YqtSharedPreferencesTools.getUserId(getActivity());
            jsonObject.put("token", AES.jiami(token));
            jsonObject.put("method", "queryAllContract");
            jsonObject.put("userId", userId);
            jsonReq.put("code","");
            jsonReq.put("name","");
            jsonReq.put("searchKey","");
            jsonReq.put("pageNo",pagernumber);
            jsonReq.put("pageSize", BaseData.pageSize);
            jsonReq.put("mark",mark);
            jsonObject.put("req",jsonReq);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpSender httpSender = new HttpSender("https://contracts.example/Mobile/callingInterface", "合同列表", Xmlread.getFromBASE64ByteEncode(jsonObject.toString()),getActivity(), new OnHttpResListener() {
            @Override
            public void onSuccess(String result) {
                // Only JSONException is caught here, whereas getWaitingContractInfo catches every
                // Exception.
                try {
                    BackDate jsonretuls = gsonUtil.getInstance().json2Bean(result, BackDate.class);
                    String message = jsonretuls.getMsg();
                    String status = jsonretuls.getStatus();
                    if ("0000".equals(status)) {
                        String jsondata = jsonretuls.getData().toString();
                        ComboList comboList = gsonUtil.getInstance().json2Bean(jsondata, ComboList.class);
                        JSONObject jsqb=new JSONObject(jsondata);
                        total = jsqb.getInt("total");
                        if(total==0){
                            nullImgRelat.setVisibility(View.VISIBLE);
                            contractOrgLv.setVisibility(View.GONE);
                        }else{
                            nullImgRelat.setVisibility(View.GONE);
                            contractOrgLv.setVisibility(View.VISIBLE);
                        }
                        pageLoaded = true;
                        if(isfirst){
                            iContracts.clear();
                            iContracts=comboList.getiContracts();
                            adapter=new ContractAdapter(getActivity(),iContracts);
                            contractOrgLv.setAdapter(adapter);
                        }else{
                            iContracts.addAll(comboList.getiContracts());
                            adapter.updateListView(iContracts);
                        }
                    } else if ("9999".equals(status)) {
                        getrelogin(getActivity());
                    } else {
                        ToastTool.showToast(getActivity(), message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Per-request flag, as in getWaitingContractInfo; it stays false unless the success
            // branch completes.
            private boolean pageLoaded;

            @Override
            public void onFinished(String result) {
                // Hides the refresh spinner after every request, and for load-more requests also
                // undoes a failed page step and hides the loading spinner.
                swipe_layout.setRefreshing(false);//关闭刷新
                if(!isfirst){
                    if(!pageLoaded && pagernumber>1){
                        pagernumber--;
                    }
                    swipe_layout.setLoading(false);//关闭加载
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }
        }, false);
        httpSender.send(HttpSender.HttpMode.Post);
    }





    /**
     * Pull-to-refresh resets to page 1 and reloads with isfirst true, so the callback replaces the
     * list instead of appending.
     */
    @Override
    public void onRefresh() {
        pagernumber=1;
        if(type.equals("0")){
            getAllContractInfo(true);
        }else{
            getWaitingContractInfo(true);
        }
    }

    /**
     * Public entry for a forced reload; unlike onRefresh it is not triggered by a gesture, so it
     * turns the spinner on itself before resetting to page 1.
     */
    public void setRefresh(){
        swipe_layout.setRefreshing(true);
        pagernumber=1;
        if(type.equals("0")){
            getAllContractInfo(true);
        }else{
            getWaitingContractInfo(true);
        }
    }
    /**
     * With a pageSize of 10 and a total of 25, pages 2 and 3 raise the list to 20 and then 25. The
     * next call finds 25 < 25 false, stops loading and toasts the last-page message. A single-page
     * list stays at page 1, so the toast is skipped for it.
     */
    @Override
    public void onLoad() {
        if(iContracts.size()< total){
            pagernumber++;
            if(type.equals("0")){
                getAllContractInfo(false);
            }else{
                getWaitingContractInfo(false);
            }
        }else{
            swipe_layout.setLoading(false);
            if(pagernumber>1){
                ToastTool.showToast(getActivity(),"已经是最后一页");
            }
        }
    }
}
