/*
 * Shows an organization list on the contacts page. onCreateView inflates the layout, parses the
 * saved login info into loginSuccessInfo and reads an optional flag from the arguments.
 * onActivityCreated then looks up the list views and, when the login info has an office id, posts
 * a getChildOrg request. A successful reply is parsed into a ComboList whose child organizations
 * feed the company expandable list. Because the response callback writes to companyExlv, initView
 * has to run before the request is sent.
 */
package com.nordenor.sign.activity.homePage;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;

import com.nordenor.sign.R;
import com.nordenor.sign.adapt.ContactExpandlistAdapt;
import com.nordenor.sign.base.BaseFrg;
import com.nordenor.sign.data.BackDate;
import com.nordenor.sign.data.ComboList;
import com.fenmevo.sdk.bean.LoginSuccessInfo;
import com.nordenor.sign.data.iChildOrg;
import com.nordenor.sign.tool.AES;
import com.nordenor.sign.tool.HttpSender;
import com.nordenor.sign.tool.OnHttpResListener;
import azt.com.tools.ToastTool;
import com.nordenor.sign.tool.YqtSharedPreferencesTools;
import com.nordenor.sign.tool.gsonUtil;

import java.util.List;

import org.ebookdroid.pdfdroid.analysis.Xmlread;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class ContactFragment extends BaseFrg implements View.OnClickListener {

    private RelativeLayout signingRelat;
    private RelativeLayout strangerRelat;
    private RelativeLayout blacklistRelat;
    /**
     * Boolean object: stays null when the fragment has no arguments; otherwise false unless the
     * argument is set.
     */
    private Boolean logincome_contact;
    private LoginSuccessInfo loginSuccessInfo;
    private ExpandableListView companyExlv;
    private ExpandableListView contactExlv;
    private List<iChildOrg> iChildOrgs;
    /**
     * Holds the most recent successfully parsed getChildOrg reply and is replaced on each success.
     */
    private ComboList comboList;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view =inflater.inflate(R.layout.contact_activity, container, false);
        String logininfo = YqtSharedPreferencesTools.getsaveLogininfo(getActivity());
        // initData and getChildOrg read the office id from this bean, so it must be set before
        // onActivityCreated runs.
        loginSuccessInfo = gsonUtil.getInstance().json2Bean(logininfo, LoginSuccessInfo.class);
        Bundle bundle = getArguments();
        if (bundle != null){
            logincome_contact = bundle.getBoolean("logincome_contact",false);
        }
        return view;
    }

    /**
     * The views are found through the host activity, not the inflated view, so this works only
     * once the fragment's layout is attached, which is why it is called from onActivityCreated.
     */
    private void initView() {
       signingRelat = getActivity().findViewById(R.id.contact_relat_friend_signing);
       companyExlv = getActivity().findViewById(R.id.contact_exlv_company);
       contactExlv = getActivity().findViewById(R.id.contact_exlv_contact);
               signingRelat.setOnClickListener(this);
        // Returning false leaves each group and child click unhandled, so ExpandableListView keeps
        // its default expand and collapse behaviour.
        companyExlv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return false;
            }
        });
        companyExlv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                return false;
            }
        });
    }

    private void initData() {
        // TextUtils.isEmpty treats both null and "" as empty, so no request is made for a user
        // without an office id.
        if (!TextUtils.isEmpty(loginSuccessInfo.getOfficeId()))
        getChildOrg();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // initView must come before initData because the network callback sets the adapter on
        // companyExlv.
        super.onActivityCreated(savedInstanceState);
        initView();
        initData();
    }

    /**
     * Stores the title under "ARGS" only; since "logincome_contact" is not put in this bundle,
     * onCreateView reads it as false.
     */
    public  static ContactFragment newInstance(String title){
        Bundle bundle = new Bundle();
        bundle.putString("ARGS",title);
        ContactFragment contact = new ContactFragment();
        contact.setArguments(bundle);
        return contact;
    }

    @Override
    public void onClick(View v) {
        Intent i = new Intent();
        int vId = v.getId();
    }

    /**
     * Builds an envelope of token (passed through AES.jiami), method name and userId, with a
     * nested req holding officeId and isTop "0". The JSON text is run through
     * Xmlread.getFromBASE64ByteEncode and posted.
     */
    private void getChildOrg() {

        String token = YqtSharedPreferencesTools.getToken(getActivity());
        JSONObject object = new JSONObject();
        JSONObject req = new JSONObject();
        try {
            object.put("token",AES.jiami(token));
            object.put("method", "getChildOrg");
            object.put("userId", YqtSharedPreferencesTools.getUserId(getActivity()));
            req.put("officeId",loginSuccessInfo.getOfficeId());
            req.put("isTop","0");
            object.put("req", req);
        } catch (JSONException em) {
            em.printStackTrace();
        }
        HttpSender  httpSender = new HttpSender("https://service.example/Mobile/callingInterface", "下级机构信息", Xmlread.getFromBASE64ByteEncode(object.toString()), getActivity(), new OnHttpResListener() {
            // Error, cancel and finish do nothing, so after a failed request the company list
            // keeps whatever adapter it already had.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished(String name) {
            }

            @Override
            public void onSuccess( String sr) {
                BackDate date = gsonUtil.getInstance().json2Bean(sr, BackDate.class);
                String msg = date.getMsg();
                String resultCode = date.getStatus();
                // The data field is turned back into text with String.valueOf so it can be parsed
                // a second time into ComboList.
                String data = String.valueOf(date.getData());
                // Status "0000" binds the list, "9999" calls getrelogin, and any other status
                // shows the server's msg as a toast.
                if ("0000".equals(resultCode)) {
                    comboList = gsonUtil.getInstance().json2Bean(data, ComboList.class);
                        comboList.getTotal();
                        List<iChildOrg> iChildOrgInfos = comboList.getiChildOrgInfos();
                        ContactExpandlistAdapt contactExpandlistAdapt = new ContactExpandlistAdapt(getActivity(), iChildOrgInfos);
                        companyExlv.setAdapter(contactExpandlistAdapt);
                }else if ("9999".equals(resultCode)) {
                    getrelogin(getActivity());
                }else {
                    ToastTool.showToast(getActivity(),msg);
                }
            }
        });
        httpSender.send(HttpSender.HttpMode.Post);
    }
}
