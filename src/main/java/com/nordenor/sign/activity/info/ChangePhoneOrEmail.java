/*
 * Runs a two-step screen for changing the account's login phone number or email, chosen by the
 * boolean "change_type" intent extra. In step one the saved login name is shown, a code is
 * requested for it, and verifiCheck confirms the typed code. On success the old-account row and
 * next button are swapped for the new-account row and save button. In step two the same get-code
 * view first asks the server whether the new account is taken and only then requests a code for
 * it, and save sends the new account with that code through commitInfo. Every request is a JSON
 * object with a "method" name and a nested "req" object, encoded with
 * Xmlread.getFromBASE64ByteEncode and posted through HttpSender, and the "status" string of each
 * JSON reply picks the branch taken.
 */
package com.nordenor.sign.activity.info;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordenor.sign.R;
import com.nordenor.sign.base.BaseActivity;
import com.nordenor.sign.tool.AES;
import com.nordenor.sign.tool.BtnClikTimeUtil;
import com.nordenor.sign.tool.HttpSender;
import com.nordenor.sign.tool.InfoCheckUtil;
import com.nordenor.sign.tool.OnHttpResListener;
import azt.com.tools.ToastTool;
import com.nordenor.sign.tool.UpdateCountTime;
import com.nordenor.sign.tool.YqtSharedPreferencesTools;
import com.nordenor.sign.view.ClearEditText;

import org.ebookdroid.pdfdroid.analysis.Xmlread;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * 功能描述:修改邮箱或手机页面
 */
public class ChangePhoneOrEmail extends BaseActivity implements View.OnClickListener{

    /**
     * Step one uses oldLin and nextBtn, step two uses newLin and saveBtn, and verifiLin is not
     * toggled by this class, so the code field serves both steps.
     */
    private LinearLayout oldLin,newLin,verifiLin;
    private ClearEditText newCedit,verifiCedit;
    /**
     * oldCedit is a plain TextView because the old account is only displayed, filled from saved
     * preferences in initData.
     */
    private TextView oldCedit, oldTv, newTv;
    private Button nextBtn,saveBtn;
    /**
     * Serves as the get-code button in both steps; onClick tells the steps apart by whether
     * saveBtn is visible, which is the only record of the current step.
     */
    private TextView getVerifiTv;
    /**
     * Null until a code send succeeds; each successful send replaces it with a new instance bound
     * to getVerifiTv, and verifiCheck stops the current one when moving to step two.
     */
    UpdateCountTime updateCountTime;
    /**
     * Read once in onCreate, then it chooses the labels, which code request is made, the codeType
     * sent for checking and the format rule applied on save.
     */
    private boolean type;//false为修改号码，true为修改邮箱
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_phone_email);
        // A missing extra defaults to false, so the screen opens in phone mode.
        type=getIntent().getBooleanExtra("change_type",false);
        // initView must run before initData, which writes into the views it looks up.
        initView();
        initData();
    }

    private void initData(){
        if(type) {
            initTitleIcon("修改邮箱地址", R.drawable.yqt_back_arrow, 0);
            initTitleText("","");
            oldTv.setText("原邮箱地址");
            newTv.setText("新邮箱地址");
            newCedit.setHint("请输入新邮箱地址");
        }else {
            initTitleIcon("修改手机号", R.drawable.yqt_back_arrow, 0);
            initTitleText("", "");
            oldTv.setText("原手机号");
            newTv.setText("新手机号");
            newCedit.setHint("请输入新手机号码");
        }
        // The saved login name is decoded with getFromBASE64StringUtf, while commitInfo stores a
        // new one with getFromBASE64ByteEncode, so the two must stay paired for the next visit to
        // show the changed account.
        String loginname= Xmlread.getFromBASE64StringUtf(YqtSharedPreferencesTools.getsaveLoginnameinfo(ChangePhoneOrEmail.this));
        oldCedit.setText(loginname);
        // Hiding saveBtn here puts the screen in step one, which onClick relies on to route the
        // get-code tap to the old account.
        newLin.setVisibility(View.GONE);
        saveBtn.setVisibility(View.GONE);
    }


    private void initView(){
        oldLin= findBaseViewById(R.id.change_old_info_lin);//原手机/邮箱栏
        newLin= findBaseViewById(R.id.change_new_info_lin);//新手机/邮箱栏
        verifiLin= findBaseViewById(R.id.change_verifi_Lin);//验证码栏

        oldCedit= findBaseViewById(R.id.change_old_info_edit);
        newCedit= findBaseViewById(R.id.change_new_info_edit);//新手机/邮箱输入框
        verifiCedit= findBaseViewById(R.id.change_info_verifi_edit);//验证码输入框

        oldTv= findBaseViewById(R.id.change_old_info_tv);
        newTv= findBaseViewById(R.id.change_new_info_tv);
        getVerifiTv= findBaseViewById(R.id.change_info_verifi_tv_btn);//获取验证码按钮
        nextBtn= findBaseViewById(R.id.change_next_btn);//第一步下一步按钮,点击验证旧的手机或邮箱
        saveBtn= findBaseViewById(R.id.change_save_btn);//保存新的手机或邮箱按钮

        // All three taps go to onClick; the old-account view gets no listener because it is
        // display only.
        getVerifiTv.setOnClickListener(this);
        nextBtn.setOnClickListener(this);
        saveBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // All three fields are read and trimmed on every tap, whichever view was tapped, so each
        // branch sees the same values; an untouched field gives an empty string.
        String oldNumber=oldCedit.getText().toString().trim();
        String newNumber=newCedit.getText().toString().trim();
        String verifiCode=verifiCedit.getText().toString().trim();

        switch (v.getId()){
            case R.id.change_info_verifi_tv_btn:
                // The branch runs only when BtnClikTimeUtil.isFastClick returns true, so rapid
                // repeat taps do not send duplicate code requests.
                if(BtnClikTimeUtil.isFastClick()){//判断两次点击的间隔
                    // Step two: the new account is first checked for being taken, and the code is
                    // requested only from that check's success callback; for example, a phone
                    // number answered with status "0003" in accountCheck leads to
                    // getVerifi(newNumber).
                    if (saveBtn.getVisibility()==View.VISIBLE) {//保存按钮可见，开始校验新的邮箱或手机
                        if(newNumber.isEmpty()){
                            if(type)
                                ToastTool.showToast(ChangePhoneOrEmail.this,"新邮箱不能为空");
                            else
                                ToastTool.showToast(ChangePhoneOrEmail.this,"新手机号不能为空");
                        }else if(type){
                            checkorgname(newNumber);
                        }else {
                            accountCheck(newNumber);
                        }
                    } else {
                        // Step one: the code is requested for the old account shown on screen.
                        if(type)
                            getEmailVerifi(oldNumber);
                        else
                            getVerifi(oldNumber);
                    }
                    }
                break;
            case R.id.change_next_btn:
                // Uses the overload with 1000 as its argument instead of the no-argument call the
                // other two buttons use.
                if (BtnClikTimeUtil.isFastClick(1000)) {
                    if (verifiCode.isEmpty()) {
                        ToastTool.showToast(ChangePhoneOrEmail.this, "验证码不能为空");
                    } else {
                        // Reading oldCedit again gives the same value as oldNumber; the code is
                        // always checked against the old account, since verifiCheck hides the next
                        // button once step two begins.
                        verifiCheck(oldCedit.getText().toString().trim(), verifiCode);
                    }
                }
                break;
            case R.id.change_save_btn:
                if(BtnClikTimeUtil.isFastClick()){
                    // Checks run in order (empty new account, empty code, then format), so only
                    // the first failing rule is shown as a toast.
                    if(newNumber.isEmpty()){
                        if(type)
                            ToastTool.showToast(ChangePhoneOrEmail.this,"新邮箱不能为空");
                        else
                            ToastTool.showToast(ChangePhoneOrEmail.this,"新手机号不能为空");
                    }else if(verifiCode.isEmpty()){
                        ToastTool.showToast(ChangePhoneOrEmail.this,"验证码不能为空");
                    }else if(type){
                        // Email mode accepts the new address only if InfoCheckUtil.emailValidation
                        // passes; phone mode below uses InfoCheckUtil.isMobileNO instead.
                        if(!InfoCheckUtil.emailValidation(newNumber))
                            ToastTool.showToast(ChangePhoneOrEmail.this,"企业邮箱格式不正确");
                        else
                            commitInfo(newNumber,verifiCode);
                    }else {
                        if(InfoCheckUtil.isMobileNO(newNumber)){
                            commitInfo(newNumber,verifiCode);
                        }else
                            ToastTool.showToast(ChangePhoneOrEmail.this,"手机号码格式不正确");
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 功能描述:获取手机验证码
     */
    private void getVerifi(String loginName){
        try{
            JSONObject newjsonObject = new JSONObject();
            JSONObject reqjsonObject = new JSONObject();
            newjsonObject.put("method","sendSMS");
            reqjsonObject.put("loginName",Xmlread.getFromBASE64ByteEncode(loginName));
            // This codeType "5" is the same value verifiCheck sends when type is false.
            reqjsonObject.put("codeType","5");
            newjsonObject.put("req",reqjsonObject);
            // The whole JSON envelope is encoded with Xmlread.getFromBASE64ByteEncode before
            // posting, and loginName inside req was already encoded the same way, so it is encoded
            // twice in the final body.
            new HttpSender("https://accounts.example/Mobile/callingInterface", "修改手机获取验证码", Xmlread.getFromBASE64ByteEncode(newjsonObject.toString()), ChangePhoneOrEmail.this, new OnHttpResListener() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject object = new JSONObject(result);
                        // Only status "0000" counts as sent; get returns the raw value, so
                        // equals("0000") holds only when the status is the string "0000", not a
                        // number.
                        if(object.get("status").equals("0000")){
                            ToastTool.showToast(ChangePhoneOrEmail.this,"已发送验证码");
                            // A fresh UpdateCountTime is created for each successful send and
                            // bound to getVerifiTv, so the same view runs the countdown in both
                            // steps.
                            updateCountTime = new UpdateCountTime(ChangePhoneOrEmail.this,getVerifiTv);
                            updateCountTime.startTime();
                        }else{
                            // Any other status shows the server's "msg" text; a reply without
                            // "msg" throws JSONException, which is only printed.
                            ToastTool.showToast(ChangePhoneOrEmail.this,object.getString("msg"));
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
                public void onFinished(String json) {

                }
            }).send(HttpSender.HttpMode.Post);
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * 功能描述:获取邮箱验证码
     */
    private void getEmailVerifi(String loginName){
        try{
            JSONObject newjsonObject = new JSONObject();
            JSONObject reqjsonObject = new JSONObject();
            // Unlike getVerifi, no codeType is sent here; verifiCheck sends "6" in email mode.
            newjsonObject.put("method","sendEmailValicode");
            reqjsonObject.put("loginName", Xmlread.getFromBASE64ByteEncode(loginName));
            newjsonObject.put("req",reqjsonObject);
            new HttpSender("https://accounts.example/Mobile/callingInterface", "邮箱获取验证码", Xmlread.getFromBASE64ByteEncode(newjsonObject.toString()), ChangePhoneOrEmail.this, new OnHttpResListener() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject object = new JSONObject(result);
                        // Same success handling as getVerifi: a toast, then a new countdown on
                        // getVerifiTv.
                        if(object.get("status").equals("0000")){
                            ToastTool.showToast(ChangePhoneOrEmail.this,"已发送验证码");
                            updateCountTime = new UpdateCountTime(ChangePhoneOrEmail.this,getVerifiTv);
                            updateCountTime.startTime();
                        }else{
                            ToastTool.showToast(ChangePhoneOrEmail.this,object.getString("msg"));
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
                public void onFinished(String json) {

                }
            }).send(HttpSender.HttpMode.Post);
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * 功能描述:原手机/邮箱验证码检测
     */
    private void verifiCheck(String loginName,String validCode){
        try{
            JSONObject newjsonObject = new JSONObject();
            JSONObject reqjsonObject = new JSONObject();
            newjsonObject.put("method","checkValideCode");
            reqjsonObject.put("loginName",Xmlread.getFromBASE64ByteEncode(loginName));
            reqjsonObject.put("valideCode",validCode);
            // codeType follows type: "6" in email mode and "5" in phone mode, the latter matching
            // what getVerifi sends.
            if(type) {
                reqjsonObject.put("codeType", "6");
            }else{
                reqjsonObject.put("codeType", "5");
            }
            newjsonObject.put("req",reqjsonObject);
            new HttpSender("https://accounts.example/Mobile/callingInterface", "修改登陆账号校验验证码", Xmlread.getFromBASE64ByteEncode(newjsonObject.toString()), ChangePhoneOrEmail.this, new OnHttpResListener() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject object = new JSONObject(result);
                        if(object.get("status").equals("0000")){
                            // Success switches to step two: the old row and next button hide, the
                            // new row and save button show, and from now on onClick sends get-code
                            // taps to the duplicate checks.
                            oldLin.setVisibility(View.GONE);
                            newLin.setVisibility(View.VISIBLE);
                            nextBtn.setVisibility(View.GONE);
                            saveBtn.setVisibility(View.VISIBLE);
                            // Null when the user typed a code without sending one on this screen;
                            // stopping it frees getVerifiTv for step two.
                            if (updateCountTime != null) {
                                updateCountTime.setStopTime(true);
                            }
                            // Clearing the field keeps the old account's code from being submitted
                            // with the new account on save.
                            verifiCedit.setText("");
                        }else{
                            ToastTool.showToast(ChangePhoneOrEmail.this,object.getString("msg"));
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
                public void onFinished(String json) {

                }
            }).send(HttpSender.HttpMode.Post);
        }catch (JSONException e){
            e.printStackTrace();
        }
    }
    /**
     * 功能描述:企业名称重名检测
     */
    private void checkorgname(final String name) {
        JSONObject jsonObject = new JSONObject();
        JSONObject reg = new JSONObject();
        try {
            jsonObject.put("method", "checkOfficeName");
            // The value is sent under the key "officeName" with method "checkOfficeName"; onClick
            // calls this for the new email address in email mode.
            reg.put("officeName", Xmlread.getFromBASE64ByteEncode(name));
            jsonObject.put("req", reg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new HttpSender("https://accounts.example/Mobile/callingInterface", "企业名称重名检测", Xmlread.getFromBASE64ByteEncode(jsonObject.toString()), this, new OnHttpResListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject response = new JSONObject(result);
                    String status = response.getString("status");
                    // Status "0003" continues to getEmailVerifi for the same address, "0002" shows
                    // that the account already exists, and any other status shows the server
                    // message.
                    if (status.equals("0003")) {
                        getEmailVerifi(name);
                    } else if (status.equals("0002")) {
                        ToastTool.showToast(ChangePhoneOrEmail.this, "该账号已存在");
                    } else {
                        ToastTool.showToast(ChangePhoneOrEmail.this, response.getString("msg"));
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
            public void onFinished(String json) {

            }

        }).send(HttpSender.HttpMode.Post);
    }

    /**
     * 功能描述:账号重名检测
     */

    public void accountCheck(final String account) {
        JSONObject jsonObject = new JSONObject();
        JSONObject reg = new JSONObject();
        try {
            jsonObject.put("method", "checkLoginName");
            reg.put("loginName", Xmlread.getFromBASE64ByteEncode(account));
            jsonObject.put("req", reg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new HttpSender("https://accounts.example/Mobile/callingInterface", "账号重名检测", Xmlread.getFromBASE64ByteEncode(jsonObject.toString()), this, new OnHttpResListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject response = new JSONObject(result);
                    String status = response.getString("status");
                    // Same status mapping as checkorgname, but "0003" leads to getVerifi, so the
                    // code goes to the new phone number.
                    if (status.equals("0003")) {
                        getVerifi(account);
                    } else if (status.equals("0002")) {
                        ToastTool.showToast(ChangePhoneOrEmail.this, "该账号已存在");
                    } else {
                        ToastTool.showToast(ChangePhoneOrEmail.this, response.getString("msg"));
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
            public void onFinished(String json) {

            }

        }).send(HttpSender.HttpMode.Post);
    }

    /**
     * 功能描述:提交修改后的手机号或邮箱
     */
    public void commitInfo(final String info, final String verificationCode) {
        JSONObject jsonObject = new JSONObject();
        JSONObject reg = new JSONObject();
        //获取token
        try {
            // Token and user id come from saved preferences; the token and new account are passed
            // through AES.jiami, while userId and the code are sent as they are.
            String token = YqtSharedPreferencesTools.getToken(this);
            String userid = YqtSharedPreferencesTools.getUserId(this);
            jsonObject.put("token", AES.jiami(token));
            jsonObject.put("method", "modifyEmailOrPhone");
            jsonObject.put("userId", userid);
                reg.put("newAccount", AES.jiami(info));//新手机号或邮箱
            reg.put("verificationCode", verificationCode);
            jsonObject.put("req", reg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new HttpSender("https://accounts.example/Mobile/callingInterface", "提交修改账号信息", Xmlread.getFromBASE64ByteEncode(jsonObject.toString()), this, new OnHttpResListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject response = new JSONObject(result);
                    // On "0000" the new account is saved as the login name, in the form initData
                    // decodes, before getAuthInfo is called with this activity and the success
                    // text.
                    if (response.getString("status").equals("0000")) {
                        YqtSharedPreferencesTools.saveLoginnameinfo(ChangePhoneOrEmail.this,Xmlread.getFromBASE64ByteEncode(info));
                        getAuthInfo(ChangePhoneOrEmail.this, "账号修改成功");
                    } else {
                        ToastTool.showToast(ChangePhoneOrEmail.this, response.getString("msg"));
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
            public void onFinished(String json) {

            }

        }).send(HttpSender.HttpMode.Post);
    }
}
