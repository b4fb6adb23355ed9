/*
 * Shows the signed-in user's certificate in a pull-to-refresh list and offers a button that opens
 * the seal-creation screen. Each resume and each pull-down posts a getCertInfo request carrying
 * the encrypted token, the user id and the user type from the launching intent. A "0000" reply
 * becomes a one-item list fed to a new adapter, "9999" starts the relogin flow, and any other
 * status hides the list and toasts the server message. The spinner is switched on before the
 * request and off in the request's onFinished callback.
 */
package com.nordenor.sign.activity.info;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nordenor.sign.R;
import com.nordenor.sign.adapt.UserInfoListViewAdapt;
import com.nordenor.sign.base.BaseActivity;
import com.nordenor.sign.data.BackDate;
import com.nordenor.sign.data.UserInfoCert;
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
import org.xutils.common.Callback.CancelledException;

public class AssistantListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener
{

    private ListView              infoLv;
    /**
     * The default "2" is replaced in initData by the intent extra, which getStringExtra returns as
     * null when the extra is absent.
     */
    private String                userType = "2";
    private RefreshLayout         refeshLay;
    private int                   showState;
    /**
     * A fresh list is created at the start of each request and again on success, so it holds at
     * most one certificate.
     */
    private List<UserInfoCert>    certs;
    /**
     * Static, so every instance of this activity shares it; onDestroy sets it back to null.
     */
    static UserInfoListViewAdapt  usadapt;

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.assistant_list_activity);

        initView();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Loading here rather than in onCreate re-fetches the certificate each time the screen
        // returns to the foreground, for example after SealCreatActivity closes.
        initData();
    }

    private void initView()
    {
        infoLv = findBaseViewById(R.id.assistant_lv);
        refeshLay = findBaseViewById(R.id.assistant_list_refresh);
        infoLv.setOnScrollListener(new SwpipeListViewOnScrollListener(refeshLay));
        refeshLay.setOnRefreshListener(this);

    }

    private void initData()
    {
        // The spinner started here is turned off only in the request's onFinished callback.
        refeshLay.setRefreshing(true);
        initTitleIcon("证书助手", R.drawable.yqt_back_arrow, 0);
        initTitleText("", "");
        userType = getIntent().getStringExtra("userType");
        getCertInfo(true);
        // add is inherited from BaseActivity; because this runs on every resume, the listener is
        // set again each time and replaces the previous one.
        add.setOnClickListener(new View.OnClickListener()
        {

            public void onClick(View v)
            {
                Intent intent = new Intent();
                intent.setClass(AssistantListActivity.this, SealCreatActivity.class);
                startActivity(intent);

            }
        });
    }

    /**
     * 获取证书信息
     */
    private void getCertInfo(Boolean query)
    {
        certs = new ArrayList<UserInfoCert>();
        JSONObject object = new JSONObject();
        JSONObject req = new JSONObject();
        try
        {
            String token = YqtSharedPreferencesTools.getToken(this);
            String loguserId = YqtSharedPreferencesTools.getUserId(this);
            // Only the token is encrypted; the user id goes as plain text, and userType is nested
            // inside a separate "req" object.
            object.put("token", AES.jiami(token));
            object.put("method", "getCertInfo");
            object.put("userId", loguserId);
            req.put("userType", userType);
            object.put("req", req);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        // The whole JSON request is encoded through Xmlread.getFromBASE64ByteEncode before the
        // POST.
        HttpSender sender = new HttpSender("https://uums.portal.example/Mobile/callingInterface", "助手", Xmlread.getFromBASE64ByteEncode(object.toString()), this, new OnHttpResListener()
        {

            @Override
            public void onSuccess(String result)
            {
                BackDate date = gsonUtil.getInstance().json2Bean(result, BackDate.class);
                String msg = date.getMsg();
                String status = date.getStatus();
                // The data payload is turned back into a string so Gson can parse it as a single
                // UserInfoCert rather than a list.
                String data = String.valueOf(date.getData());
                if (status.equals("0000"))
                {
                    Gson gson = new Gson();
                    UserInfoCert backDate = gson.fromJson(data, new TypeToken<UserInfoCert>()
                            {
                            }.getType());
                    certs = new ArrayList<UserInfoCert>();
                    certs.add(backDate);
                    usadapt = new UserInfoListViewAdapt(AssistantListActivity.this, certs);
                    infoLv.setAdapter(usadapt);
                    infoLv.setVisibility(View.VISIBLE);
                }
                else
                {
                    if (status.equals("9999"))
                    {
                        getrelogin(AssistantListActivity.this);
                    }
                    else
                    {
                        infoLv.setVisibility(View.GONE);
                        ToastTool.showToast(AssistantListActivity.this, msg);
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback)
            {

            }

            @Override
            public void onCancelled(CancelledException cex)
            {

            }

            @Override
            public void onFinished(String result)
            {
                // This is the only place the refresh spinner set in initData is switched off.
                refeshLay.setRefreshing(false);
            }
        }, false);
        sender.send(HttpSender.HttpMode.Post);

    }

    @Override
    public void onRefresh()
    {
        // A pull-down runs the same request, and a success builds a new adapter that replaces the
        // current one.
        getCertInfo(true);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Clears the shared static adapter, which was built with this activity, once the activity
        // is destroyed.
        usadapt = null;
    }
}
