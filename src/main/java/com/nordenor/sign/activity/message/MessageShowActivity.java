/*
 * Shows a paged list of either system (type 0) or contract (type 1) messages, chosen by the
 * "messageActivity" intent extra. onCreate sets the title and wires pull-to-refresh and
 * scroll-to-load, then initData starts a first refresh. getMessage posts a request for page
 * pagernumber. On success it either replaces the adapter (refresh) or appends to newsInfos (load
 * more). Refreshed lists are cached in shared preferences, and getNewInfos serves them back when a
 * refresh fails. pagernumber, total and newsInfos are shared between onRefresh, onLoad and the
 * response callbacks, so paging depends on the order in which these run.
 */
package com.nordenor.sign.activity.message;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.nordenor.sign.R;
import com.nordenor.sign.adapt.MessageShowXlistviewAdapt;
import com.nordenor.sign.base.BaseActivity;
import com.nordenor.sign.data.BackDate;
import com.nordenor.sign.data.ComboList;
import com.nordenor.sign.data.NewsInfo;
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

public class MessageShowActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, RefreshLayout.OnLoadListener {

    private ListView messageLv;
    /**
     * 0 selects system messages and 1 contract messages; any other value leaves the title unset
     * and disables caching.
     */
    private int messageType;

    MessageShowXlistviewAdapt adapt;

    /**
     * One-based page index sent as pageNo; onRefresh resets it to 1, onLoad increments it before a
     * request, and a failed load-more decrements it again.
     */
    private int pagernumber = 1;
    /**
     * Server-reported count of all matching messages, compared with newsInfos.size() to decide
     * whether another page exists.
     */
    private int total;

    private RefreshLayout refeshLay;
    /**
     * Entries for all loaded pages; null until the first non-empty successful refresh or the cache
     * fallback.
     */
    private List<NewsInfo> newsInfos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_show_activity);
        messageType = getIntent().getIntExtra("messageActivity", 0);
        initView();
        initData();
    }

    private void initView() {
        if (messageType == 0) {
            initTitleIcon("系统消息", R.drawable.yqt_back_arrow, 0);
        } else if (messageType == 1) {
            initTitleIcon("合同消息", R.drawable.yqt_back_arrow, 0);
        }
        initTitleText("", "");
        messageLv = findBaseViewById(R.id.message_show_xlv);
        refeshLay = findBaseViewById(R.id.message_list_refresh);
        messageLv.setOnScrollListener(new SwpipeListViewOnScrollListener(refeshLay));
        refeshLay.setOnRefreshListener(this);
        refeshLay.setOnLoadListener(this);
    }

    private void initData() {
        // Shows the spinner by hand, since setRefreshing does not trigger onRefresh; onFinished
        // hides it again.
        refeshLay.setRefreshing(true);
        getMessage(true);
    }

    /**
     * With refresh true, page pagernumber replaces the list; with false, that page is appended.
     * The outer object carries credentials and the method name, and the nested req object carries
     * the filter and paging.
     */
    public void getMessage(final Boolean refresh) {
        JSONObject jsonObject = new JSONObject();
        JSONObject req = new JSONObject();
        try {
            String token = YqtSharedPreferencesTools.getToken(MessageShowActivity.this);
            String userId = YqtSharedPreferencesTools.getUserId(MessageShowActivity.this);
            // The token is passed through AES.jiami before sending, while the user id goes as
            // stored.
            jsonObject.put("token", AES.jiami(token));
            jsonObject.put("method", "getNewsList");
            jsonObject.put("userId", userId);
            req.put("isRead", "0");
            req.put("newsType", messageType);
            req.put("pageNo", pagernumber);
            // Pages hold 8 entries, so with total 20 onLoad fetches pages 2 and 3 (8 + 8 + 4).
            req.put("pageSize", "8");
            jsonObject.put("req", req);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The JSON text is passed through Xmlread.getFromBASE64ByteEncode before posting.
        new HttpSender("https://service.example/Mobile/callingInterface", "信息详情获取", Xmlread.getFromBASE64ByteEncode(jsonObject.toString()), this, new OnHttpResListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    BackDate backDate = gsonUtil.getInstance().json2Bean(result, BackDate.class);
                    String msg = backDate.getMsg();
                    String status = backDate.getStatus();
                    // Only status "0000" carries list data; "9999" calls getrelogin, and any other
                    // status shows the server message.
                    if (status.equals("0000")) {
                        String data = backDate.getData().toString();
                        JSONObject jsonObject = new JSONObject(data);
                        // total is stored before the page is used, so onLoad can compare it with
                        // the list size.
                        total = jsonObject.getInt("total");
                        ComboList comboList = gsonUtil.getInstance().json2Bean(data, ComboList.class);
                        // An empty result keeps the current list and adapter, and only a refresh
                        // tells the user.
                        if (total == 0) {
                            if (refresh) {
                                ToastTool.showToast(MessageShowActivity.this, "消息列表为空");
                            }
                        } else {
                            if (refresh) {
                                // A refresh builds a new adapter around the new list, discarding
                                // earlier pages.
                                newsInfos = comboList.getNewsInfos();
                                adapt = new MessageShowXlistviewAdapt(MessageShowActivity.this, newsInfos, messageType);
                                messageLv.setAdapter(adapt);
                            } else {
                                // Load-more appends to the same list and hands it back to the
                                // existing adapter.
                                newsInfos.addAll(comboList.getNewsInfos());
                                adapt.updateListView(newsInfos);
                            }
                        }
                        // Only refreshed results reach the cache, so it holds the first page for
                        // this type.
                        if(refresh){
                            saveNewInfos(messageType ,newsInfos);
                        }
                    } else if (status.equals("9999")) {
                        getrelogin(MessageShowActivity.this);
                    } else {
                        ToastTool.showToast(MessageShowActivity.this, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // The exception text is shown to the user in a short toast.
                    Toast.makeText(MessageShowActivity.this, "onError-->" + e.toString(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failed refresh falls back to the cached first page for this message type. A
                // failed load-more steps the page counter back so the page is requested again.
                if(refresh) {
                    newsInfos = getNewInfos(messageType);
                    adapt = new MessageShowXlistviewAdapt(MessageShowActivity.this, newsInfos, messageType);
                    messageLv.setAdapter(adapt);
                    adapt.notifyDataSetChanged();
                } else {
                    pagernumber--;
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished(String result) {
                // Runs after both success and error; the refresh spinner is always cleared, but
                // the load footer only for load-more requests.
                refeshLay.setRefreshing(false);
                if(!refresh) {
                    refeshLay.setLoading(false);
                }

            }
        }, false).send(HttpSender.HttpMode.Post);
    }

    @Override
    public void onRefresh() {
        pagernumber = 1;
        getMessage(true);
    }

    @Override
    public void onLoad() {
        // Another page is requested only while fewer entries are held than total; for example,
        // total 20 with 16 held moves pagernumber from 2 to 3.
        if(newsInfos != null && total > newsInfos.size()){
            pagernumber ++ ;
            getMessage(false);
        }else {
            refeshLay.setLoading(false);
            // The last-page toast is skipped when only the first page was loaded, so a short
            // single-page list stays silent.
            if(pagernumber > 1) {
                ToastTool.showToast(this, "已经是最后一页");
            }
        }
    }

    /**
     * Writes the list to the preferences slot for type 0 or 1; other types are not stored.
     */
    public void saveNewInfos(int messagetype ,List<NewsInfo> newsInfos){
        if(messagetype == 0){
            YqtSharedPreferencesTools.saveSysMessage(MessageShowActivity.this,newsInfos);
        }else if(messagetype == 1){
            YqtSharedPreferencesTools.saveContractMessage(MessageShowActivity.this,newsInfos);
        }
    }

    /**
     * Reads the cached list for type 0 or 1; any other type yields null.
     */
    public List<NewsInfo> getNewInfos(int messagetype){
        if(messagetype == 0){
          return YqtSharedPreferencesTools.getSysMessage(MessageShowActivity.this);
        }else if(messagetype == 1){
          return  YqtSharedPreferencesTools.getContractMessage(MessageShowActivity.this);
        }
        return null ;
    }



}
