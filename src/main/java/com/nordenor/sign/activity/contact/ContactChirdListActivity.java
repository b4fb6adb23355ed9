/*
 * Shows an organization tree one level at a time, with a breadcrumb bar and a list that mixes
 * child orgs and users. On create it reads the saved login info and calls getTopOrg, whose reply
 * becomes the root level, the adapter and the first breadcrumb entry. Tapping a child org calls
 * getChirdOrg, and a non-empty reply pushes a new level onto contactChirdBeans and the breadcrumb
 * together; tapping a user opens PeopleInfoActivity. The back arrow, the system back key and the
 * breadcrumb all pop that shared stack, and back at the root finishes the activity.
 */
package com.nordenor.sign.activity.contact;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nordenor.sign.R;
import com.nordenor.sign.adapt.ContactChirdAdapt;
import com.nordenor.sign.base.BaseActivity;
import com.nordenor.sign.data.BackDate;
import com.nordenor.sign.data.ComboList;
import com.nordenor.sign.data.ContactChirdBean;
import com.fenmevo.sdk.bean.LoginSuccessInfo;
import com.nordenor.sign.data.iChildOrg;
import com.nordenor.sign.tool.AES;
import com.nordenor.sign.tool.HttpSender;
import com.nordenor.sign.tool.OnHttpResListener;
import azt.com.tools.ToastTool;
import com.nordenor.sign.tool.YqtSharedPreferencesTools;
import com.nordenor.sign.tool.gsonUtil;
import com.nordenor.sign.view.LevelNavigateView;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.ebookdroid.pdfdroid.analysis.Xmlread;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactChirdListActivity extends BaseActivity implements View.OnClickListener{
    private LevelNavigateView leveNView;
    private ListView org_child_lv;
    private LoginSuccessInfo loginSuccessInfo;
    /**
     * Created only when the top-org request succeeds with children, so the list, breadcrumb and
     * back paths that call updateListView depend on that reply having arrived.
     */
    private ContactChirdAdapt adapt;
    /**
     * The level currently shown; it is always the same object as the last entry of
     * contactChirdBeans once the root has loaded.
     */
    private ContactChirdBean contactChirdBean;
    /**
     * Stack of visited levels with the root at index 0, kept the same depth as the breadcrumb
     * entries.
     */
    private List<ContactChirdBean> contactChirdBeans;
    private String pendingOrgName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.org_child_list_activity);
        initView();
        initData();
    }


    private void initView(){
        initTitleIcon("组织机构", R.drawable.yqt_back_arrow, 0);
        initTitleText("", "");
        leveNView = findBaseViewById(R.id.child_navigate);
        org_child_lv = findBaseViewById(R.id.child_org_lv);
        back.setOnClickListener(this);
    }

    private void initData(){
        contactChirdBeans = new ArrayList<ContactChirdBean>();
        contactChirdBean = new ContactChirdBean();
        String sharedPreferencesLogin = YqtSharedPreferencesTools.getsaveLogininfo(this);
        loginSuccessInfo = gsonUtil.getInstance().json2Bean(sharedPreferencesLogin,LoginSuccessInfo.class);
        getTopOrg();
        org_child_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With no child org list, list positions map straight onto the users of this
                // level.
                if(contactChirdBean.getiChildOrgInfos()==null){
                    Intent intent = new Intent(ContactChirdListActivity.this,PeopleInfoActivity.class);
                    intent.putExtra("IAllUsers",(Serializable)contactChirdBean.getiAllUsers().get(position));
                    startActivity(intent);
                }else  {
                    // Positions are read as child orgs first, then users, so with 3 orgs and 2
                    // users, position 4 opens user 4 - 3 = 1.
                    if(contactChirdBean.getiChildOrgInfos().size()>position){
                        // The org name is kept until getChirdOrg returns data, when the breadcrumb
                        // and the stack grow together. Orgs with a user size of 0 are never
                        // fetched.
                        pendingOrgName = Xmlread.getFromBASE64StringUtf(contactChirdBean.getiChildOrgInfos().get(position).getOrgName());
                        if(contactChirdBean.getiChildOrgInfos().get(position).getUserSize()>0){
                            getChirdOrg(contactChirdBean.getiChildOrgInfos().get(position).getOfficeId());
                        }else{
                            ToastTool.showToast(ContactChirdListActivity.this,"机构下成员与子机构为空");
                        }
                    }else{
                        Intent intent = new Intent(ContactChirdListActivity.this,PeopleInfoActivity.class);
                        intent.putExtra("IAllUsers",(Serializable)contactChirdBean.getiAllUsers().get(position-contactChirdBean.getiChildOrgInfos().size()));
                        startActivity(intent);
                    }
                }
            }
        });

        leveNView.setOnItemClickListener(new LevelNavigateView.OnItemClickListener() {
            @Override
            public void onClick(long viewid, int levels) {
                // Pops the given number of levels and shows the new top; the stack needs more
                // entries than levels, or get(size-1) runs past the start.
                if(levels>1){
                    for (int i=0;i<levels;i++){
                        contactChirdBeans.remove(contactChirdBeans.size()-1);
                        contactChirdBean = contactChirdBeans.get(contactChirdBeans.size()-1);
                    }
                    adapt.updateListView(contactChirdBean);
                }else{
                    contactChirdBeans.remove(contactChirdBeans.size()-1);
                    contactChirdBean = contactChirdBeans.get(contactChirdBeans.size()-1);
                    adapt.updateListView(contactChirdBean);
                }
            }
        });
    }

    /**
     * Fetches the children of one org: corpId is sent as officeId with isTop "1", and a reply with
     * data becomes the new top level.
     */
    private void getChirdOrg(String corpId){
        String token = YqtSharedPreferencesTools.getToken(this);
        JSONObject json = new JSONObject();
        JSONObject red = new JSONObject();
        try {
            // The body carries the AES-encrypted token, the method name, the user id and a nested
            // req object, and the whole JSON string is passed through
            // Xmlread.getFromBASE64ByteEncode before posting.
            json.put("token", AES.jiami(token));
            json.put("method","getTopOrChildOrg");
            json.put("userId",YqtSharedPreferencesTools.getUserId(this));
            red.put("officeId",corpId);
            red.put("isTop","1");
            json.put("req",red);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpSender sender = new HttpSender("https://uums.portal.example/Mobile/callingInterface", "下级机构信息", org.ebookdroid.pdfdroid.analysis.Xmlread.getFromBASE64ByteEncode(json.toString()), this, new OnHttpResListener() {
            @Override
            public void onSuccess(String result) {
                BackDate backData = gsonUtil.getInstance().json2Bean(result,BackDate.class);
                String message = backData.getMsg();
                String status =  backData.getStatus();
                // The data field is turned back into a string with String.valueOf so it can be
                // parsed again as a ComboList.
                String dates =  String.valueOf(backData.getData());
                if("0000".equals(status)){
                    ComboList comboList = gsonUtil.getInstance().json2Bean(dates,ComboList.class);
                    // A reply with total "0" and no users only shows a toast, leaving the stack,
                    // the breadcrumb and the list as they were.
                    if(comboList.getTotal().equals("0")&&comboList.getiAllUsers().size()==0){
                        ToastTool.showToast(ContactChirdListActivity.this,"机构下数据为空");
                    }else{
                        ContactChirdBean data = new ContactChirdBean();
                        data.setiChildOrgInfos(comboList.getiChildOrgInfos());
                        data.setiAllUsers(comboList.getiAllUsers());
                        contactChirdBean = data;
                        adapt.updateListView(data);
                        // The breadcrumb index is the stack size before the push, so the first
                        // child level under the root is appended as index 1.
                        leveNView.append(contactChirdBeans.size(), pendingOrgName);
                        contactChirdBeans.add(contactChirdBean);
                    }
                }else if("9999".equals(status)){
                    getrelogin(ContactChirdListActivity.this);
                }else{
                    ToastTool.showToast(ContactChirdListActivity.this,message);
                }
            }

            // The error, finish and cancel callbacks are empty, so a failed request changes
            // nothing on screen and shows no message.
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
        sender.send(HttpSender.HttpMode.Post);
    }

    /**
     * Loads the root using the officeId from the saved login info with isTop "0"; the reply's data
     * is parsed as a single iChildOrg rather than a list.
     */
    private void getTopOrg(){
        String token = YqtSharedPreferencesTools.getToken(this);
        JSONObject json = new JSONObject();
        JSONObject red = new JSONObject();
        try {
            json.put("token", AES.jiami(token));
            json.put("method","getTopOrChildOrg");
            json.put("userId",YqtSharedPreferencesTools.getUserId(this));
            red.put("officeId",loginSuccessInfo.getOfficeId());
            red.put("isTop","0");
            json.put("req",red);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpSender sender = new HttpSender("https://uums.portal.example/Mobile/callingInterface", "下级机构信息", Xmlread.getFromBASE64ByteEncode(json.toString()), this, new OnHttpResListener() {
            @Override
            public void onSuccess(String result) {
                BackDate backData = gsonUtil.getInstance().json2Bean(result,BackDate.class);
                String message = backData.getMsg();
                String status =  backData.getStatus();
                String dates =  String.valueOf(backData.getData());
                if("0000".equals(status)){
                    Gson gson = new Gson();
                    Type oc = new TypeToken<iChildOrg>(){}.getType();
                    iChildOrg childOrg = gson.fromJson(dates,oc);
                    // Without children no adapter is set, so the list stays empty and the stack
                    // stays empty.
                    if(!childOrg.isHasChild()){
                        ToastTool.showToast(ContactChirdListActivity.this,"子机构为空");
                    }else {
                        List<iChildOrg> iChildOrgs = new ArrayList<iChildOrg>();
                        // The single top org is wrapped in a one-element list so the root level
                        // shows just that org as its only row.
                        iChildOrgs.add(childOrg);
                        ContactChirdBean contactChirdBean = new ContactChirdBean();
                        contactChirdBean.setiChildOrgInfos(iChildOrgs);
                        adapt = new ContactChirdAdapt(ContactChirdListActivity.this,contactChirdBean);
                        ContactChirdListActivity.this.contactChirdBean = contactChirdBean;
                        org_child_lv.setAdapter(adapt);
                        // Clearing before adding makes the root the only stack entry, matching the
                        // breadcrumb that initRoot resets.
                        contactChirdBeans.clear();
                        contactChirdBeans.add(contactChirdBean);
                        leveNView.initRoot("组织架构");
                    }
                }else if("9999".equals(status)){
                    getrelogin(ContactChirdListActivity.this);
                }else{
                    ToastTool.showToast(ContactChirdListActivity.this,message);
                }
            }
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
        sender.send(HttpSender.HttpMode.Post);
    }

    @Override
    public void onBackPressed() {
        // Does not call super, so the back key only closes the screen from the root level.
        dataBack();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.app_back_click :
                dataBack();
                break;
        }
    }
    /**
     * With fewer than two levels it finishes; otherwise it pops the top level, shows the one below
     * and steps the breadcrumb back one entry so both stay the same depth.
     */
    public void dataBack(){
        if(contactChirdBeans.size()<2){
            finish();
        }else{
            contactChirdBeans.remove(contactChirdBeans.size()-1);
            ContactChirdBean back = contactChirdBeans.get(contactChirdBeans.size()-1);
            contactChirdBean = back;
            adapt.updateListView(back);
            leveNView.backParent();
        }
    }
}
