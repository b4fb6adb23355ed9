/*
 * Shows an organisation's children as one list, with child organisations first and users after
 * them, all taken from a ContactChirdBean. getCount recomputes orgSize and userSize, treating a
 * null list as empty. getItem and getView then use orgSize to decide which list a position belongs
 * to. Each row switches between an organisation logo with its name and a text circle with the
 * user's name.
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

import com.nordenor.sign.R;
import com.nordenor.sign.data.ContactChirdBean;
import com.nordenor.sign.view.TextCircleView;

import org.ebookdroid.pdfdroid.analysis.Xmlread;

public class ContactChirdAdapt extends BaseAdapter{
	private Context context;
	private ContactChirdBean contactChirdBean;
	/**
	 * Cached list sizes, written by getCount and updateListView and read by getItem and getView.
	 */
	int orgSize;
	int userSize;
	public ContactChirdAdapt(Context context,ContactChirdBean contactChirdBean){
		this.context = context;
		this.contactChirdBean = contactChirdBean;
	}
	public void updateListView(ContactChirdBean contactChirdBean){
		this.contactChirdBean = contactChirdBean;
		if(contactChirdBean.getiChildOrgInfos()==null){
			orgSize = 0;
		}else{
			orgSize = contactChirdBean.getiChildOrgInfos().size();
		}
		if(contactChirdBean.getiAllUsers()==null){
			userSize = 0;
		}else{
			userSize = contactChirdBean.getiAllUsers().size();
		}
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		// Recomputed on every call, so getItem and getView split positions using the sizes from
		// the latest getCount.
		if(contactChirdBean.getiChildOrgInfos()==null){
			orgSize = 0;
		}else{
			orgSize = contactChirdBean.getiChildOrgInfos().size();
		}
		if(contactChirdBean.getiAllUsers()==null){
			userSize = 0;
		}else{
			userSize = contactChirdBean.getiAllUsers().size();
		}
		return orgSize+userSize;
	}

	@Override
	public Object getItem(int position) {
		// With 2 organisations and 3 users there are 5 rows: position 1 is organisation 1, and
		// position 3 is user 1 (3 minus 2).
		if (orgSize>position) {
			return contactChirdBean.getiChildOrgInfos().get(position);
		}else {
			return contactChirdBean.getiAllUsers().get(position-orgSize);
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.contact_search_result_lv_item, null);
			viewHolder.headImg = convertView.findViewById(R.id.contact_search_result_lv_item_img_head);
			viewHolder.lineRelat = convertView.findViewById(R.id.contact_search_result_lv_item_relat);
			viewHolder.nameTv = convertView.findViewById(R.id.contact_search_result_lv_item_text_name);
			//企业
			viewHolder.orgLogo = convertView.findViewById(R.id.contact_org_logo);
			viewHolder.org_name_tv = convertView.findViewById(R.id.contact_org_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Both branches set the visibility of all four views, so a recycled row switches cleanly
		// between the organisation and user layouts.
		if (orgSize>position) {	//企业item	
			String name = Xmlread.getFromBASE64StringUtf(contactChirdBean.getiChildOrgInfos().get(position).getOrgName());
			viewHolder.headImg.setVisibility(View.GONE);
			viewHolder.nameTv.setVisibility(View.GONE);	
			viewHolder.orgLogo.setVisibility(View.VISIBLE);
			viewHolder.org_name_tv.setVisibility(View.VISIBLE);
			viewHolder.org_name_tv.setText(name);
		}else {
			String name = Xmlread.getFromBASE64StringUtf(contactChirdBean.getiAllUsers().get(position-orgSize).getiContactName());
			// The circle shows the first character of the decoded name. An empty name leaves
			// the circle text empty.
			String head = name.length() > 0 ? name.substring(0, 1) : "";
			viewHolder.headImg.setVisibility(View.VISIBLE);
			viewHolder.nameTv.setVisibility(View.VISIBLE);
			viewHolder.org_name_tv.setVisibility(View.GONE);
			viewHolder.orgLogo.setVisibility(View.GONE);
			viewHolder.headImg.setTextCircle(head);
			viewHolder.nameTv.setText(name);
		}
		return convertView;
	}

	static class ViewHolder {
		TextCircleView headImg;
		TextView nameTv;
		RelativeLayout lineRelat;
		//企业
		ImageView orgLogo;
		TextView org_name_tv;
	}
}
