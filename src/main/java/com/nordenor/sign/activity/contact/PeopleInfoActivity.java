/*
 * Shows the profile of one contact, passed in as a Serializable IAllUsers under the intent extra
 * "IAllUsers", then fetches its phone, e-mail and organisation details from the server. initData
 * fills the name views and picks the person or organisation header from isOrg before
 * getContactInfo sends the request. The success callback fills the remaining fields. The
 * authentication badge reflects the logged-in account's audit state from saved login info, not the
 * contact's. Tapping either phone field places a call to the number shown.
 */
package com.nordenor.sign.activity.contact;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordenor.sign.R;
import com.nordenor.sign.base.BaseActivity;
import com.nordenor.sign.data.BackDate;
import com.nordenor.sign.data.ContactPeopleInfo;
import com.nordenor.sign.data.IAllUsers;
import com.fenmevo.sdk.bean.LoginSuccessInfo;
import com.nordenor.sign.tool.AES;
import com.nordenor.sign.tool.HttpSender;
import com.nordenor.sign.tool.OnHttpResListener;
import azt.com.tools.ToastTool;
import com.nordenor.sign.tool.YqtSharedPreferencesTools;
import com.nordenor.sign.tool.gsonUtil;
import com.nordenor.sign.view.TextCircleView;

import org.ebookdroid.pdfdroid.analysis.Xmlread;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class PeopleInfoActivity extends BaseActivity implements View.OnClickListener {
    private TextView people_tv;
    private TextView name_tv;
    private TextView phone_tv;
    private TextView email_tv;
    private TextView org_email_tv;
    private TextView org_addr_tv;
    private TextView org_phone_tv;
    private TextView org_name_tv;
    private TextView org_tv;
    private ImageView authenti_person;
    private LinearLayout orgLin;
    private LinearLayout personLin;
    /**
     * Parsed from the saved login JSON in initData; only its audit state is read, later, in the
     * response callback.
     */
    LoginSuccessInfo loginSuccessInfo;
    private ImageView org_headimg;
    private IAllUsers iAllUsers;
    private TextCircleView headImg;
    /**
     * Contact name after Xmlread.getFromBASE64StringUtf. It is written to all three name views so
     * whichever header is visible shows it.
     */
    private String peopelname;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.people_info_activity);
        initView();
        initData();
    }


    private void initView() {
        initTitleIcon("好友资料", R.drawable.yqt_back_arrow, 0);
        initTitleText("", "");
        phone_tv= findBaseViewById(R.id.phone_tv);
        email_tv= findBaseViewById(R.id.email_tv);
        org_email_tv= findBaseViewById(R.id.org_email_tv);
        org_addr_tv= findBaseViewById(R.id.org_addr_tv);
        org_phone_tv= findBaseViewById(R.id.org_phone_tv);
        name_tv= findBaseViewById(R.id.name_tv);
        people_tv= findBaseViewById(R.id.people_tv);
        org_name_tv= findBaseViewById(R.id.org_name_tv);
        authenti_person= findBaseViewById(R.id.authenti_person_org);
        orgLin= findBaseViewById(R.id.linearLayout_org);
        personLin= findBaseViewById(R.id.linearLayout_person);
        headImg= findBaseViewById(R.id.people_img);
        org_tv= findBaseViewById(R.id.org_tv);
        org_headimg= findBaseViewById(R.id.org_img);
        org_phone_tv.setOnClickListener(this);
        phone_tv.setOnClickListener(this);
    }

    private void initData() {
        String jsonString=YqtSharedPreferencesTools.getsaveLogininfo(this);
        loginSuccessInfo=gsonUtil.getInstance().json2Bean(jsonString, LoginSuccessInfo.class);
        iAllUsers = (IAllUsers) getIntent().getSerializableExtra("IAllUsers");
        peopelname=Xmlread.getFromBASE64StringUtf(iAllUsers.getiContactName());
        name_tv.setText(peopelname);
        org_tv.setText(peopelname);
        people_tv.setText(peopelname);
        // The circle avatar shows the first character of the decoded name, so the name must have
        // at least one character.
        headImg.setTextCircle(peopelname.substring(0, 1));
        // isOrg "0" selects the organisation header (org_tv and the org image) and hides the
        // person header; any other value does the reverse. getIsOrg must return a non-null value
        // here.
        if(iAllUsers.getIsOrg().equals("0")){
            people_tv.setVisibility(View.GONE);
            headImg.setVisibility(View.GONE);
            org_tv.setVisibility(View.VISIBLE);
            org_headimg.setVisibility(View.VISIBLE);
        }else{
            people_tv.setVisibility(View.VISIBLE);
            headImg.setVisibility(View.VISIBLE);
            org_tv.setVisibility(View.GONE);
            org_headimg.setVisibility(View.GONE);
        }
        getContactInfo();
    }

    /**
     * 获取联系人信息
     */
    private void getContactInfo() {
        String token=YqtSharedPreferencesTools.getToken(this);
        String userId=YqtSharedPreferencesTools.getUserId(this);
        JSONObject jsonreq=new JSONObject();
        JSONObject req=new JSONObject();
        try {
            jsonreq.put("token", AES.jiami(token));
            jsonreq.put("method", "getContactInfo");
            jsonreq.put("userId", userId);
            req.put("iContactId", iAllUsers.getiContactId());
            req.put("isOrg", iAllUsers.getIsOrg());
            jsonreq.put("req", req);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpSender httpSender = new HttpSender(
                "https://uums.contracts-app.example/Mobile/callingInterface",
                "内部联系人",
                Xmlread.getFromBASE64ByteEncode(jsonreq.toString()), this,
                new OnHttpResListener() {

                    @Override
                    public void onSuccess(String data) {
                        BackDate backDate = gsonUtil.getInstance().json2Bean(data,BackDate.class);
                        String msg = backDate.getMsg();
                        String status = backDate.getStatus();
                        // BackDate wraps status, msg and data; a response without data gives a
                        // null dataJson.
                        String dataJson = backDate.getData() == null ? null : backDate.getData().toString();
                        // Org address and org name arrive encoded and are decoded with
                        // getFromBASE64StringUtf. The phone and e-mail fields are shown exactly as
                        // sent.
                        if (status.equals("0000")) {
                            ContactPeopleInfo contactPeopleInfo = gsonUtil.getInstance().json2Bean(dataJson, ContactPeopleInfo.class);
                            phone_tv.setText(contactPeopleInfo.getIcontactPhone());
                            email_tv.setText(contactPeopleInfo.getIcontactEmail());
                            org_email_tv.setText(contactPeopleInfo.getIcontactOrgEmail());
                            org_addr_tv.setText(Xmlread.getFromBASE64StringUtf(contactPeopleInfo.getIcontactOrgAddress()));
                            org_phone_tv.setText(contactPeopleInfo.getIcontactOrgPhone());
                            org_name_tv.setText(Xmlread.getFromBASE64StringUtf(contactPeopleInfo.getIcontactOrgName()));
                            // Auditstate "1" shows the success badge, and any other value,
                            // including null, shows the failure badge. Calling equals on the
                            // literal avoids dereferencing a null state.
                            if("1".equals(loginSuccessInfo.getAuditstate())){
                                authenti_person.setBackground(getResources().getDrawable(R.drawable.auther_org_img_success));
                            }else{
                                authenti_person.setBackground(getResources().getDrawable(R.drawable.org_authfail));
                            }
                            // For an organisation the org block replaces the person block. The
                            // check below then hides the org block whenever the org name is empty,
                            // for persons and organisations alike, so an organisation without an
                            // org name shows neither block.
                            if(iAllUsers.getIsOrg().equals("0")){
                                orgLin.setVisibility(View.VISIBLE);
                                personLin.setVisibility(View.GONE);
                            }
                            // Emptiness is tested on the raw, still encoded org name, before any
                            // decoding.
                            if(contactPeopleInfo.getIcontactOrgName().isEmpty()){
                                orgLin.setVisibility(View.GONE);
                            }else{
                                orgLin.setVisibility(View.VISIBLE);
                            }
                        }else if("9999".equals(status)){
                            getrelogin(PeopleInfoActivity.this);
                        }else {
                            ToastTool.showToast(PeopleInfoActivity.this, msg);
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {

                    }

                    @Override
                    public void onFinished(String finish) {

                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {

                    }
                });
        httpSender.send(HttpSender.HttpMode.Post);
    }


    /**
     * Both phone fields start ACTION_CALL with a tel: URI built from the text currently shown,
     * which the response filled in. An empty field does nothing. ACTION_CALL dials without showing
     * the dialer screen and needs the CALL_PHONE permission.
     */
    @Override
    public void onClick(View v) {
         Intent intent=new Intent();
         intent.setAction("android.intent.action.CALL");
        switch (v.getId()) {
            case R.id.phone_tv:
                if (!TextUtils.isEmpty(phone_tv.getText().toString())) {
                    intent.setData(Uri.parse("tel:"
                            + phone_tv.getText().toString()));
                    startActivity(intent);
                }
                break;
            case R.id.org_phone_tv:
                if (!TextUtils.isEmpty(org_phone_tv.getText().toString())) {
                    intent.setData(Uri.parse("tel:"
                            + org_phone_tv.getText().toString()));
                    startActivity(intent);
                }
                break;

            default:
                break;
        }
    }
}
