/*
 * Lists the users of an iChildOrg, passed in the "ich" extra, as an alphabetical index with a side
 * letter bar and a search box. filledData wraps each user's decoded name in a SortModel with its
 * first pinyin letter and records which IAllUsers that model came from; the list is then sorted
 * with PinyinComparator and given to SortAdapter. Typing in the search box calls filterData, which
 * rebuilds and re-sorts the visible list and records it in shownList. A row tap looks up the
 * tapped model in shownList and opens PeopleInfoActivity with the user mapped to it.
 */
package com.nordenor.sign.activity.contact;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordenor.sign.R;
import com.nordenor.sign.adapt.SortAdapter;
import com.nordenor.sign.base.BaseActivity;
import com.nordenor.sign.data.CharacterParser;
import com.nordenor.sign.data.IAllUsers;
import com.nordenor.sign.data.iChildOrg;
import com.nordenor.sign.tool.PinyinComparator;
import com.nordenor.sign.tool.SortModel;
import com.nordenor.sign.view.ClearEditText;
import com.nordenor.sign.view.SideBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.ebookdroid.pdfdroid.analysis.Xmlread;

public class ContactSigningActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout messageRelat;
    private SideBar indexSideBar;
    private TextView indexDialog;
    private SortAdapter adapter;
    private ClearEditText searchEdit;
    private ListView contactLv;
    private List<SortModel> SourceDateList;
    private CharacterParser characterParser;
    private PinyinComparator pinyinComparator;
    private iChildOrg ich;
    private List<IAllUsers> IAllUserses;
    /**
     * The list the adapter is currently showing, so that click positions index the same rows after
     * filtering.
     */
    private List<SortModel> shownList;
    /**
     * Keyed by object identity, so each SortModel maps to its own user even when two users have
     * the same name and letter.
     */
    private Map<SortModel, IAllUsers> userByModel = new IdentityHashMap<SortModel, IAllUsers>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_signing_activity);
        ich = (iChildOrg)getIntent().getSerializableExtra("ich");
        // The "ich" extra must be present; a missing extra makes ich null and this call throws.
        IAllUserses = ich.getiAllUsers();
        initView();
        initData();
    }


    private void initView(){
        initTitleIcon("内部联系人", R.drawable.yqt_back_arrow, 0);
        initTitleText("", "");

        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();

        messageRelat = findBaseViewById(R.id.contact_signing_relat_friend_signing);
        searchEdit = findBaseViewById(R.id.contact_signing_view_search);
        contactLv = findBaseViewById(R.id.contact_signing_lv);
        indexSideBar = findBaseViewById(R.id.contact_signing_view_index);
        indexDialog = findBaseViewById(R.id.contact_signing_index_dialog);
        indexSideBar.setTextView(indexDialog);
        //设置右侧触摸监听
        indexSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                int position = adapter.getPositionForSection(s.charAt(0));
                // -1 means no row starts with the touched letter, so the list is not moved.
                if(position != -1){
                    contactLv.setSelection(position);
                }

            }
        });

        contactLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ContactSigningActivity.this,PeopleInfoActivity.class);
                // position indexes shownList, not SourceDateList, so a tap on a filtered list
                // still reaches the right user.
                intent.putExtra("IAllUsers",(Serializable)userByModel.get(shownList.get(position)));
                startActivity(intent);
            }
        });

        SourceDateList = filledData();

        // 根据a-z进行排序源数据
        Collections.sort(SourceDateList, pinyinComparator);
        adapter = new SortAdapter(this, SourceDateList);
        contactLv.setAdapter(adapter);
        // Until the first search, the visible list is the full sorted list.
        shownList = SourceDateList;
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // 根据输入框输入值的改变来过滤搜索
                filterData(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }
        });
    }

    private void filterData(String filterStr){
        List<SortModel> filterDateList = new ArrayList<SortModel>();
        // An empty filter reuses SourceDateList itself, which is already sorted, so the sort below
        // leaves it as it is.
        if(TextUtils.isEmpty(filterStr)){
            filterDateList = SourceDateList;
        }else{
            filterDateList.clear();
            for(SortModel sortModel : SourceDateList){
                String name = sortModel.getName();
                // A row matches when its name contains the filter anywhere or its pinyin starts
                // with it; both checks are case-sensitive.
                if(name.indexOf(filterStr.toString()) != -1 || characterParser.getSelling(name).startsWith(filterStr.toString())){
                    filterDateList.add(sortModel);
                }
            }
        }

        // 根据a-z进行排序
        Collections.sort(filterDateList, pinyinComparator);
        adapter.updateListView(filterDateList);
        // shownList is updated after the adapter, so both refer to the same list when the next tap
        // arrives.
        shownList = filterDateList;
    }

    /**
     * 为ListView填充数据
     * @return
     */
    private List<SortModel> filledData() {
        List<SortModel> mSortList = new ArrayList<SortModel>();

        for (int i = 0; i < IAllUserses.size(); i++) {
            SortModel sortModel = new SortModel();
            // Contact names are decoded with getFromBASE64StringUtf before use, and the decoded
            // name is what is shown, searched and sorted.
            String name = Xmlread.getFromBASE64StringUtf(IAllUserses.get(i).getiContactName());
            sortModel.setName(name);
            String pinyin = characterParser.getSelling(name);
            // Takes the first pinyin character and uppercases it: pinyin starting with "l" gives
            // "L", while a digit or symbol fails the A-Z check and is filed under "#". An empty
            // name gives empty pinyin, and substring(0, 1) then throws.
            String sortString = pinyin.substring(0, 1).toUpperCase();
            if (sortString.matches("[A-Z]")) {
                sortModel.setSortLetters(sortString.toUpperCase());
            } else {
                sortModel.setSortLetters("#");
            }

            mSortList.add(sortModel);
            // Records the source user for this model so a click can recover the original IAllUsers
            // object.
            userByModel.put(sortModel, IAllUserses.get(i));
        }
        return mSortList;
    }

    private void initData(){

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
        }
    }
}
