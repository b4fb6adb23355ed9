/*
 * Shows the user's seal impressions as a paged, pull-to-refresh list and lets the user act on each
 * one. A list request fetches one page of up to eight seal records, and each record then triggers
 * its own image request. Each successful image response decodes a bitmap, adds the seal to the
 * shared seals list, moves the default seal to the front, and then either builds a new adapter
 * (refresh) or updates the current one (paged load). Adapter callbacks either set a seal as
 * default or cancel it through updateSeal and reload the list, or start an authorization flow:
 * sign-password check, then a saved scan record, then finish. The sealType intent extra,
 * overridden when the user type is 2, picks the title, the add icon and the adapter mode.
 */
package com.nordenor.sign.activity.info;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nordenor.sign.R;
import com.nordenor.sign.activity.setting.ChangeSignPasswordActivity;
import com.nordenor.sign.adapt.AssistantSealAdapt;
import com.nordenor.sign.base.BaseActivity;
import com.nordenor.sign.constant.DataCache;
import com.nordenor.sign.data.BackDate;
import com.fenmevo.sdk.bean.LoginSuccessInfo;
import com.nordenor.sign.data.UserInfoSeal;
import com.nordenor.sign.tool.AES;
import com.nordenor.sign.tool.HttpSender;
import com.nordenor.sign.tool.OnHttpResListener;
import azt.com.tools.ToastTool;
import com.nordenor.sign.tool.VersionTool;
import com.nordenor.sign.tool.YqtSharedPreferencesTools;
import com.nordenor.sign.tool.gsonUtil;
import com.nordenor.sign.view.PayPsdInputView;
import com.nordenor.sign.view.SwpipeListViewOnScrollListener;
import com.nordenor.sign.view.listview.RefreshLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.ebookdroid.pdfdroid.analysis.Xmlread;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;

public class AssistantSealActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, RefreshLayout.OnLoadListener{
    /**
     * Parsed from the saved login info in initView; getAuthInfo replaces it with fresh server
     * data, so later authorization clicks see the updated sign-password flag.
     */
    private LoginSuccessInfo loginSuccessInfo;
    private ListView infoLv;
    private RefreshLayout sealRefeshLay;
    /**
     * Holds only seals whose image request succeeded, in the order the responses arrived, except
     * that the first default seal is kept at index 0. It is created once and cleared by a refresh
     * response, never replaced.
     */
    private List<UserInfoSeal> seals;
    /**
     * Sent as sealType in every list request and overwritten by initData on each call; the value
     * "0" also turns on the adapter's boolean mode flag.
     */
    private String sealType = "2";
    /**
     * Total seal count from the latest list response that succeeded; onLoad compares it with the
     * seals already handled.
     */
    private int total;
    /**
     * One-based page sent as pageNo; refresh and initData set it to 1, onLoad raises it and a
     * failed paged request lowers it again.
     */
    private int pagernumber = 1;
    /**
     * Seals of the current list whose image request failed. onLoad counts them with seals.size().
     */
    private int failedSeals;
    /**
     * Static; it is cleared when the activity that set it is destroyed. It is replaced with a new
     * adapter on every image response of a refresh.
     */
    static AssistantSealAdapt usadapt;
    /**
     * Created anew on each authorization that needs the sign password and dismissed by the OK
     * button or by completing the password.
     */
    AlertDialog signpwdialog;
    /**
     * Password input found inside the dialog window; the delayed keyboard task reads this field.
     */
    PayPsdInputView tv;
    /**
     * Read from the intent only in selection mode "0", then encrypted and sent by
     * saveScanQRCodeToken.
     */
    private String changeKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.assistant_list_seal_activity);

        // initView must come first, because initData uses the refresh layout and loginSuccessInfo
        // that it sets up.
        initView();
        initData();
    }

    /**
     * 页面初始化
     */
    private void initView(){
        infoLv = findBaseViewById(R.id.assistant_lv_seal);
        sealRefeshLay = findBaseViewById(R.id.assistant_list_refresh_seal);
        infoLv.setOnScrollListener(new SwpipeListViewOnScrollListener(sealRefeshLay));
        sealRefeshLay.setOnRefreshListener(this);
        sealRefeshLay.setOnLoadListener(this);
        // Created only here; later code clears and refills this same list object rather than
        // replacing it.
        seals = new ArrayList<UserInfoSeal>();
        String token = YqtSharedPreferencesTools.getsaveLogininfo(this);
        loginSuccessInfo = gsonUtil.getInstance().json2Bean(token, LoginSuccessInfo.class);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before reloading, so each time it is set it causes only one reload.
        if (DataCache.sealIsRefresh){
            DataCache.sealIsRefresh = false;
            initData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static adapter only if this activity's list still uses it, so a newer
        // activity's adapter is left in place.
        if (infoLv.getAdapter() == usadapt){
            usadapt = null;
        }
    }

    /**
     * 数据接收初始化
     */
    private void initData(){
        // Shows the spinner at once; the list request's onFinished hides it.
        sealRefeshLay.setRefreshing(true);
        pagernumber = 1;
        // Re-read on every call. User type 2 overrides the extra, so for example user type 2 with
        // extra "0" lists type "1" under the assistant title with no add icon.
        sealType = getIntent().getStringExtra("sealType");
        if (loginSuccessInfo.getUserType() == 2){
            sealType = "1";
            initTitleIcon("印模助手",R.drawable.yqt_back_arrow, 0);
            initTitleText("","");
        }else if(sealType.equals("1")){
            initTitleIcon("印模助手",R.drawable.yqt_back_arrow, 0);
            initTitleText("","");
        }else if(sealType.equals("0")){
            changeKey = getIntent().getStringExtra("changeKey");
            initTitleIcon("印模选择",R.drawable.yqt_back_arrow, 0);
            initTitleText("","");
        }else {
            initTitleIcon("印模助手",R.drawable.yqt_back_arrow, R.drawable.personal_activity_add_btn);
            initTitleText("", "");
        }
        //请求接口
        getSealList(true);
        // Set on each initData call, which replaces any earlier listener; tapping opens
        // SealCreatActivity.
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(AssistantSealActivity.this,SealCreatActivity.class);
                startActivity(intent);

            }
        });
    }

    /**
     * @param isfresh 是第一次请求吗
     * 印模信息列表
     */
    private void getSealList(final Boolean isfresh){
        // Each request uses the same envelope: the AES-encrypted token, the method name, the
        // userId and a nested req object. The whole JSON string is passed through
        // Xmlread.getFromBASE64ByteEncode before posting.
        JSONObject request = new JSONObject();
        JSONObject req = new JSONObject();
        try {
            String token = YqtSharedPreferencesTools.getToken(AssistantSealActivity.this);
            String userId = YqtSharedPreferencesTools.getUserId(AssistantSealActivity.this);
            request.put("token",AES.jiami(token));
            request.put("method","getSealList");
            request.put("userId",userId);
            req.put("sealType",sealType);
            req.put("pageNo",pagernumber);
            // Page size is sent as the string "8", so one page adds at most eight seals.
            req.put("pageSize","8");
            request.put("req",req);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A failed paged load steps the page back. Only onFinished stops the indicators.
        new HttpSender("https://api.sealservice.example/Mobile/callingInterface", "助手", Xmlread.getFromBASE64ByteEncode(request.toString()), this, new OnHttpResListener() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Only a paged load undoes its page step; a refresh keeps page 1.
                if(!isfresh){
                    pagernumber--;
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished(String result) {
                // Hides the refresh spinner in every case and the load-more indicator only for a
                // paged request.
                sealRefeshLay.setRefreshing(false);
                if(!isfresh){
                    sealRefeshLay.setLoading(false);
                }
            }

            @Override
            public void onSuccess(String result) {
                try{
                    BackDate back = gsonUtil.getInstance().json2Bean(result, BackDate.class);
                    String msg = back.getMsg();
                    String status = back.getStatus();
                    String data = String.valueOf(back.getData());
                    // "0000" means success, "9999" sends the user to log in again, and any other
                    // status hides the list and shows the server message.
                    if(status.equals("0000")){
                        sealRefeshLay.setVisibility(View.VISIBLE);
                        JSONObject JD = new JSONObject(data);
                        total = JD.getInt("total");
                        // With no seals, a refresh empties the list and pushes the empty list to
                        // any existing adapter; a paged load changes nothing.
                        if (total == 0){
                            if(isfresh){
                                seals.clear();
                                if (usadapt != null){
                                    usadapt.updateListView(seals);
                                }
                                ToastTool.showToast(AssistantSealActivity.this,"印模列表为空");
                            }
                            return;
                        }else {
                            //印模列表
                            List<UserInfoSeal> pageSeals = new Gson().fromJson(JD.getString("iSeals"),new TypeToken<List<UserInfoSeal>>() {}.getType());
                            if (isfresh){
                                // The failure count is reset together with the list, so onLoad
                                // counts only the current refresh cycle.
                                seals.clear();
                                failedSeals = 0;
                            }
                            // One image request is made per seal. Responses can come back in any
                            // order, so the list order follows response order.
                            for (UserInfoSeal userInfoSeal : pageSeals){
                                getSealInfo(userInfoSeal,isfresh);
                            }
                        }
                    }else if (status.equals("9999")){
                        getrelogin(AssistantSealActivity.this);
                    }else {
                        sealRefeshLay.setVisibility(View.GONE);
                        ToastTool.showToast(AssistantSealActivity.this,msg);
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        }).send(HttpSender.HttpMode.Post);
    }

    /**
     * 获取印模信息
     * @param userInfoSeal
     */
    private void getSealInfo(final UserInfoSeal userInfoSeal, final Boolean isfresh){
        JSONObject request = new JSONObject();
        JSONObject req = new JSONObject();
        try {
            String token = YqtSharedPreferencesTools.getToken(AssistantSealActivity.this);
            String userId = YqtSharedPreferencesTools.getUserId(AssistantSealActivity.this);
            request.put("token",AES.jiami(token));
            request.put("method","getSealImgInfo");
            request.put("userId",userId);
            req.put("sealId",userInfoSeal.getSealId());
            request.put("req",req);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new HttpSender("https://api.sealservice.example/Mobile/callingInterface", "印章信息", Xmlread.getFromBASE64ByteEncode(request.toString()), this, new OnHttpResListener() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Counts this seal as handled so onLoad does not wait for it. For example, with
                // total 8 and 7 loaded plus 1 failed, no further page is requested.
                failedSeals++;
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished(String result) {
                // On a refresh, each finished image request attaches the click callbacks to
                // whatever adapter usadapt holds at that moment. Paged loads keep the existing
                // adapter and its callbacks.
                if(isfresh && usadapt != null){
                    usadapt.setOnSealFunctionClick(new AssistantSealAdapt.OnSealFunctionClick() {
                        @Override
                        public void clickdefult(String sealId) {
                            // operType "1" makes the seal the default; "0" in the next callback
                            // cancels it. Both reload the list on success.
                            changeSealType("1",sealId);
                        }

                        @Override
                        public void clickdelet(String sealId) {
                            changeSealType("0",sealId);
                        }

                        @Override
                        public void clickAuth(String sealId,int authType) {
                            // With a sign password set ("1"), the password dialog opens at once;
                            // otherwise getAuthInfo first fetches fresh user state.
                            if (loginSuccessInfo.getHaveSignPwd().equals("1")) {
                                yqtStampSeal(sealId,authType);
                            } else {
                                getAuthInfo(sealId,authType);
                            }
                        }
                    });
                }
            }

            @Override
            public void onSuccess(String result) {
                try{
                    BackDate back = gsonUtil.getInstance().json2Bean(result, BackDate.class);
                    String msg = back.getMsg();
                    String status = back.getStatus();
                    String data = String.valueOf(back.getData());
                    if(status.equals("0000")){
                        JSONObject JD = new JSONObject(data);
                        // The image field is decoded from base64 text into bytes and then into a
                        // bitmap, which is stored on the seal before it is listed.
                        byte[] by = Xmlread.getFromBASE64Byte(JD.getString("imgData"));
                        Bitmap bitmap = BitmapFactory.decodeByteArray(by, 0, by.length);
                        userInfoSeal.setSealBit(bitmap);
                        seals.add(userInfoSeal);
                        // Moves the first seal marked sealDefault to index 0. For example, [A,
                        // B(default), C] becomes [B, A, C]. Once the default seal is at index 0,
                        // the loop stops at i = 0 and moving it leaves it in place.
                        if (seals.size()>0){
                            for (int i = 0;i<seals.size();i++){
                                if(seals.get(i).sealDefault){
                                    seals.add(0, seals.remove(i));
                                    break;
                                }
                            }
                        }
                        // A refresh builds a new adapter on every image response and sets it on
                        // the list; the mode flag is true only when sealType is "0". A paged load
                        // only pushes the grown list to the current adapter.
                        if(isfresh){
                            if (sealType.equals("0")){
                                usadapt = new AssistantSealAdapt(AssistantSealActivity.this,seals,true,loginSuccessInfo);
                            }else {
                                usadapt = new AssistantSealAdapt(AssistantSealActivity.this,seals,false,loginSuccessInfo);
                            }

                            infoLv.setAdapter(usadapt);
                        }else {
                            usadapt.updateListView(seals);
                        }
                    }else if (status.equals("9999")){
                        getrelogin(AssistantSealActivity.this);
                    }else {
                        ToastTool.showToast(AssistantSealActivity.this,msg);
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        }).send(HttpSender.HttpMode.Post);
    }

    /**
     * 印模授权时验证签章密码
     */
    private void yqtStampSeal(final String sealId, final int authType) {
        // The custom password layout is placed on the window after show(), and the password view
        // is then looked up in that window.
        signpwdialog = new AlertDialog.Builder(this).create();
        signpwdialog.setView(new EditText(this));// 设置dialog布局
        signpwdialog.show();
        // The dialog cannot be cancelled, so it closes only through the OK button or a completed
        // password.
        signpwdialog.setCancelable(false);
        signpwdialog.getWindow().setContentView(R.layout.viewer_check_password_dialog);
        tv = signpwdialog.getWindow().findViewById(R.id.viewer_password_view);
        // 延时300ms打开软键盘
        Timer time = new Timer();
        time.schedule(new TimerTask() {
            public void run() {
                tv.post(() -> showKeyboard(tv)); // views are touched on the main thread only
                time.cancel();
            }
        }, 300);
        signpwdialog.getWindow().findViewById(R.id.dialog_pw_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // OK only closes the dialog; the authorization continues only when a full password
                // is entered.
                signpwdialog.dismiss();
            }
        });
        // 密码输入框监听
        tv.getCompletePassword(new PayPsdInputView.onCompleteListener() {

            @Override
            public void onComplete(String content) {
                // The dialog closes before the check, so a wrong password shows the server message
                // without reopening it.
                signpwdialog.dismiss();
                checkSealPassword(content,sealId,authType);
            }
        });
    }

    // 隐式弹出键盘
    public void showKeyboard(PayPsdInputView editText) {
        if (editText != null) {
            // The view is made focusable before requestFocus, and focus is given before the input
            // method is asked to show.
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            editText.requestFocus();
            InputMethodManager imm = (InputMethodManager) editText.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(editText, 0);
        }
    }

    /**
     * 验证签章密码是否正确
     * @param password 签章密码
     * @param sealId 签章ID
     * @param type      印模类型
     */
    public void checkSealPassword(final String password, final String sealId, final int type) {
        JSONObject request = new JSONObject();
        JSONObject req = new JSONObject();
        try {
            String token = YqtSharedPreferencesTools.getToken(AssistantSealActivity.this);
            String userId = YqtSharedPreferencesTools.getUserId(AssistantSealActivity.this);
            request.put("token",AES.jiami(token));
            request.put("method","checkSignPwd");
            request.put("userId",userId);
            // The password is encrypted with the same AES.jiami helper as the token before it is
            // sent.
            req.put("signPwd",AES.jiami(password));
            request.put("req",req);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new HttpSender("https://api.sealservice.example/Mobile/callingInterface", "PDF界面", Xmlread.getFromBASE64ByteEncode(request.toString()), this, new OnHttpResListener() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished(String result) {

            }

            @Override
            public void onSuccess(String result) {
                BackDate back = gsonUtil.getInstance().json2Bean(result, BackDate.class);
                String msg = back.getMsg();
                String status = back.getStatus();
                if(status.equals("0000")){
                    // A correct password continues to saveScanQRCodeToken with the authorization
                    // type from the adapter click.
                    saveScanQRCodeToken(sealId,type);
                }else if (status.equals("9999")){
                    getrelogin(AssistantSealActivity.this);
                }else {
                    ToastTool.showToast(AssistantSealActivity.this,msg);
                }
            }
        }).send(HttpSender.HttpMode.Post);
    }

    /**
     * 印模授权前获得认证信息
     */
    public void getAuthInfo(final String sealId, final int authType){
        // Fetches the user's audit state without a req object. Statuses other than "0000" and
        // "9999" show nothing.
        JSONObject request = new JSONObject();
        try{
            String token = YqtSharedPreferencesTools.getToken(AssistantSealActivity.this);
            String userId = YqtSharedPreferencesTools.getUserId(AssistantSealActivity.this);
            request.put("token", AES.jiami(token));
            request.put("method", "getUserAuditState");
            request.put("userId", userId);
        }catch (JSONException e){
            e.printStackTrace();
        }
        new HttpSender("https://api.sealservice.example/Mobile/callingInterface", "我的界面", Xmlread.getFromBASE64ByteEncode(request.toString()), this, new OnHttpResListener() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished(String result) {

            }

            @Override
            public void onSuccess(String result) {
                BackDate back = gsonUtil.getInstance().json2Bean(result, BackDate.class);
                String msg = back.getMsg();
                String status = back.getStatus();
                String data = String.valueOf(back.getData());
                if(status.equals("0000")){
                    // On success, the returned data is saved as the login info and replaces
                    // loginSuccessInfo, so later clicks go straight to the password dialog.
                    YqtSharedPreferencesTools.saveLogininfo(AssistantSealActivity.this,data);
                    loginSuccessInfo = gsonUtil.getInstance().json2Bean(data, LoginSuccessInfo.class);
                    if(loginSuccessInfo.getHaveSignPwd().equals("1")){
                        yqtStampSeal(sealId,authType);
                    }else {
                        // If the user still has no sign password, a toast is shown and
                        // ChangeSignPasswordActivity opens.
                        ToastTool.showToast(AssistantSealActivity.this,"请先设置签章密码再进行签章");
                        Intent intent = new Intent();
                        intent.setClass(AssistantSealActivity.this, ChangeSignPasswordActivity.class);
                        startActivity(intent);
                    }
                }else if (status.equals("9999")){
                    getrelogin(AssistantSealActivity.this);
                }
            }
        }).send(HttpSender.HttpMode.Post);
    }

    //保存扫码授权记录
    private void saveScanQRCodeToken(final String sealId, final int sealType){
        JSONObject request = new JSONObject();
        JSONObject req = new JSONObject();
        try {
            String token = YqtSharedPreferencesTools.getToken(AssistantSealActivity.this);
            String userId = YqtSharedPreferencesTools.getUserId(AssistantSealActivity.this);
            request.put("token",AES.jiami(token));
            request.put("method","saveScanQRCodeToken");
            request.put("userId",userId);
            // Sends the intent's changeKey encrypted, along with the chosen seal, its type and the
            // device IMEI as uuid.
            req.put("changeKey",AES.jiami(changeKey));
            req.put("sealId",sealId);
            req.put("sealType",sealType);
            req.put("uuid", VersionTool.getDeviceIMEI(AssistantSealActivity.this));
            request.put("req",req);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new HttpSender("https://api.sealservice.example/Mobile/callingInterface", "我的界面", Xmlread.getFromBASE64ByteEncode(request.toString()), this, new OnHttpResListener() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished(String result) {

            }

            @Override
            public void onSuccess(String result) {
                BackDate back = gsonUtil.getInstance().json2Bean(result, BackDate.class);
                String msg = back.getMsg();
                String status = back.getStatus();
                String data = String.valueOf(back.getData());
                if(status.equals("0000")){
                    ToastTool.showToast(AssistantSealActivity.this,"印模选择成功");
                    // A successful selection closes this activity.
                    finish();
                }else if (status.equals("9999")){
                    getrelogin(AssistantSealActivity.this);
                }else {
                    ToastTool.showToast(AssistantSealActivity.this,msg);
                }
            }
        }).send(HttpSender.HttpMode.Post);
    }
    /**
     * 印模功能更改
     * @param operType      1是设置默认，0是注销
     */
    private void changeSealType(final String operType, final String sealId){
        JSONObject request = new JSONObject();
        JSONObject req = new JSONObject();
        try {
            String token = YqtSharedPreferencesTools.getToken(AssistantSealActivity.this);
            String userId = YqtSharedPreferencesTools.getUserId(AssistantSealActivity.this);
            request.put("token",AES.jiami(token));
            request.put("method","updateSeal");
            request.put("userId",userId);
            req.put("sealId",sealId);
            req.put("operType",operType);
            request.put("req",req);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new HttpSender("https://api.sealservice.example/Mobile/callingInterface", "印章信息", Xmlread.getFromBASE64ByteEncode(request.toString()), this, new OnHttpResListener() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished(String result) {

            }

            @Override
            public void onSuccess(String result) {
                BackDate back = gsonUtil.getInstance().json2Bean(result, BackDate.class);
                String msg = back.getMsg();
                String status = back.getStatus();
                String data = String.valueOf(back.getData());
                if(status.equals("0000")){
                    // Both operations reload through initData, which resets the page and rebuilds
                    // the list from page 1.
                    if (operType.equals("0")){
                        ToastTool.showToast(AssistantSealActivity.this,"注销成功");
                        initData();
                    }else if (operType.equals("1")){
                        ToastTool.showToast(AssistantSealActivity.this,"设置成功");
                        initData();
                    }
                }else if (status.equals("9999")){
                    getrelogin(AssistantSealActivity.this);
                }else {
                    ToastTool.showToast(AssistantSealActivity.this,msg);
                }
            }
        }).send(HttpSender.HttpMode.Post);
    }

    @Override
    public void onRefresh() {
        // Repeats initData's list request but does not re-read the intent or reset the title.
        pagernumber = 1;
        getSealList(true);
    }

    @Override
    public void onLoad() {
        // More pages remain while total exceeds the count of seals loaded or failed. For example,
        // total 20 with 16 loaded requests page 3.
        if (total>seals.size()+failedSeals){
            pagernumber++;
            getSealList(false);
        }else {
            // No more pages: the load indicator stops here because no request is made. The toast
            // appears only when more than one page was requested.
            sealRefeshLay.setLoading(false);
            if (pagernumber>1){
                ToastTool.showToast(this,"数据已全部加载完成");
            }
        }
    }
}
