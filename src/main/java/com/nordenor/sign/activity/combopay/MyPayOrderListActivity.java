/*
 * Lists a user's orders page by page for the personal or the organisation side, chosen by the
 * isperson extra. initView reads isperson, and initDate then posts a getUserOrder request that
 * carries pagernumber and isperson as userType. onSuccess either replaces myOrderInfos and the
 * adapter (first page) or appends to them (later pages). onRefresh starts over from page 1. onLoad
 * asks for the next page only while total is greater than the number of orders held, and a failed
 * load-more steps pagernumber back.
 */
package com.nordenor.sign.activity.combopay;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.nordenor.sign.R;
import com.nordenor.sign.adapt.OrderPayListAdapter;
import com.nordenor.sign.base.BaseActivity;
import com.nordenor.sign.base.BaseData;
import com.nordenor.sign.data.BackDate;
import com.nordenor.sign.data.ComboList;
import com.nordenor.sign.data.MyOrderInfo;
import com.nordenor.sign.tool.AES;
import com.nordenor.sign.tool.HttpSender;
import com.nordenor.sign.tool.OnHttpResListener;
import azt.com.tools.ToastTool;
import com.nordenor.sign.tool.YqtSharedPreferencesTools;
import com.nordenor.sign.tool.gsonUtil;
import com.nordenor.sign.view.SwpipeListViewOnScrollListener;
import com.nordenor.sign.view.listview.RefreshLayout;

import java.util.List;

import org.ebookdroid.pdfdroid.analysis.Xmlread;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * 描述：个人或企业订单列表
 */
public class MyPayOrderListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener
        , RefreshLayout.OnLoadListener {
    private ListView orderlist;
    private int pagernumber = 1;
    private RefreshLayout payListRefesh;
    /**
     * Stays null until a response with a non-zero total arrives, because the "0" branch never
     * assigns it.
     */
    private List<MyOrderInfo> myOrderInfos;
    /**
     * Parsed from the response's total. It stays 0 until a non-empty page arrives.
     */
    private int total;
    private OrderPayListAdapter adapter;
    /**
     * Defaults to 1 when the extra is missing. MyComboActivity sends 1 and OrgComboActivity sends
     * 2.
     */
    private int isperson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myorderlist);
        // initView has to run first because it reads isperson, which initDate sends.
        initView();
        initDate(true);

    }

    private void initDate(Boolean isfirst) {
        String token = YqtSharedPreferencesTools.getToken(this);
        JSONObject jsonObject = new JSONObject();
        JSONObject subjsonObject = new JSONObject();
        try {
            jsonObject.put("token", AES.jiami(token));
            jsonObject.put("method", "getUserOrder");
            jsonObject.put("userId", YqtSharedPreferencesTools.getUserId(this));
            subjsonObject.put("pageNo", pagernumber);// 当前页(首页为1)
            subjsonObject.put("pageSize", BaseData.pageSize); // 每页条数
            // Sent as text, so isperson 2 goes out as "2", while the package screens send userType
            // as a number.
            subjsonObject.put("userType", isperson + "");
            jsonObject.put("req", subjsonObject);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        HttpSender httpSender = new HttpSender("https://api.signing.example/Mobile/callingInterface",
                "我的订单列表", Xmlread.getFromBASE64ByteEncode(jsonObject.toString()),
                this, new OnHttpResListener() {
            // onRefresh clears its spinner before sending; the load indicator is cleared here
            // once a load-more request ends.
            @Override
            public void onFinished(String content) {
                if (!isfirst) {
                    payListRefesh.setLoading(false);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (!isfirst) {
                    // Undoes onLoad's increment, so a retry asks for the same page again.
                    pagernumber--;
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onSuccess(String content) {
                BackDate backDate = gsonUtil.getInstance().json2Bean(content, BackDate.class);
                String msg = backDate.getMsg();
                String status = backDate.getStatus();
                // A missing data field stays null here instead of becoming the text "null".
                String data = backDate.getData() == null ? null : backDate.getData().toString();
                if (status.equals("0000")) {
                    ComboList comboList = gsonUtil.getInstance().json2Bean(data, ComboList.class);
                    // When the total is "0", neither total nor the list nor the adapter changes.
                    if (comboList.getTotal().equals("0")) {
                        ToastTool.showToast(MyPayOrderListActivity.this, "订单列表为空");
                    } else {
                        // parseInt throws if total is not numeric text.
                        total = Integer.parseInt(comboList.getTotal());
                        if (isfirst) {
                            // The first page, including every refresh, swaps in the response's
                            // list and a new adapter, which drops the pages held before.
                            myOrderInfos = comboList.getiOrdersInfos();
                            adapter = new OrderPayListAdapter(MyPayOrderListActivity.this, myOrderInfos);
                            orderlist.setAdapter(adapter);
                        } else {
                            // Later pages are appended to the list the adapter already holds.
                            myOrderInfos.addAll(comboList.getiOrdersInfos());
                            adapter.updateListView(myOrderInfos);
                        }
                    }
                } else if (status.equals("9999")) {
                    // Status 9999 hands over to the base class's getrelogin. Any other status that
                    // is not 0000 shows the server's msg.
                    getrelogin(MyPayOrderListActivity.this);
                } else {
                    Toast.makeText(MyPayOrderListActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
        httpSender.send(HttpSender.HttpMode.Post);
    }

    private void initView() {
        isperson = getIntent().getIntExtra("isperson", 1);
        initTitleIcon("历史订单", R.drawable.yqt_back_arrow, 0);
        initTitleText("", "");
        orderlist = findBaseViewById(R.id.orderlist);
        payListRefesh = findBaseViewById(R.id.order_pay_list_refresh);
        /**
         * 解决listview与refreshlayout冲突问题
         */
        orderlist.setOnScrollListener(new SwpipeListViewOnScrollListener(payListRefesh));
        payListRefesh.setOnRefreshListener(this);
        payListRefesh.setOnLoadListener(this);
    }

    @Override
    public void onRefresh() {
        pagernumber = 1;
        payListRefesh.setRefreshing(false);
        initDate(true);
    }

    @Override
    public void onLoad() {
        // The load indicator is cleared at once only when no further page is requested.
        // The null check covers a load-more that happens before any non-empty page has arrived.
        if (myOrderInfos != null && total > myOrderInfos.size()) {
            pagernumber++;
            // For example, total 25 with 10 orders held moves pagernumber from 1 to 2 and asks for
            // page 2.
            initDate(false);
        } else {
            payListRefesh.setLoading(false);
            // The last-page toast is skipped when only page 1 was ever requested.
            if (pagernumber > 1) {
                ToastTool.showToast(this, "已经是最后一页");
            }
        }
    }
}
