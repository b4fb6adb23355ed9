/*
 * Drives the contacts home page: a search box, entries for signing friends and the blacklist, and
 * an organization section whose member list can be collapsed. On view creation it saves the
 * fragment id "3" and parses the saved login info. onActivityCreated then wires the views and runs
 * initData. initData either hides the organization section or shows the top office name, and it
 * posts a badge value worked out from the DataCache counters. Clicks open ContactUserListActivty
 * with a list type, open ContactChirdListActivity, or toggle the org list.
 */
package com.nordenor.sign.activity.homePage;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordenor.sign.R;
import com.nordenor.sign.activity.contact.ContactChirdListActivity;
import com.nordenor.sign.activity.contact.ContactSearchResultActivity;
import com.nordenor.sign.activity.contact.ContactUserListActivty;
import com.nordenor.sign.base.BaseFrg;
import com.nordenor.sign.constant.DataCache;
import com.fenmevo.sdk.bean.LoginSuccessInfo;
import com.nordenor.sign.tool.YqtSharedPreferencesTools;
import com.nordenor.sign.tool.gsonUtil;
import com.nordenor.sign.tool.maintool.EventBadgeItem;

import org.ebookdroid.pdfdroid.analysis.Xmlread;

public class ContactNewFragment extends BaseFrg implements View.OnClickListener {

    private RelativeLayout signingRelat;
    private RelativeLayout blacklistRelat;
    /**
     * Defaults to false and is overwritten only when the fragment has arguments.
     */
    private Boolean logincome_contact = false;
    private LoginSuccessInfo loginSuccessInfo;
    private EditText searchEdit;
    private LinearLayout contact_org_lin;
    private LinearLayout contact_org_info_lin;
    private LinearLayout contact_org_all_user;
    private LinearLayout contact_org_child;
    private LinearLayout contact_org_list;
    private TextView contact_org_name;
    /**
     * Tracks whether contact_org_list is shown; it starts true, so the first tap on the org header
     * hides the list.
     */
    private Boolean isOpen = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view =inflater.inflate(R.layout.contact_new_activity, container, false);
        // Runs every time the view is created, so the saved fragment id is "3" whenever this page
        // is rebuilt.
        YqtSharedPreferencesTools.saveFrgId(getActivity(), "3");
        String logininfo = YqtSharedPreferencesTools.getsaveLogininfo(getActivity());
        loginSuccessInfo = gsonUtil.getInstance().json2Bean(logininfo, LoginSuccessInfo.class);
        Bundle bundle = getArguments();
        if (bundle != null){
            logincome_contact = bundle.getBoolean("logincome_contact",false);
        }
        return view;
    }

    /**
     * The views are looked up in the host activity, so this depends on being called from
     * onActivityCreated, after the layout is attached.
     */
    private void initView() {
        searchEdit = getActivity().findViewById(R.id.contract_search);
        contact_org_lin = getActivity().findViewById(R.id.contact_org_lin);
        contact_org_info_lin = getActivity().findViewById(R.id.contact_org_info_lin);
        contact_org_all_user = getActivity().findViewById(R.id.contact_org_all_user);
        contact_org_child = getActivity().findViewById(R.id.contact_org_child);
        contact_org_name = getActivity().findViewById(R.id.contact_org_name);
        contact_org_list = getActivity().findViewById(R.id.contact_org_list);
        signingRelat = getActivity().findViewById(R.id.contact_relat_friend_signing);
        blacklistRelat = getActivity().findViewById(R.id.contact_relat_friend_blacklist);
        signingRelat.setOnClickListener(this);
        blacklistRelat.setOnClickListener(this);
        contact_org_info_lin.setOnClickListener(this);
        contact_org_all_user.setOnClickListener(this);
        contact_org_child.setOnClickListener(this);

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String trim = v.getText().toString().trim();
                // Text is trimmed first, so "  abc " searches for "abc" and blank input does
                // nothing. The search starts when there is no key event (a soft-keyboard action)
                // or on ACTION_DOWN, so a hardware Enter press and release launches only one
                // search. Returning false still lets the editor run its default action handling.
                if(!TextUtils.isEmpty(trim) && (event == null || event.getAction() == KeyEvent.ACTION_DOWN)){
                    Intent intent = new Intent(getActivity(), ContactSearchResultActivity.class);
                    intent.putExtra("search_key",trim);
                    startActivity(intent);
                }

                return false;
            }
        });
    }

    private void initData() {
        // An empty office id hides the whole org section. Otherwise the top office name is passed
        // through Xmlread.getFromBASE64StringUtf before it is shown.
        if (loginSuccessInfo.getOfficeId().isEmpty()){
            contact_org_lin.setVisibility(View.GONE);
        }else{
            String women = Xmlread.getFromBASE64StringUtf(loginSuccessInfo.getTopOfficeName());
            contact_org_name.setText(women);
        }
        // Posts "0" only when both counters are exactly "0"; for example contractNumber "0" with
        // sysNumber "2" posts "1".
        if (DataCache.contractNumber.equals("0") &&DataCache.sysNumber.equals("0")){
            EventBadgeItem.getInstance().post("0");
        }else{
            EventBadgeItem.getInstance().post("1");
        }


    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // initView runs first so that initData can use contact_org_lin and contact_org_name.
        super.onActivityCreated(savedInstanceState);
        initView();
        initData();
    }

    /**
     * Only "ARGS" is stored, so onCreateView leaves logincome_contact at false for fragments made
     * here.
     */
    public  static ContactNewFragment newInstance(String title){
        Bundle bundle = new Bundle();
        bundle.putString("ARGS",title);
        ContactNewFragment contact = new ContactNewFragment();
        contact.setArguments(bundle);
        return contact;
    }

    @Override
    public void onClick(View v) {
        Intent i = new Intent();
        int vId = v.getId();
        // The same Intent is reused per click. contact_list_type is 2 for signing friends, 3 for
        // the blacklist and 1 for all members, while the child-org entry passes no extras.
        switch (vId){
            //签约好友
            case R.id.contact_relat_friend_signing:
                i.setClass(getActivity(), ContactUserListActivty.class);
                i.putExtra("contact_list_type", 2);
                startActivity(i);
                break;
            //黑名单
            case R.id.contact_relat_friend_blacklist:
                i.setClass(getActivity(), ContactUserListActivty.class);
                i.putExtra("contact_list_type", 3);
                startActivity(i);
                break;
            //机构信息
            case R.id.contact_org_info_lin:
                // Flips visibility and isOpen together so the next tap reverses the change.
                if (isOpen){
                    contact_org_list.setVisibility(View.GONE);
                    isOpen = false;
                }else{
                    contact_org_list.setVisibility(View.VISIBLE);
                    isOpen = true;
                }
                break;
            //查看全部成员
            case R.id.contact_org_all_user:
                i.setClass(getActivity(), ContactUserListActivty.class);
                i.putExtra("contact_list_type", 1);
                startActivity(i);
                break;
            //查看下级机构
            case R.id.contact_org_child:
                i.setClass(getActivity(), ContactChirdListActivity.class);
                startActivity(i);
                break;

        }
    }



}
