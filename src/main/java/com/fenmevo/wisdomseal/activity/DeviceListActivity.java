/*
 * Shows the stored platform addresses from DbManager and lets the user make one the active
 * "ipConfig". onResume calls loadProjects each time; it makes sure the default URL row exists,
 * moves the saved address to the top and creates or refreshes the OptionAdapter. Tapping a row
 * enters edit mode, and "next" with confirmation saves the address, broadcasts
 * AppConfig.ACTION_ZGJ and finishes. Rows can be deleted after a confirm dialog or edited in
 * QRActivity, which "add" also opens.
 */
package com.fenmevo.wisdomseal.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import config.AppConfig;
import app.SealTypes;
import app.attrs.DefaultUrlProvider;
import com.fenmevo.wisdomseal.R;
import com.fenmevo.wisdomseal.bean.QqtBean;
import com.fenmevo.wisdomseal.db.DbManager;
import com.fenmevo.wisdomseal.utils.AppLog;
import com.fenmevo.wisdomseal.utils.PrefsStore;
import com.ixreno.utils.ToastUtil;
import ui2.OptionAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DeviceListActivity extends BaseActivity implements View.OnClickListener {

	private TextView titleText;
	private TextView agreementText;
	private boolean editMode=false;
	private LinearLayout editLayout;
	private CheckBox editCheckBox;
	/**
	 * Kept in the adapter's order, so the indexes passed by the adapter callbacks index straight
	 * into it.
	 */
	private List projectList;
	private OptionAdapter projectAdapter;
	private RecyclerView recyclerView;
	private TextView ipText,countText,subtitleText;

	/**
	 * The address is saved before the broadcast is sent and the screen closes; the extra uses
	 * notifyUrlKey as both key and value.
	 */
	private void switchProject(){
		QqtBean bean=projectAdapter.getSelectedItem();
		if(bean!=null){
			String ip=bean.getValue();
			AppLog.logDebug("onSelItem："+ip);
			PrefsStore.putStringCommit(this, "ipConfig", ip);
			Intent intent = new Intent();
			intent.setAction(AppConfig.ACTION_ZGJ);
			intent.putExtra(SealTypes.notifyUrlKey, SealTypes.notifyUrlKey);
			sendBroadcast(intent);
			finish();
		}
	}

	/**
	 * No adapter (no stored rows were loaded) or no selected row shows a "please choose a project
	 * platform" toast instead of the dialog.
	 */
	private void confirmSwitchProject() {
		if(projectAdapter==null||projectAdapter.getSelectedItem()==null){
			ToastUtil.show(this, "请选择一个项目平台");
			return;
		}
		new AlertDialog.Builder(this, R.style.QMUI_Dialog)
				.setTitle("提示")
				.setMessage("确认切换该项目吗？")
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						switchProject();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.create().show();
	}

	/**
	 * Hides the checkbox, switches to the blue background and selects the row; the edit_layout
	 * click in onClick reverses all three.
	 */
	private void enterEditMode(int index){
		editMode=true;
		editCheckBox.setVisibility(View.INVISIBLE);
		editLayout.setBackground(getDrawable(R.drawable.bg_returen_blue));
		projectAdapter.setSelectedIndex(index);
	}

	/**
	 * index refers to the list as currently shown. After 50 ms the list is re-read from DbManager
	 * in stored order, not in the reordered form loadProjects builds, and the count and adapter
	 * are refreshed.
	 */
	private void deleteProject(int index){
		DbManager.getInstance().delete((QqtBean)projectList.get(index));
		new Handler().postDelayed(new Runnable(){
			public void run() {
				projectList=DbManager.getInstance().getList();
				countText.setText("已有项目："+(projectList.size()+1));
				projectAdapter.setItems(projectList);
			}
		},50);
	}

	/**
	 * The count shows stored rows plus one, e.g. 3 rows give "已有项目：4", and "已有项目：2" stays when the
	 * list is null or empty.
	 */
	private void loadProjects(){
		agreementText.setText("示例电子合约平台");
		ipText.setText(DefaultUrlProvider.getDefaultUrl());
		if(!DbManager.getInstance().query(DefaultUrlProvider.getDefaultUrl())){
			QqtBean defaultBean=new QqtBean();
			defaultBean.setValue(DefaultUrlProvider.getDefaultUrl());
			DbManager.getInstance().insert(defaultBean);
		}

		List storedList=DbManager.getInstance().getList();
		countText.setText("已有项目：2");
		if(storedList!=null&&storedList.size()>0){
			countText.setText("已有项目："+(storedList.size()+1));
			String ip=PrefsStore.getString(this, "ipConfig");
			// An empty saved address falls back to the default URL, so that row is the one moved
			// to the top.
			if(ip.isEmpty()){
				ip=DefaultUrlProvider.getDefaultUrl();
			}
			List newList=new ArrayList();
			QqtBean bean=null;
			// Example: stored [A, B, C] with ip B gives newList [A, C], then [A, C, B], reversed
			// to [B, C, A]. With no match the stored order is kept and nothing is reversed.
			for (Object item:storedList){
				if(((QqtBean)item).getValue().equals(ip)){
					bean=(QqtBean)item;
				}else{
					newList.add(item);
				}
			}
			if(bean!=null){
				newList.add(bean);
				Collections.reverse(newList);
			}
			projectList=newList;
			titleText.setText("切换项目/平台");

			// Adapter and listeners are set up once; later resumes only swap the items. The
			// listeners read the projectList field, so they always see the latest list.
			if(projectAdapter==null){
				projectAdapter=new OptionAdapter(this, projectList);
				recyclerView.setAdapter(projectAdapter);
				LinearLayoutManager layoutManager = new LinearLayoutManager(this);
				recyclerView.setLayoutManager(layoutManager);
				projectAdapter.setClickListener(new OptionAdapter.OptionClickListener() {
					public void onSelect(int selectedIndex) {
						enterEditMode(selectedIndex);
					}

					public void onRemove(int selectedIndex) {
						confirmDelete(selectedIndex);
					}

					public void onEdit(int selectedIndex) {
						Intent intent = new Intent(getActivity(), QRActivity.class);
						intent.putExtra("bean", (Serializable) projectList.get(selectedIndex));
						startActivity(intent);
					}
				});
			}else{
				projectAdapter.setItems(projectList);
			}
		}
	}

	private void initViews(){
		findViewById(R.id.add).setOnClickListener(this);
		findViewById(R.id.next).setOnClickListener(this);
		countText = findViewById(R.id.countText);
		titleText = findViewById(R.id.tv_title);
		agreementText = findViewById(R.id.agreementText);
		subtitleText = findViewById(R.id.subtitle_text);
		ipText = findViewById(R.id.ipText);
		editCheckBox=findViewById(R.id.edit_iv);
		editLayout=findViewById(R.id.edit_layout);
		editLayout.setOnClickListener(this);
		recyclerView=findViewById(R.id.recyclerView);
		titleText.setText("切换项目/平台");
	}

	private void confirmDelete(final int index){
		new AlertDialog.Builder(this,R.style.QMUI_Dialog)
				.setTitle("提示")
				.setMessage("是否确认删除改项目信息\n删除后将无法在列表中直接访问")
				.setPositiveButton("确认删除", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						deleteProject(index);
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.create().show();
	}

	public  void onBack(View view){

		finish();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.next:
				confirmSwitchProject();
				break;
			case R.id.add:
				startActivity(new Intent(DeviceListActivity.this, QRActivity.class));
				break;
			case R.id.edit_layout:
				editMode=false;
				editCheckBox.setVisibility(View.VISIBLE);
				editLayout.setBackground(getDrawable(R.drawable.bg_returen_hui));
				if(projectAdapter!=null){
					projectAdapter.clearSelection();
				}
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_list_m);
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadProjects();
	}
}
