/*
 * Binds a list of UserInfoSeal entries to seal rows and switches each row between two layouts,
 * based on checkBoxShow and the login's user type. A row is inflated once, and its child views are
 * cached in a ViewHolder stored as the row's tag. Taps on the default, delete and auth icons are
 * first checked against the seal's own flags. When allowed, they pass the seal id to the
 * OnSealFunctionClick given to setOnSealFunctionClick, so that listener must be set before rows
 * can be tapped. updateListView swaps in a new list and redraws.
 */
package com.nordenor.sign.adapt;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.nordenor.sign.R;
import com.fenmevo.sdk.bean.LoginSuccessInfo;
import com.nordenor.sign.data.UserInfoSeal;
import azt.com.tools.ToastTool;

import java.util.ArrayList;
import java.util.List;

import org.ebookdroid.pdfdroid.analysis.Xmlread;

public class AssistantSealAdapt extends BaseAdapter {
	private Context mcon;
	LayoutInflater inflater;
	private List<UserInfoSeal> seals = new ArrayList<UserInfoSeal>();
	/**
	 * Fixed at construction; false shows the function layout and true shows the scan layout.
	 */
	private Boolean checkBoxShow;//判断显示的是完成界面还是编辑界面
	private LoginSuccessInfo loginSuccessInfo; //判断款否为企业版
	private OnSealFunctionClick mSealFunctionClick;

	private AlertView deletAlert;

	public AssistantSealAdapt(Context mcon, List<UserInfoSeal> seals, boolean checkBoxShow, LoginSuccessInfo loginSuccessInfo) {
		this.mcon = mcon;
		this.inflater = LayoutInflater.from(mcon);
		this.seals = seals;
		this.checkBoxShow = checkBoxShow;
		this.loginSuccessInfo = loginSuccessInfo;
	}
	/**
	 * Stores the caller's list reference as is, so the rows reflect that list from the next redraw
	 * on.
	 */
	public void updateListView(List<UserInfoSeal> seals) {
		this.seals = seals;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return seals.size();
	}
	@Override
	public Object getItem(int position) {
		return seals.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView( final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();      // 自定义控件的类
			convertView = inflater.inflate(R.layout.info_assistant_seal_item, null);
			viewHolder.sealFunctionRelat = convertView.findViewById(R.id.seal_item_function_relat);//编辑
			viewHolder.sealScanRelat = convertView.findViewById(R.id.seal_item_auth_relat);//完成
			viewHolder.sealName = convertView.findViewById(R.id.seal_item_name_tv);
			viewHolder.defultImg = convertView.findViewById(R.id.seal_item_defult_img);
			viewHolder.deletImg = convertView.findViewById(R.id.seal_item_delet_img);
			viewHolder.scanAuthImg = convertView.findViewById(R.id.seal_item_auth_img);
			viewHolder.sealImg = convertView.findViewById(R.id.seal_item_sealimg_img);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Both branches set the visibility of both layouts, so a recycled row never keeps the mode
		// of the row it showed before.
		if (!checkBoxShow) {//判断显示的是完成界面还是编辑界面
			viewHolder.sealScanRelat.setVisibility(View.GONE);
			if (2 == loginSuccessInfo.getUserType()) {
				viewHolder.sealFunctionRelat.setVisibility(View.GONE);
			} else {
				viewHolder.sealFunctionRelat.setVisibility(View.VISIBLE);
			}
			// The pressed background marks the current default seal, and every other seal gets the
			// normal one.
			if(seals.get(position).sealDefault){			
				viewHolder.defultImg.setBackgroundResource(R.drawable.seal_defult_press);
			}else{
				viewHolder.defultImg.setBackgroundResource(R.drawable.seal_defult_nomal);

			}
		} else {
			viewHolder.sealFunctionRelat.setVisibility(View.GONE);
			viewHolder.sealScanRelat.setVisibility(View.VISIBLE);
		}

		viewHolder.sealImg.setImageBitmap(seals.get(position).getSealBit());
		viewHolder.sealName.setText(Xmlread.getFromBASE64StringUtf(seals.get(position).sealName));
		// The default seal cannot be deleted, so its delete icon is hidden; the click handler
		// below checks the same flag again.
		if (seals.get(position).sealDefault) {
			viewHolder.deletImg.setVisibility(View.GONE);
		}else{
			viewHolder.deletImg.setVisibility(View.VISIBLE);
		}
		// Listeners are recreated on every bind and read seals.get(position) when tapped, so they
		// act on whatever entry is at that position in the current list.
		viewHolder.defultImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (seals.get(position).sealDefault) {
					ToastTool.showToast(mcon, "已设置为默认印模");
				} else {
					mSealFunctionClick.clickdefult(seals.get(position).getSealId());
				}
			}
		});
		// Deletion is refused with a toast for the default seal and for seals whose sealSource is
		// 1, and only other seals reach the confirmation dialog.
		viewHolder.deletImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (seals.get(position).sealDefault) {
					ToastTool.showToast(mcon, "已设置为默认印模，无法删除");
				} else{
					if (seals.get(position).sealSource==1) {
						ToastTool.showToast(mcon, "该印模为系统自动生成印模，不能删除");
					}else {
						deletAlert = new AlertView("提示", "确认删除该印模？", "取消", new String[]{"确认"}, null, mcon, AlertView.Style.Alert, new OnItemClickListener(){
							@Override
							public void onItemClick(Object o,int buttonPosition){
								// Any button other than cancel confirms. The adapter does not
								// remove the entry itself; the list only changes when
								// updateListView is called.
								if (buttonPosition != AlertView.CANCELPOSITION) {
									mSealFunctionClick.clickdelet(seals.get(position).getSealId());
								} else {
									deletAlert.dismiss();
								}
							}
						});
						deletAlert.show();
					}
				}
			}
		});
		// Passes both the seal id and its type to the listener.
		viewHolder.scanAuthImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mSealFunctionClick.clickAuth(seals.get(position).getSealId(),seals.get(position).getSealType());
			}
		});


		return convertView;
	}

	static class ViewHolder {
		private ImageView sealImg;
		public RelativeLayout sealFunctionRelat;
		public RelativeLayout sealScanRelat;
		public TextView sealName;
		private ImageView defultImg;
		private ImageView deletImg;
		private ImageView scanAuthImg;
	}
	public void setOnSealFunctionClick(OnSealFunctionClick mSealFunctionClick){
		this.mSealFunctionClick = mSealFunctionClick;
	}
	/**
	 * Receives the ids of the seals the user acted on; the adapter never changes its own list in
	 * response.
	 */
	public interface OnSealFunctionClick{
		public void clickAuth(String id,int comptype);
		public void clickdefult(String id);
		public void clickdelet(String id);

	}
}
