/*
 * Loads and shows one contract's details and lets the user sign for it. The contract id comes from
 * the launching intent and is resent with every request. Each resume or pull-to-refresh posts a
 * queryContractFileInfo request. A successful reply fills the title, the file list and the header
 * fields, sets the shared BaseData.isOriginator flag, and shows or hides the sign-in row. Tapping
 * sign-in posts signForContractById, and a success reloads the details.
 */
package com.nordenor.sign.activity.contract;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nordenor.sign.R;
import com.nordenor.sign.adapt.ContractFileAdapter;
import com.nordenor.sign.base.BaseActivity;
import com.nordenor.sign.base.BaseData;
import com.nordenor.sign.constant.DataCache;
import com.nordenor.sign.data.BackDate;
import com.nordenor.sign.data.ContractFile;
import com.nordenor.sign.tool.AES;
import com.nordenor.sign.tool.BtnClikTimeUtil;
import com.nordenor.sign.tool.HttpSender;
import com.nordenor.sign.tool.OnHttpResListener;
import azt.com.tools.ToastTool;
import com.nordenor.sign.tool.YqtSharedPreferencesTools;
import com.nordenor.sign.tool.gsonUtil;
import com.nordenor.sign.view.listview.RefreshLayout;

import java.util.List;

import org.ebookdroid.pdfdroid.analysis.Xmlread;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class ContractInfoActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    private RelativeLayout backBtn;
    private TextView titleTv;
    private TextView start_person_tv;
    private TextView contract_name;
    private TextView contract_code;
    private TextView create_time;
    private TextView contract_type;
    private ListView contract_file_listview;
    private ImageView signIn;
    /**
     * Starts as the "contractId" intent extra and is replaced by the server's contractId after
     * each successful detail load; both requests send whatever value it holds then.
     */
    private  String contractId;
    /**
     * code and name keep the values from the most recent successful detail reply.
     */
    private String code;
    private String name;
    private LinearLayout signIn_lin;
    /**
     * Rebuilt from the reply on every successful load and handed to a new adapter.
     */
    private List<ContractFile> contractFiles;
    private ContractFileAdapter adapter;
    private RefreshLayout info_refresh;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contractinfo);
        Intent itent = getIntent();
        // getStringExtra returns null when the launching intent carries no "contractId" extra.
        contractId = itent.getStringExtra("contractId");
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        initNewData();
    }
    /**
     * The swipe spinner is turned on here and the request runs without the sender's own progress
     * display (false), so only onFinished turns it off.
     */
    private void initNewData() {
        info_refresh.setRefreshing(true);
        getWaitingContractInfo(false);
    }

    private void initView() {
        backBtn= findBaseViewById(R.id.contract_file_list_back);
        titleTv = findBaseViewById(R.id.contract_file_list_title);
        start_person_tv = findBaseViewById(R.id.start_person_tv);
        contract_name = findBaseViewById(R.id.contract_name);
        contract_code = findBaseViewById(R.id.contract_code);
        create_time = findBaseViewById(R.id.create_time);
        contract_type = findBaseViewById(R.id.contract_type);
        contract_file_listview = findBaseViewById(R.id.contract_file_listview);
        signIn = findBaseViewById(R.id.contract_info_img_sign_in);
        signIn_lin = findBaseViewById(R.id.contract_info_lin_sign_in);
        info_refresh = findBaseViewById(R.id.contract_info_swipe_layout);
        info_refresh.setOnRefreshListener(this);
        signIn.setOnClickListener(this);
        backBtn.setOnClickListener(this);
    }

    /**
     * Builds the request envelope (encrypted token, method name, userId, and a nested req holding
     * contractId and BaseData.mark). A JSONException is only logged, so the request is still sent
     * with whatever keys were added.
     */
    private void getWaitingContractInfo(Boolean showProgress) {
        final JSONObject jsonReq = new JSONObject();
        final JSONObject contractIdReq = new JSONObject();
        try {
            String token = YqtSharedPreferencesTools.getToken(this);
            String userId = YqtSharedPreferencesTools.getUserId(this);
            jsonReq.put("token", AES.jiami(token));
            jsonReq.put("method", "queryContractFileInfo");
            jsonReq.put("userId",userId);
            contractIdReq.put("contractId",contractId);
            contractIdReq.put("mark", BaseData.mark);
            jsonReq.put("req",contractIdReq);
        } catch (JSONException e) {
            e.printStackTrace();
        }
       // The whole envelope is turned into a string, passed through
       // Xmlread.getFromBASE64ByteEncode, and posted; showProgress is forwarded as the sender's
       // last argument.
       new HttpSender("https://sign-api.example/Mobile/callingInterface", "合同详情", Xmlread.getFromBASE64ByteEncode(jsonReq.toString()),this, new OnHttpResListener(){

           @Override
           public void onSuccess(String result) {
               final JSONObject json;
               try {
                   json = new JSONObject(result);
                   // json.get throws JSONException when "status" or "msg" is missing; the catch
                   // below only logs it, so the screen then shows neither data nor a toast.
                   String status = (String) json.get("status");
                   String msg = (String) json.get("msg");
                   // "data" is read only after a success status, so other replies need no data
                   // object.
                   // "0000" is success, "9999" sends the user to log in again, and any other
                   // status shows the server's msg.
                   if ("0000".equals(status)) {
                       final JSONObject resultData = json.getJSONObject("data");
                       String array = resultData.getJSONArray("contractFiles").toString();
                        name = resultData.getString("name");
                       code  = resultData.getString("code");
                       // Overwrites the field so a later sign-in uses the server's id.
                       contractId = resultData.getString("contractId");
                       titleTv.setText(name);
                       String curUserId=resultData.getString("userId");

                       // --------是否是发起人--------
                       if(curUserId.trim().equals(YqtSharedPreferencesTools.getUserId(ContractInfoActivity.this))){
                           BaseData.isOriginator=true;
                       }else{
                           BaseData.isOriginator=false;
                       }
                       Gson gson = new Gson();
                       // The anonymous TypeToken keeps the generic element type, so Gson builds
                       // ContractFile objects; an empty JSON array yields an empty list.
                       contractFiles=gson.fromJson(array, new TypeToken<List<ContractFile>>() {}.getType());
                       // The contract "state" string goes to the adapter. If any getString above
                       // throws, no adapter is set and writeData is skipped.
                       adapter = new ContractFileAdapter(ContractInfoActivity.this, contractFiles, resultData.getString("state"));
                       contract_file_listview.setAdapter(adapter);
                       // Runs last, so the header fields are filled only after the file list has
                       // been rebuilt.
                       writeData(resultData);

                   } else if(status.equals("9999")){
                       getrelogin(ContractInfoActivity.this);
                   }
                   else{
                       ToastTool.showToast(ContractInfoActivity.this, msg);
                   }
               } catch (JSONException e) {
                   e.printStackTrace();
               }
           }

           @Override
           public void onError(Throwable ex, boolean isOnCallback) {
           }

           @Override
           public void onCancelled(Callback.CancelledException cex) {

           }

           @Override
           public void onFinished(String adapter) {
               // The spinner turned on by initNewData is cleared here.
               info_refresh.setRefreshing(false);

           }
       },showProgress).send(HttpSender.HttpMode.Post);
    }
    /**
     * Fills the header fields in order. getString throws on the first missing key, which leaves
     * that field and all later ones unchanged. isSignFor "0" hides the sign-in row, "1" shows it,
     * and any other value leaves its visibility as it was.
     */
    private void writeData(JSONObject resultData) {
        try {
            start_person_tv.setText(resultData.getString("userName"));
            contract_name.setText(resultData.getString("name"));
            contract_code.setText(resultData.getString("code"));
            create_time.setText(resultData.getString("createDate"));
            contract_type.setText(resultData.getString("typeName"));
            String isSignFor = resultData.getString("isSignFor");
            if (isSignFor.equals("0")){
                signIn_lin.setVisibility(View.GONE);

            }else if(isSignFor.equals("1")){
                signIn_lin.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same envelope shape as the detail request, with method signForContractById and the
     * current contractId. This sender is built without a showProgress argument.
     */
    public void saveSignInPdfFile() {
        final JSONObject jsonReq = new JSONObject();
        final JSONObject baseID = new JSONObject();
        try {
            String token = YqtSharedPreferencesTools.getToken(this);
            String userId = YqtSharedPreferencesTools.getUserId(this);
            jsonReq.put("token", AES.jiami(token));
            jsonReq.put("method", "signForContractById");
            jsonReq.put("userId", userId);
            baseID.put("mark", BaseData.mark);
            baseID.put("contractId", contractId);
            jsonReq.put("req", baseID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new HttpSender("https://sign-api.example/Mobile/callingInterface", "合同详情", Xmlread.getFromBASE64ByteEncode(jsonReq.toString()),this, new OnHttpResListener() {
            @Override
            public void onSuccess(String result) {
                BackDate back = gsonUtil.getInstance().json2Bean(result, BackDate.class);
                String msg = back.getMsg();
                String flag = back.getStatus();
                String resultData = String.valueOf(back.getData());
                if (flag.equals("0000")) {
                    // Sets the shared DataCache flag so code that reads appcenterIsRefresh can
                    // tell that a contract changed.
                    DataCache.appcenterIsRefresh= true;
                    ToastTool.showToast(ContractInfoActivity.this, msg);
                    // Reloads with showProgress true. The swipe spinner is not turned on here, but
                    // the reload's onFinished still clears it.
                    getWaitingContractInfo(true);
                } else if(flag.equals("9999")){
                    getrelogin(ContractInfoActivity.this);
                }else{
                    ToastTool.showToast(ContractInfoActivity.this, msg);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished(String finished) {

            }
        }).send(HttpSender.HttpMode.Post);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.contract_file_list_back:
                //退出
                finish();
                break;
            case R.id.contract_info_img_sign_in:
                // saveSignInPdfFile runs only when BtnClikTimeUtil.isFastClick() returns true, so
                // taps it rejects send nothing.
                if(BtnClikTimeUtil.isFastClick()){
                    saveSignInPdfFile();
                }
                break;
        }
    }
    @Override
    public void onRefresh() {
        // The spinner is cleared and then set again at once by initNewData, which also starts the
        // reload.
        info_refresh.setRefreshing(false);
        initNewData();
    }
}
