/*
 * Shows the user's "my" page: the signed-in name, personal and organization verification badges,
 * and certificate and seal counts, and it opens detail, settings, help and product screens when
 * rows are tapped. Stored login info is a JSON string in shared preferences, parsed into
 * LoginSuccessInfo, and it decides what is shown and which taps are allowed. onActivityCreated
 * binds views, then picks the visible cards and count sources by user type, and onResume redraws
 * badges and names from the stored info. Counts come from DataCache, or from a getSealAndCertCount
 * POST after login or a pull-to-refresh; the reply updates both the labels and DataCache. A
 * refresh also fetches the audit state again, saves it as the new login info and redraws.
 */
package com.nordenor.sign.activity.homePage;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordenor.sign.R;
import com.nordenor.sign.activity.combopay.MyComboActivity;
import com.nordenor.sign.activity.combopay.OrgComboActivity;
import com.nordenor.sign.activity.info.AssistantListActivity;
import com.nordenor.sign.activity.info.AssistantSealActivity;
import com.nordenor.sign.activity.info.InfoCompanyActivity;
import com.nordenor.sign.activity.info.InfoUserActivity;
import com.nordenor.sign.activity.setting.AboutYqtActivity;
import com.nordenor.sign.activity.setting.HelpAndFeedback;
import com.nordenor.sign.activity.setting.YqtSettingActivity;
import com.nordenor.sign.base.BaseFrg;
import com.nordenor.sign.constant.DataCache;
import com.nordenor.sign.data.BackDate;
import com.fenmevo.sdk.bean.LoginSuccessInfo;
import com.nordenor.sign.tool.AES;
import com.nordenor.sign.tool.HttpSender;
import com.nordenor.sign.tool.OnHttpResListener;
import azt.com.tools.ToastTool;
import com.nordenor.sign.tool.YqtSharedPreferencesTools;
import com.nordenor.sign.tool.gsonUtil;
import com.nordenor.sign.tool.maintool.EventBadgeItem;
import com.nordenor.sign.view.listview.RefreshLayout;
import com.nordenor.sign.yqtinterface.ToMain;

import org.ebookdroid.pdfdroid.analysis.Xmlread;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

//我的界面
public class MyFragment extends BaseFrg implements View.OnClickListener,SwipeRefreshLayout.OnRefreshListener {
    private RelativeLayout userInfo,orgInfo;
    private RelativeLayout setRelat;//设置
    private RelativeLayout certRelat,certOrgRelat,seal,sealOrg;//证书和印章
    private RelativeLayout helpRelat,aboutRelat;//帮助和关于
    private ImageView authenti_person,authenti_org;//认证状态
    private TextView personal_name,org_name,personal_img_head,org_head;
    private TextView person_cert_munber,person_seal_number,org_cert_munber,org_seal_number;//证书数量和印章数量
    /**
     * Parsed login record read by every badge, card choice and click gate; it is parsed again on
     * each refreshInitData and replaced after a successful getAuthInfo.
     */
    private LoginSuccessInfo loginSuccessInfo;
    private LinearLayout personCard,orgCard;
    /**
     * Boxed Boolean that defaults to false and is only set from the fragment arguments in
     * onCreateView; true makes initData fetch counts instead of using DataCache.
     */
    private Boolean logincome_my = false;//如果是登录之后过来的就刷新数量，否则不刷新
    private RefreshLayout swipe_layout_my;//下拉刷新
    ToMain to;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.personal_center_activity, container, false);
        YqtSharedPreferencesTools.saveFrgId(getActivity(), "2");
        if (getArguments() != null) {
            // A missing key keeps the default false, so counts then come from DataCache.
            logincome_my = getArguments().getBoolean("logincome_my", false);
        }
        return view;
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // initView must run before initData, because initData reads loginSuccessInfo and the card
        // views that initView sets; views are found in the host activity, which only works once
        // this fragment's view is attached.
        super.onActivityCreated(savedInstanceState);
        initView();
        initData();
    }
    @Override
    public void onResume() {
        super.onResume();
        // On the first show this runs after onActivityCreated, so the views are already bound;
        // running it on every resume picks up login info saved while another screen was on top.
        refreshInitData();
    }
    private void initView() {
        // Lookups go through the activity's view hierarchy, not the fragment's own inflated view.
        swipe_layout_my = getActivity().findViewById(R.id.my_swipe_layout);
        userInfo = getActivity().findViewById(R.id.personal_center_lin_auth_user);
        orgInfo = getActivity().findViewById(R.id.personal_center_lin_auth_org);
        personCard = getActivity().findViewById(R.id.personal_center_lin_person);
        orgCard = getActivity().findViewById(R.id.personal_center_lin_org);
        setRelat = getActivity().findViewById(R.id.personal_center_relat_setting);
        seal = getActivity().findViewById(R.id.my_info_seal);
        sealOrg = getActivity().findViewById(R.id.my_info_seal_org);
        certRelat = getActivity().findViewById(R.id.my_info_cert);
        certOrgRelat = getActivity().findViewById(R.id.my_info_cert_org);
        helpRelat = getActivity().findViewById(R.id.personal_center_relat_help);
        aboutRelat = getActivity().findViewById(R.id.personal_center_relat_about);
        authenti_person = getActivity().findViewById(R.id.authenti_person);
        authenti_org = getActivity().findViewById(R.id.authenti_org);
        personal_name = getActivity().findViewById(R.id.personal_name);
        personal_img_head = getActivity().findViewById(R.id.personal_img_head);
        org_name = getActivity().findViewById(R.id.personal_org_name);
        person_cert_munber = getActivity().findViewById(R.id.authenti_text_cert_number);
        person_seal_number = getActivity().findViewById(R.id.authenti_text_seal_number);
        org_cert_munber = getActivity().findViewById(R.id.authenti_text_org_cert_number);
        org_seal_number = getActivity().findViewById(R.id.authenti_text_org_seal_number);
        setRelat.setOnClickListener(this);
        userInfo.setOnClickListener(this);
        orgInfo.setOnClickListener(this);
        sealOrg.setOnClickListener(this);
        seal.setOnClickListener(this);
        certOrgRelat.setOnClickListener(this);
        certRelat.setOnClickListener(this);
        helpRelat.setOnClickListener(this);
        aboutRelat.setOnClickListener(this);
        // The two product rows only need a click listener, so no field keeps them.
        getActivity().findViewById(R.id.personal_product_rl).setOnClickListener(this);
        getActivity().findViewById(R.id.org_product_rl).setOnClickListener(this);
        swipe_layout_my.setOnRefreshListener(this);
        String loginInfo = YqtSharedPreferencesTools.getsaveLogininfo(getActivity());
        // First parse, needed because initData runs before onResume has parsed anything.
        loginSuccessInfo = gsonUtil.getInstance().json2Bean(loginInfo,LoginSuccessInfo.class);

    }
    private void refreshInitData() {
        //        如果实名认证通过了就设置成已认证，否则未认证
        String loginInfo = YqtSharedPreferencesTools.getsaveLogininfo(getActivity());
        loginSuccessInfo = gsonUtil.getInstance().json2Bean(loginInfo,LoginSuccessInfo.class);
        // "1" selects the verified image and any other value, including null, selects the
        // unverified one, since the constant is on the left of equals.
        if ("1".equals(loginSuccessInfo.getAuditstate())) {
            authenti_person.setBackground(getResources().getDrawable(R.drawable.auther_img_success));
        } else {
            authenti_person.setBackground(getResources().getDrawable(R.drawable.auther_img_northing));
        }
        //企业认证
        if (loginSuccessInfo.getOfficeAuditState().equals("1")) {
            authenti_org.setBackground(getResources().getDrawable(R.drawable.auther_org_img_success));
        } else {

            authenti_org.setBackground(getResources().getDrawable(R.drawable.org_authfail));
        }
        // The stored name goes through Xmlread.getFromBASE64StringUtf before it is displayed; the
        // organization name below is handled the same way.
        personal_name.setText(Xmlread.getFromBASE64StringUtf(loginSuccessInfo.getName()));
        if (!loginSuccessInfo.getName().isEmpty()) {
            // The avatar shows the first character of the converted name, e.g. "Li Wei" gives "L";
            // an empty stored name shows the logo background instead.
            personal_img_head.setText(Xmlread.getFromBASE64StringUtf(loginSuccessInfo.getName()).substring(0,1));

        } else {
            personal_img_head.setBackgroundResource(R.drawable.login_yqt_logo);
        }

        org_name.setText(Xmlread.getFromBASE64StringUtf(loginSuccessInfo.getTopOfficeName()));
    }
    private void initData() {
        // User type 2 is handled as an organization user: only the organization card is shown, and
        // its counts are fetched with count type "1" after login or read from DataCache otherwise.
        if (loginSuccessInfo.getUserType() == 2) {
//            企业用户
            personCard.setVisibility(View.GONE);
            orgCard.setVisibility(View.VISIBLE);
            if (logincome_my) {
                getCertAndSealNumber("1");
            } else {
                org_cert_munber.setText(DataCache.my_fragment_org_cert_number);
                org_seal_number.setText(DataCache.my_fragment_org_seal_number);
            }
        } else if (loginSuccessInfo.getUserType() == 3) {
            //            个体用户
            personCard.setVisibility(View.VISIBLE);
            if (logincome_my) {
                getCertAndSealNumber("2");
            } else {
                person_cert_munber.setText(DataCache.my_fragment_cert_number);
                person_seal_number.setText(DataCache.my_fragment_seal_number);
            }

            if (loginSuccessInfo.getOfficeId().isEmpty()) {
                orgCard.setVisibility(View.GONE);

            } else {
                orgCard.setVisibility(View.VISIBLE);
                if (logincome_my) {
                    getCertAndSealNumber("1");
                } else {
                    org_cert_munber.setText(DataCache.my_fragment_org_cert_number);
                    org_seal_number.setText(DataCache.my_fragment_org_seal_number);
                }
            }
        } else if (loginSuccessInfo.getUserType() == 4) {
            //            个体用户--个体经营
            personCard.setVisibility(View.VISIBLE);
            orgCard.setVisibility(View.VISIBLE);
            // Type 4 sends two separate requests; their replies can arrive in either order, but
            // each one writes only its own labels.
            if (logincome_my) {
                getCertAndSealNumber("1");
                getCertAndSealNumber("2");
            } else {
                org_cert_munber.setText(DataCache.my_fragment_org_cert_number);
                org_seal_number.setText(DataCache.my_fragment_org_seal_number);
                person_cert_munber.setText(DataCache.my_fragment_cert_number);
                person_seal_number.setText(DataCache.my_fragment_seal_number);
            }

        }
        // The cast throws ClassCastException if the host activity does not implement ToMain.
        to = (ToMain) getActivity();

        //        获取待签和待办文件数量，数量有则显示小红点,数量无则消失
        if (DataCache.contractNumber.equals("0") && DataCache.sysNumber.equals("0")) {
            EventBadgeItem.getInstance().post("0");

        } else {
            EventBadgeItem.getInstance().post("1");
        }
    }

    //    获取证书和印章数量
    private void getCertAndSealNumber(String coutType) {
        // Copied into a final local so the anonymous listener below can read the count type when
        // the reply arrives.
        final String countType = coutType;
        JSONObject requestJson = new JSONObject();
        JSONObject reqJson = new JSONObject();
        try {
            String token = YqtSharedPreferencesTools.getToken(getActivity());
            String userId = YqtSharedPreferencesTools.getUserId(getActivity());
            // The token goes through AES.jiami before sending, while userId is sent as stored.
            requestJson.put("token", AES.jiami(token));
            requestJson.put("method", "getSealAndCertCount");
            requestJson.put("userId", userId);

            // The count type is nested under "req", separate from the top-level method, token and
            // userId fields.
            reqJson.put("countType", coutType);
            requestJson.put("req", reqJson);

        } catch (JSONException e) {
            // A JSONException is only printed, and the request is still sent with whatever fields
            // were put before it.
            e.printStackTrace();
        }

        // The whole JSON body goes through Xmlread.getFromBASE64ByteEncode and is posted to the
        // shared callingInterface endpoint, with "method" selecting the operation.
        HttpSender httpSender = new HttpSender("https://portal.contracts.example/Mobile/callingInterface", "我的界面",
                Xmlread.getFromBASE64ByteEncode(requestJson.toString()), getActivity(), new OnHttpResListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    BackDate date = gsonUtil.getInstance().json2Bean(result, BackDate.class);
                    String msg = date.getMsg();
                    String status = date.getStatus();
                    // A null data field becomes the text "null", which makes new JSONObject throw;
                    // that JSONException is caught below and the labels stay unchanged.
                    String data = String.valueOf(date.getData());
                    // Only "0000" updates anything; "9999" starts a new login and any other status
                    // is just logged, so the labels keep their old values.
                    if (status.equals("0000")) {
                        JSONObject jsonObject = new JSONObject(data);
                        // Type "1" fills the organization labels and "2" the personal ones; e.g.
                        // data {"certCount":2,"sealCount":5} with type "1" sets the organization
                        // labels to "2" and "5". The same values are stored in DataCache so later
                        // loads without a fetch show them.
                        if (countType.equals("1")) {
                            DataCache.my_fragment_org_cert_number = jsonObject.getString("certCount");
                            DataCache.my_fragment_org_seal_number = jsonObject.getString("sealCount");
                            org_cert_munber.setText(jsonObject.getString("certCount"));
                            org_seal_number.setText(jsonObject.getString("sealCount"));
                        } else if (countType.equals("2")) {
                            DataCache.my_fragment_cert_number = jsonObject.getString("certCount");
                            DataCache.my_fragment_seal_number = jsonObject.getString("sealCount");
                            person_cert_munber.setText(jsonObject.getString("certCount"));
                            person_seal_number.setText(jsonObject.getString("sealCount"));
                        }
                    } else if (status.equals("9999")) {
                        getrelogin(getActivity());//登录失效后重新登录
                    } else {
                        Log.d("MyFragment" ,"getCertAndSealNumber,Msg: " +msg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Errors, cancellation and completion are ignored, so a failed request leaves the
            // displayed counts as they were.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished(String result) {

            }
        });
        httpSender.send(HttpSender.HttpMode.Post);

    }

    /**
     * Stores the string under "ARGS" and sets no "logincome_my" flag, so a fragment built here
     * reads counts from DataCache on first load.
     */
    public static MyFragment newInstance(String param) {
        Bundle args = new Bundle();
        args.putString("ARGS", param);
        MyFragment fragment = new MyFragment();
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onClick(View v) {
        // One Intent is created per tap and given a target class only in the matching case;
        // unmatched ids start nothing.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.personal_center_lin_auth_user://进入个人信息界面
                intent.setClass(getActivity(), InfoUserActivity.class);
                startActivity(intent);
                break;
            case R.id.personal_center_lin_auth_org://进入企业信息界面
                intent.setClass(getActivity(), InfoCompanyActivity.class);
                startActivity(intent);
                break;
            case R.id.personal_center_relat_setting://进入设置界面
                intent.setClass(getActivity(), YqtSettingActivity.class);
                startActivity(intent);

                break;
            case R.id.my_info_cert://进入个人证书界面

                // Personal certificates, seals and products need Auditstate "1"; the organization
                // ones need OfficeAuditState "1". Otherwise a toast asks the user to verify first.
                if ("1".equals(loginSuccessInfo.getAuditstate())) {
                    intent.setClass(getActivity(), AssistantListActivity.class);
                    intent.putExtra("showState", 1);
                    // The userType extra uses the same numbering as countType: "2" for personal,
                    // "1" for the organization.
                    intent.putExtra("userType", "2");
                    startActivity(intent);
                } else {
                    ToastTool.showToast(getActivity(), "未实名认证，请先实名认证");
                }

                break;
            case R.id.my_info_cert_org://进入企业证书界面
                if (loginSuccessInfo.getOfficeAuditState().equals("1")) {
                    intent.setClass(getActivity(), AssistantListActivity.class);
                    intent.putExtra("showState", 1);
                    intent.putExtra("userType", "1");
                    startActivity(intent);
                } else {
                    ToastTool.showToast(getActivity(), "未实名认证，请先实名认证");
                }
                break;
            case R.id.my_info_seal://进入个人印章界面
                if ("1".equals(loginSuccessInfo.getAuditstate())) {
                    intent.setClass(getActivity(), AssistantSealActivity.class);
                    // sealType follows the same numbering: "2" for personal, "1" for the
                    // organization.
                    intent.putExtra("sealType", "2");
                    startActivity(intent);
                } else {
                    ToastTool.showToast(getActivity(), "未实名认证，请先实名认证");
                }
                break;
            case R.id.my_info_seal_org://进入企业印章界面
                if (loginSuccessInfo.getOfficeAuditState().equals("1")) {
                    intent.setClass(getActivity(), AssistantSealActivity.class);
                    intent.putExtra("sealType", "1");
                    startActivity(intent);
                } else {
                    ToastTool.showToast(getActivity(), "未实名认证，请先实名认证");
                }
                break;
            case R.id.personal_center_relat_help://进入帮助界面
                intent.setClass(getActivity(), HelpAndFeedback.class);
                startActivity(intent);
                break;
            case R.id.personal_center_relat_about://进入关于界面
                intent.setClass(getActivity(), AboutYqtActivity.class);
                startActivity(intent);
                break;
            case R.id.personal_product_rl://个人产品界面
                if ("1".equals(loginSuccessInfo.getAuditstate())) {
                    intent.setClass(getActivity(), MyComboActivity.class);
                    startActivity(intent);
                } else {
                    ToastTool.showToast(getActivity(), "未实名认证，请先实名认证");
                }
                break;
            case R.id.org_product_rl://企业产品界面
                if (loginSuccessInfo.getOfficeAuditState().equals("1")) {
                    intent.setClass(getActivity(), OrgComboActivity.class);
                    startActivity(intent);
                } else {
                    ToastTool.showToast(getActivity(), "未实名认证，请先实名认证");
                }

                break;

        }
    }
    @Override
    public void onRefresh() {
        // The spinner is stopped at once, before any request returns, so it gives no sign of when
        // the refresh has finished.
        swipe_layout_my.setRefreshing(false);
        // Picks the same count types as initData, but always fetches instead of reading DataCache.
        if (loginSuccessInfo.getUserType() == 2) {
            getCertAndSealNumber("1");
        } else if (loginSuccessInfo.getUserType() == 3) {
            getCertAndSealNumber("2");
            if (!loginSuccessInfo.getOfficeId().isEmpty()) {
                getCertAndSealNumber("1");
            }

        } else if (loginSuccessInfo.getUserType() == 4) {
            getCertAndSealNumber("1");
            getCertAndSealNumber("2");
        }
        // Also fetches the audit state again, so the badges can change without logging in again.
        getAuthInfo();
    }

    private void getAuthInfo() {
        JSONObject requestJson = new JSONObject();
        try {
            String token = YqtSharedPreferencesTools.getToken(getActivity());
            String userId = YqtSharedPreferencesTools.getUserId(getActivity());
            requestJson.put("token", AES.jiami(token));
            requestJson.put("method", "getUserAuditState");
            requestJson.put("userId", userId);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpSender httpSender = new HttpSender("https://portal.contracts.example/Mobile/callingInterface", "我的界面",
                Xmlread.getFromBASE64ByteEncode(requestJson.toString()), getActivity(), new OnHttpResListener() {
            @Override
            public void onSuccess(String result) {
                    // Unlike the count reply, this parse has no try block.
                    BackDate date = gsonUtil.getInstance().json2Bean(result, BackDate.class);
                    String msg = date.getMsg();
                    String status = date.getStatus();
                    String data = String.valueOf(date.getData());
                    if (status.equals("0000")) {
                        // The reply is saved as the login info that refreshInitData reads from
                        // preferences, so both the redraw below and later resumes show the new
                        // state.
                        YqtSharedPreferencesTools.saveLogininfo(getActivity(), data);
                        loginSuccessInfo = gsonUtil.getInstance().json2Bean(data,LoginSuccessInfo.class);
                        refreshInitData();

                    } else if (status.equals("9999")) {
                        getrelogin(getActivity());//登录失效后重新登录
                    } else {
                        // Other statuses are shown to the user as a toast, whereas count failures
                        // are only logged.
                        ToastTool.showToast(getActivity(), msg);
                    }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished(String result) {

            }
        });
        httpSender.send(HttpSender.HttpMode.Post);

    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only passes the result on to the base class; this fragment starts no activity for a
        // result.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
