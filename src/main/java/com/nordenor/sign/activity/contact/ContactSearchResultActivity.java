/*
 * Searches users by the key passed in the "search_key" extra and lists the matches.
 * getSearchResult sends a single request for page 1 with up to 999 rows, parses the reply's data
 * as a list of IAllUsers and hands a non-empty list to a new ContactResultAdapt. An empty result
 * shows a toast, status "9999" calls getrelogin, and any other status shows the server message.
 */
package com.nordenor.sign.activity.contact;

import android.os.Bundle;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nordenor.sign.R;
import com.nordenor.sign.adapt.ContactResultAdapt;
import com.nordenor.sign.base.BaseActivity;
import com.nordenor.sign.base.BaseDataURL;
import com.nordenor.sign.data.IAllUsers;
import com.nordenor.sign.tool.AES;
import com.nordenor.sign.tool.HttpSender;
import com.nordenor.sign.tool.OnHttpResListener;
import azt.com.tools.ToastTool;
import com.nordenor.sign.tool.YqtSharedPreferencesTools;

import java.lang.reflect.Type;
import java.util.List;

import org.ebookdroid.pdfdroid.analysis.Xmlread;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactSearchResultActivity extends BaseActivity {
    private String key;
    private ListView resultLv;
    /**
     * Holds the users from the last successful reply, or null before one arrives.
     */
    List<IAllUsers> iAllUsers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_search_activity);
        key = getIntent().getStringExtra("search_key");
        initView();
        initData();
    }


    private void initView(){
        initTitleIcon("联系人搜索", R.drawable.yqt_back_arrow, 0);
        initTitleText("", "");
        resultLv = findBaseViewById(R.id.contact_search_result_lv);
    }

    private void initData(){
        getSearchResult();
    }

    private void getSearchResult(){
        JSONObject json = new JSONObject();
        JSONObject red = new JSONObject();
        try {
            String token = YqtSharedPreferencesTools.getToken(this);
            String userId = YqtSharedPreferencesTools.getUserId(this);
            json.put("token", AES.jiami(token));
            json.put("userId", userId);
            // The search key is passed through getFromBASE64ByteEncode on its own, and then again
            // as part of the whole body.
            red.put("name", Xmlread.getFromBASE64ByteEncode(key));
            red.put("pageNum", "1");
            // Page 1 with a page size of 999 asks for every match in one request; nothing here
            // fetches further pages.
            red.put("pageSize", "999");
            json.put("req", red);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpSender sender = new HttpSender(BaseDataURL.getContractURL("queryUserListByParam"), "搜索结果", Xmlread.getFromBASE64ByteEncode(json.toString()), this, new OnHttpResListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // getString throws JSONException when status, data or msg is missing, which is
                    // caught below, so such a reply leaves the list empty with no message.
                    String status = jsonObject.getString("status");
                    String data = jsonObject.getString("data");
                    String msg = jsonObject.getString("msg");
                    if (status.equals("0000")) {
                        Gson gson = new Gson();
                        Type oc = new TypeToken<List<IAllUsers>>(){}.getType();
                        iAllUsers = gson.fromJson(data,oc);
                        if(iAllUsers != null && iAllUsers.size()>0){
                            ContactResultAdapt resultAdapt = new ContactResultAdapt(ContactSearchResultActivity.this,iAllUsers);
                            resultLv.setAdapter(resultAdapt);
                        }else {
                            ToastTool.showToast(ContactSearchResultActivity.this,"未搜索到相关用户");
                        }
                    } else if (status.equals("9999")) {
                        getrelogin(ContactSearchResultActivity.this);
                    } else {
                        ToastTool.showToast(ContactSearchResultActivity.this, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The error, finish and cancel callbacks are empty, so a failed search shows nothing.
            @Override

            public void onError(Throwable throwable, boolean isOnCallback) {
            }

            @Override
            public void onFinished(String name) {

            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException e) {

            }
        });
        // Sent with HttpMode.Update, unlike the Post requests used by the org list screen.
        sender.send(HttpSender.HttpMode.Update);
    }

}
