/*
 * Shows one of three server-side contact lists, chosen by the integer intent extra
 * "contact_list_type": 1 internal contacts, 2 common contacts, 3 blacklist. onCreate reads the
 * type, initView sets the title and wires the letter side bar and the search box, and initData
 * sends the matching HTTP request. Each success callback turns the returned JSON array into
 * IAllUsers and converts it with DataUtil.dataToSort. It then sorts the result with
 * PinyinComparator and installs a new ContactUserAdapt. The side bar and search box act only once
 * peopelInfos has been filled, so input before the response arrives, or after an empty list, is
 * ignored.
 */
package com.nordenor.sign.activity.contact;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nordenor.sign.R;
import com.nordenor.sign.adapt.ContactUserAdapt;
import com.nordenor.sign.base.BaseActivity;
import com.nordenor.sign.data.CharacterParser;
import com.nordenor.sign.data.IAllUsers;
import com.nordenor.sign.tool.AES;
import com.nordenor.sign.tool.DataUtil;
import com.nordenor.sign.tool.HttpSender;
import com.nordenor.sign.tool.OnHttpResListener;
import com.nordenor.sign.tool.PinyinComparator;
import com.nordenor.sign.tool.SortModel;
import azt.com.tools.ToastTool;
import com.nordenor.sign.tool.YqtSharedPreferencesTools;
import com.nordenor.sign.view.ClearEditText;
import com.nordenor.sign.view.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.ebookdroid.pdfdroid.analysis.Xmlread;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class ContactUserListActivty extends BaseActivity {
    private ListView              allUserLv;
    private ClearEditText         searchEdit;
    private SideBar               allUserIndexSideBar;
    private TextView              allUserIndexDialog;
    /** 汉字转换成拼音的类 */
    private CharacterParser       characterParser = CharacterParser.getInstance();
    /**
     * Stays null until a request returns a non-empty list. Both listeners test it before touching
     * adapter, and adapter is assigned in the same step, so a non-null peopelInfos also means a
     * usable adapter.
     */
    private List<SortModel>       peopelInfos;

    /** 根据拼音来排列ListView里面的数据类 */
    private PinyinComparator        pinyinComparator=new PinyinComparator();

    private ContactUserAdapt      adapter;
    /**
     * List kind from the intent, defaulting to 1 when the extra is absent. A value other than 1, 2
     * or 3 sets no title icon and sends no request, so the list stays empty.
     */
    private int                   type;
    /**
     * Raw entries from the last successful response; they are used only as the input to
     * DataUtil.dataToSort.
     */
    List<IAllUsers>                 iAllUsers;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.org_user_list_activity);
        type=getIntent().getIntExtra("contact_list_type", 1);
        // initView must run first because the success callbacks started by initData set the
        // adapter on allUserLv, which initView looks up.
        initView();
        initData();

    }

    private void initView() {
        // The title text follows the same 1/2/3 mapping that initData uses to pick the request.
        if(type==1){
            initTitleIcon("内部联系人", R.drawable.yqt_back_arrow, 0);
        }else if(type==2){
            initTitleIcon("常用联系人", R.drawable.yqt_back_arrow, 0);
        }else if(type==3){
            initTitleIcon("黑名单", R.drawable.yqt_back_arrow, 0);
        }
        initTitleText("", "");
        searchEdit= findBaseViewById(R.id.org_user_search_edit);
        allUserLv= findBaseViewById(R.id.org_user_lv);
        allUserIndexSideBar= findBaseViewById(R.id.org_user_view_index);
        allUserIndexDialog= findBaseViewById(R.id.org_user_index_dialog);
        // 设置右侧触摸监听
        allUserIndexSideBar.setTextView(allUserIndexDialog);
        allUserIndexSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // 该字母首次出现的位置
                if(peopelInfos!=null){
                // Asks the adapter for the first row under the touched letter. A result of -1
                // means no contact is filed under that letter, so the list keeps its scroll
                // position; for example, touching "M" with no M names does nothing.
                int position=adapter.getPositionForSection(s.charAt(0));
                if(position!=-1){
                    allUserLv.setSelection(position);
                }
                }
            }
        });
        // 根据输入框输入值的改变来过滤搜索
        searchEdit.addTextChangedListener(new TextWatcher(){
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Every keystroke refilters from the full peopelInfos, not from the previous
                // result, so deleting characters widens the match again.
                if(peopelInfos!=null){
                // 这里需要当在输入时把之前的搜索查询结果搞清除掉才能进行查询
                filterData(s.toString());
                searchEdit.setBackgroundResource(R.drawable.search_all_frame_white);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }
        });
    }

    private void initData() {
        if(type==1){
            getAllUsers();
        }else if(type==2){
            getCommonUser();
        }else if(type==3){
            getBlackList();
        }
    }

    /**
     * Requests the blacklist with method queryBlackUserList, the token passed through AES.jiami
     * and the user id. The JSON is then encoded by Xmlread.getFromBASE64ByteEncode and posted. If
     * a put throws, the catch only prints it and the request is still sent with whatever fields
     * were already added.
     */
    private void getBlackList() {
        JSONObject jsonreq=new JSONObject();
        try {
            String token=YqtSharedPreferencesTools.getToken(this);
            String userId=YqtSharedPreferencesTools.getUserId(this);
            jsonreq.put("token", AES.jiami(token));
            jsonreq.put("method", "queryBlackUserList");
            jsonreq.put("userId", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpSender httpSender = new HttpSender(
                "https://uums.contracts-app.example/Mobile/callingInterface",
                "黑名单",
                Xmlread.getFromBASE64ByteEncode(jsonreq.toString()), this,
                new OnHttpResListener() {

                    @Override
                    public void onSuccess(String data) {
                        try {
                            JSONObject jsonObject=new JSONObject(data);
                            // getString throws JSONException when status, data or msg is missing.
                            // The catch only prints it, so such a response changes nothing on
                            // screen.
                            String status = jsonObject.getString("status");
                            String datajson=jsonObject.getString("data");
                            String msg = jsonObject.getString("msg");
                            // "0000" means success, "9999" sends the user to login again through
                            // getrelogin, and any other status shows the server's msg as a toast.
                            if (status.equals("0000")) {
                                // The anonymous TypeToken subclass keeps the generic
                                // List<IAllUsers> type that a plain class literal would lose, so
                                // Gson builds IAllUsers elements rather than maps.
                                iAllUsers=new Gson().fromJson(datajson, new TypeToken<List<IAllUsers>>(){}.getType());
                                // A null or empty list leaves peopelInfos and adapter unset, so
                                // search and the side bar stay inactive and only a toast appears.
                                if(iAllUsers != null && iAllUsers.size()>0){
                                    peopelInfos= DataUtil.dataToSort(iAllUsers);
                                    // 根据a-z进行排序源数据
                                    Collections.sort(peopelInfos, pinyinComparator);
                                    adapter=new ContactUserAdapt(ContactUserListActivty.this,peopelInfos);
                                    allUserLv.setAdapter(adapter);
                                }else{
                                    ToastTool.showToast(ContactUserListActivty.this, "黑名单为空");
                                }

                            }else if(status.equals("9999")){
                                getrelogin(ContactUserListActivty.this);

                            }else {
                                ToastTool.showToast(ContactUserListActivty.this, msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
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
     * 获取常用联系人信息
     */
    private void getCommonUser() {
        JSONObject jsonreq=new JSONObject();
        try {
            String token=YqtSharedPreferencesTools.getToken(this);
            String userId=YqtSharedPreferencesTools.getUserId(this);
            jsonreq.put("token", AES.jiami(token));
            jsonreq.put("userId", userId);
            jsonreq.put("name", "");
            jsonreq.put("pageNum", "1");
            jsonreq.put("pageSize", "999");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpSender httpSender = new HttpSender(
                "https://ht.contracts-app.example/mobile/queryUserListByParam",
                "签约联系人",
                Xmlread.getFromBASE64ByteEncode(jsonreq.toString()), this,
                new OnHttpResListener() {

                    @Override
                    public void onSuccess(String data) {
                        try {
                            JSONObject jsonObject=new JSONObject(data);
                            // This endpoint reports its result in code; "9999" is still handled as
                            // an expired session, as in the other two requests.
                            String status = jsonObject.getString("code");
                            String datajson=jsonObject.getString("data");
                            String msg = jsonObject.getString("message");
                            if (status.equals("0")) {
                                iAllUsers=new Gson().fromJson(datajson, new TypeToken<List<IAllUsers>>(){}.getType());
                                if(iAllUsers != null && iAllUsers.size()>0){
                                    peopelInfos= DataUtil.dataToSort(iAllUsers);
                                    // 根据a-z进行排序源数据
                                    Collections.sort(peopelInfos, pinyinComparator);
                                    adapter=new ContactUserAdapt(ContactUserListActivty.this,peopelInfos);
                                    allUserLv.setAdapter(adapter);
                                }else{
                                    ToastTool.showToast(ContactUserListActivty.this, "常用联系人为空");
                                }

                            }else if(status.equals("9999")){
                                getrelogin(ContactUserListActivty.this);

                            }else {
                                ToastTool.showToast(ContactUserListActivty.this, msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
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
        httpSender.send(HttpSender.HttpMode.Update);
    }

    /**
     * 获取内部联系人信息
     */
    private void getAllUsers() {
        JSONObject jsonreq=new JSONObject();
        try {
            String token=YqtSharedPreferencesTools.getToken(this);
            String userId=YqtSharedPreferencesTools.getUserId(this);
            jsonreq.put("token", AES.jiami(token));
            jsonreq.put("method", "getAllUsers");
            jsonreq.put("userId", userId);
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
                        try {
                            JSONObject jsonObject=new JSONObject(data);
                            String status = jsonObject.getString("status");
                            String datajson=jsonObject.getString("data");
                            String msg = jsonObject.getString("msg");
                            if (status.equals("0000")) {
                                iAllUsers=new Gson().fromJson(datajson, new TypeToken<List<IAllUsers>>(){}.getType());
                                if(iAllUsers != null && iAllUsers.size()>0){
                                    peopelInfos= DataUtil.dataToSort(iAllUsers);
                                    // 根据a-z进行排序源数据
                                    Collections.sort(peopelInfos, pinyinComparator);
                                    adapter=new ContactUserAdapt(ContactUserListActivty.this,peopelInfos);
                                    allUserLv.setAdapter(adapter);
                                }else{
                                    ToastTool.showToast(ContactUserListActivty.this, "内部联系人为空");
                                }

                            }else if(status.equals("9999")){
                                getrelogin(ContactUserListActivty.this);

                            }else {
                                ToastTool.showToast(ContactUserListActivty.this, msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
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
     * 根据输入框中的值来过滤数据并更新ListView
     */
    private void filterData(String filterStr) {
        List<SortModel> filterDateList = new ArrayList<SortModel>();

        if (TextUtils.isEmpty(filterStr)) {
            // Here filterDateList is the very list object held in peopelInfos, so the sort below
            // reorders the source list in place; it is already in that order.
            filterDateList = peopelInfos;
        } else {
            filterDateList.clear();
            for (SortModel sortModel : peopelInfos) {
                String name = sortModel.getName();
                if (name.indexOf(filterStr.toString()) != -1
                        || characterParser.getSelling(name)
                        .startsWith(filterStr.toString())) {
                    filterDateList.add(sortModel);
                }
            }
        }
        // 根据a-z进行排序
        Collections.sort(filterDateList, pinyinComparator);
        // updateListView gives the adapter the new rows. adapter is non-null here because both
        // callers run this only after checking peopelInfos.
        adapter.updateListView(filterDateList);
    }
}
