/*
 * Shows the signed-in user's personal packages in a paged list with pull-to-refresh and load-more,
 * and links to buying a package and to the order history. onCreate builds the views and then
 * fetches page 1. onRefresh resets pagernumber to 1 and fetches again, while onLoad moves to the
 * next page only while fewer items are held than the last reported total. Each fetch posts a
 * getUserProductPackage request with userType 1, and its callback either replaces the list and
 * adapter (first page) or appends to them (later pages). pagernumber, total and mycomboInfos are
 * shared by these callbacks, so a failed load-more steps pagernumber back.
 */
package com.nordenor.sign.activity.combopay;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.nordenor.sign.R;
import com.nordenor.sign.adapt.ComboAdapter;
import com.nordenor.sign.base.BaseActivity;
import com.nordenor.sign.base.BaseData;
import com.nordenor.sign.data.BackDate;
import com.nordenor.sign.data.ComboList;
import com.nordenor.sign.data.MycomboInfo;
import com.nordenor.sign.tool.AES;
import com.nordenor.sign.tool.BtnClikTimeUtil;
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
 * 描述：我的套餐
 */
public class MyComboActivity extends BaseActivity implements View.OnClickListener, RefreshLayout.OnLoadListener
        , SwipeRefreshLayout.OnRefreshListener {
    private Button buy_btn;
    private RefreshLayout swipe_layout;
    private ListView combolist;
    private List<MycomboInfo> mycomboInfos;
    /**
     * Sent as pageNo. onLoad raises it before a load-more request, and onError lowers it again if
     * that request fails.
     */
    private int pagernumber = 1;
    private ComboAdapter adapter;
    /**
     * Item count from the last successful response, kept as text. It is null until then, and while
     * it is null onLoad never asks for another page.
     */
    private String total;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mycombo);
        initView();
        // The spinner is shown by hand because this first fetch does not come from a pull gesture.
        // onFinished hides it.
        swipe_layout.setRefreshing(true);
        initData(true);
    }

    private void initView() {
        initTitleIcon("我的套餐", R.drawable.yqt_back_arrow, 0);
        initTitleText("", "订单记录");
        buy_btn = findBaseViewById(R.id.buy_btn);
        combolist = findBaseViewById(R.id.combolist);
        swipe_layout = findBaseViewById(R.id.swipe_layout);
        combolist.setOnScrollListener(new SwpipeListViewOnScrollListener(swipe_layout));
        swipe_layout.setOnLoadListener(this);
        swipe_layout.setOnRefreshListener(this);
        buy_btn.setOnClickListener(this);
        // The base class's add view opens the order history with isperson 1, which that screen
        // sends as userType.
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyComboActivity.this, MyPayOrderListActivity.class);
                intent.putExtra("isperson", 1);
                startActivity(intent);
            }
        });
        // Starts empty so onLoad can call size() before any response arrives. The first page
        // replaces this list.
        mycomboInfos = new ArrayList<MycomboInfo>();
    }

    /**
     * 加载数据
     *
     * @param isfirst
     */
    private void initData(boolean isfirst) {
        String token = YqtSharedPreferencesTools.getToken(this);
        JSONObject jsonObject = new JSONObject();
        JSONObject subjsonObject = new JSONObject();
        try {
            jsonObject.put("token", AES.jiami(token));
            jsonObject.put("method", "getUserProductPackage");
            jsonObject.put("userId", YqtSharedPreferencesTools.getUserId(this));
            subjsonObject.put("userType", 1);//1，个人2，机构
            subjsonObject.put("pageNo", pagernumber);// 当前页(首页为1)
            subjsonObject.put("pageSize", BaseData.pageSize); // 每页条数
            jsonObject.put("req", subjsonObject);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        // The request JSON text goes through Xmlread.getFromBASE64ByteEncode before HttpSender
        // posts it.
        HttpSender httpSender = new HttpSender("https://api.signing.example/Mobile/callingInterface", "我的套餐",
                Xmlread.getFromBASE64ByteEncode(jsonObject.toString()),
                this, new OnHttpResListener() {
            @Override
            public void onFinished(String content) {
                // This runs after success and after failure alike, so the pull spinner, and for a
                // load-more the footer indicator, are cleared either way.
                swipe_layout.setRefreshing(false);
                if (!isfirst) {
                    swipe_layout.setLoading(false);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (!isfirst) {
                    // Undoes onLoad's increment, so a retry asks for the same page again. For
                    // example, a failed page 2 sets pagernumber back to 1, and the next load-more
                    // asks for 2.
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
                // String.valueOf turns a null data field into the text "null" before it is parsed.
                String data = String.valueOf(backDate.getData());
                if (status.equals("0000")) {
                    ComboList comboList = gsonUtil.getInstance().json2Bean(data, ComboList.class);
                    total = comboList.getTotal();
                    // An empty result only adds a toast. The list and adapter are still set below.
                    if (total.equals("0")) {
                        ToastTool.showToast(MyComboActivity.this, "列表为空");
                    }
                    if (isfirst) {
                        mycomboInfos.clear();
                        // The cleared list is dropped in favour of the response's list, and a new
                        // adapter wraps it. Later appends and updateListView therefore work on the
                        // response's list.
                        mycomboInfos = comboList.getiUserPackageInfos();
                        adapter = new ComboAdapter(MyComboActivity.this, mycomboInfos);
                        combolist.setAdapter(adapter);
                    } else {
                        // Appends the next page to the list held since the first page and passes
                        // it back to the adapter.
                        mycomboInfos.addAll(comboList.getiUserPackageInfos());
                        adapter.updateListView(mycomboInfos);
                    }
                } else if(status.equals("9999")){
                    // Status 9999 hands over to the base class's getrelogin. Any other status that
                    // is not 0000 shows the server's msg.
                    getrelogin(MyComboActivity.this);
                }else {
                    Toast.makeText(MyComboActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            }
        }, false);
        httpSender.send(HttpSender.HttpMode.Post);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buy_btn:
                // The buy screen opens only when BtnClikTimeUtil.isFastClick() returns true, and
                // it receives isperson 1.
                if (BtnClikTimeUtil.isFastClick()) {
                    Intent intent = new Intent(this, ComboBuyActivity.class);
                    intent.putExtra("isperson", 1);//企业传2
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        pagernumber = 1;
        initData(true);
    }

    /**
     * 上拉加载
     */
    @Override
    public void onLoad() {
        // Asks for another page only while fewer items are held than total. For example, total
        // "25" with 10 held moves pagernumber from 1 to 2, while 25 held stops paging. parseInt
        // throws if total is not numeric text.
        if (total != null && mycomboInfos.size() < Integer.parseInt(total)) {
            pagernumber++;
            initData(false);
        } else {
            swipe_layout.setLoading(false);
            // The last-page toast is skipped when only page 1 was ever requested.
            if (pagernumber > 1) {
                ToastTool.showToast(MyComboActivity.this, "已经是最后一页");
            }
        }
    }
}
