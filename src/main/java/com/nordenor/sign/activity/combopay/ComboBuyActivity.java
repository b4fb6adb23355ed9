/*
 * Shows the purchasable packages for one user type in a pull-to-refresh list. Loading is a
 * two-step chain: checkYearPack posts a checkYearPack request and reads exist and days from the
 * reply, and only then calls getProductPackage, which posts a second request and hands the
 * returned list plus those two values to CombobuyAdapter. Both requests build the same envelope
 * (token through AES.jiami, method, userId, req.userType) and branch the same way on the reply
 * status. Both read isperson, which initDate sets before the first request. Pulling to refresh
 * reruns the whole chain.
 */
package com.nordenor.sign.activity.combopay;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.nordenor.sign.R;
import com.nordenor.sign.adapt.CombobuyAdapter;
import com.nordenor.sign.base.BaseActivity;
import com.nordenor.sign.data.BackDate;
import com.nordenor.sign.data.ComboList;
import com.nordenor.sign.data.iProductPackageInfos;
import com.nordenor.sign.tool.AES;
import com.nordenor.sign.tool.HttpSender;
import com.nordenor.sign.tool.OnHttpResListener;
import com.nordenor.sign.tool.YqtSharedPreferencesTools;
import com.nordenor.sign.tool.gsonUtil;
import com.nordenor.sign.view.listview.RefreshLayout;

import java.util.List;

import org.ebookdroid.pdfdroid.analysis.Xmlread;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class ComboBuyActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    private ListView combobuylist;
    private RefreshLayout buy_swipe_layout;
    /**
     * User type from the "isperson" extra, defaulting to 1; sent as req.userType and passed on to
     * the adapter.
     */
    private int isperson;
    private CombobuyAdapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_combobuy);
        // Views are bound before initDate starts the requests, because the reply callbacks write
        // into combobuylist.
        initView();
        initDate();
    }

    private void initView() {
        initTitleIcon("购买套餐",R.drawable.yqt_back_arrow,0);
        initTitleText("","");
        combobuylist = findBaseViewById(R.id.combobuylist);
        buy_swipe_layout= findBaseViewById(R.id.combo_buy_swipe_layout);
        buy_swipe_layout.setOnRefreshListener(this);
    }
    private void initDate() {
        isperson =getIntent().getIntExtra("isperson",1);
        checkYearPack();
    }

    /**
     * Called only from checkYearPack's success path, so exist and day come from that reply; both
     * are passed to CombobuyAdapter unchanged.
     */
    private void getProductPackage(final int exist, final int day){

        String token = YqtSharedPreferencesTools.getToken(this);
        JSONObject json = new JSONObject();
        JSONObject req = new JSONObject();
        try {
            // Only the token goes through AES.jiami; userId is sent as stored, and the user type
            // rides in the nested req object.
            json.put("token", AES.jiami(token));
            json.put("method", "getProductPackage");
            json.put("userId", YqtSharedPreferencesTools.getUserId(this));
            req.put("userType", isperson);
            json.put("req", req);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The whole envelope is serialized and passed through Xmlread.getFromBASE64ByteEncode
        // before the POST; the second argument is the request's display name.
        new HttpSender("https://service.example/Mobile/callingInterface", "购买套餐", Xmlread.getFromBASE64ByteEncode(json.toString()),
                this, new OnHttpResListener() {
            @Override
            public void onSuccess(String result) {
                BackDate backDate = gsonUtil.getInstance().json2Bean(result, BackDate.class);
                String message = backDate.getMsg();
                String status = backDate.getStatus();
                // data is turned back into a string so gsonUtil can parse it a second time, here
                // into ComboList.
                String data = String.valueOf(backDate.getData());
                if(status.equals("0000")){
                    ComboList comboList = gsonUtil.getInstance().json2Bean(data,
                            ComboList.class);
                    comboList.getTotal();
                    List<iProductPackageInfos> iProductPackageInfos=comboList.getiProductPackageInfos();
                    // When the list is missing the current adapter is kept, so a refresh that
                    // returns no list leaves the earlier entries on screen.
                    if(iProductPackageInfos!=null){
                        adapter= new CombobuyAdapter(ComboBuyActivity.this,iProductPackageInfos,exist,day,isperson);
                        combobuylist.setAdapter(adapter);
                    }
                }else if(status.equals("9999")){
                    getrelogin(ComboBuyActivity.this);
                }else{
                    Toast.makeText(ComboBuyActivity.this,message,Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                Toast.makeText(ComboBuyActivity.this, "onError-->" + throwable.toString(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished(String name) {

            }
        }).send(HttpSender.HttpMode.Post);
    }

    /**
     * First step of every load. For example, reply data {"exist":1,"days":30} leads to
     * getProductPackage(1, 30). Data missing either key makes getInt throw JSONException, which is
     * caught below, so the package list is never requested and nothing is shown.
     */
    private void checkYearPack(){

        String token = YqtSharedPreferencesTools.getToken(this);
        JSONObject json = new JSONObject();
        JSONObject req = new JSONObject();
        try {
            json.put("token", AES.jiami(token));
            json.put("method", "checkYearPack");
            json.put("userId", YqtSharedPreferencesTools.getUserId(this));
            req.put("userType", isperson);
            json.put("req", req);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new HttpSender("https://service.example/Mobile/callingInterface", "购买套餐", Xmlread.getFromBASE64ByteEncode(json.toString()),
                this, new OnHttpResListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    BackDate backDate = gsonUtil.getInstance().json2Bean(result, BackDate.class);
                    String message = backDate.getMsg();
                    String status = backDate.getStatus();
                    String data = String.valueOf(backDate.getData());
                    if (status.equals("0000")) {
                        JSONObject jsonObject = new JSONObject(data);
                        int exist = jsonObject.getInt("exist");
                        int days = jsonObject.getInt("days");
                        getProductPackage(exist, days);
                    } else if (status.equals("9999")) {
                        getrelogin(ComboBuyActivity.this);
                    } else {
                        Toast.makeText(ComboBuyActivity.this, message, Toast.LENGTH_SHORT).show();
                        // The screen closes on this path because the second request is never made.
                        ComboBuyActivity.this.finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                // A network error only shows a toast; the list keeps whatever it last showed.
                Toast.makeText(ComboBuyActivity.this, "onError-->" + throwable.toString(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished(String name) {

            }
        }).send(HttpSender.HttpMode.Post);
    }

    @Override
    public void onRefresh() {
        // The spinner is cleared at once, not after the reply; checkYearPack then reruns both
        // requests and swaps in a new adapter when a list arrives.
        buy_swipe_layout.setRefreshing(false);
        checkYearPack();
    }
}
