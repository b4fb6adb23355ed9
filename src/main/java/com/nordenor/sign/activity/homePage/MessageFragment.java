package com.nordenor.sign.activity.homePage;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nordenor.sign.R;
import com.nordenor.sign.activity.message.MessageShowActivity;
import com.nordenor.sign.base.BaseFrg;
import com.nordenor.sign.constant.DataCache;
import com.nordenor.sign.data.NewsInfo;
import com.nordenor.sign.tool.YqtSharedPreferencesTools;

/** 消息标签：系统消息、合同消息的未读数和最新一条，点击进入列表 */
public class MessageFragment extends BaseFrg implements View.OnClickListener {

    private TextView sysNumTv, sysTitleTv, contractNumTv, contractTitleTv;

    public static MessageFragment newInstance(String title) {
        MessageFragment fragment = new MessageFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.message_fragment, container, false);
        YqtSharedPreferencesTools.saveFrgId(getActivity(), "0");
        sysNumTv = view.findViewById(R.id.message_sys_num);
        sysTitleTv = view.findViewById(R.id.message_sys_title);
        contractNumTv = view.findViewById(R.id.message_contract_num);
        contractTitleTv = view.findViewById(R.id.message_contract_title);
        view.findViewById(R.id.message_sys_rl).setOnClickListener(this);
        view.findViewById(R.id.message_contract_rl).setOnClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        show(sysNumTv, sysTitleTv, DataCache.sysNumber, DataCache.sysMessage, "暂无系统消息");
        show(contractNumTv, contractTitleTv, DataCache.contractNumber, DataCache.contractMessage, "暂无合同消息");
    }

    private static void show(TextView numTv, TextView titleTv, String number, NewsInfo latest, String empty) {
        numTv.setText(number);
        numTv.setVisibility("0".equals(number) ? View.GONE : View.VISIBLE);
        titleTv.setText(latest == null || latest.getTitle() == null ? empty : latest.getTitle());
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(getActivity(), MessageShowActivity.class);
        intent.putExtra("messageActivity", v.getId() == R.id.message_sys_rl ? 0 : 1);
        startActivity(intent);
    }
}
