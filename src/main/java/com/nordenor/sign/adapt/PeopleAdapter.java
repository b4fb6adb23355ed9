/*
 * Lists child organisation entries as contact rows in the people_item layout, each showing the
 * name and its first character as an avatar label. Tapping a row opens PeopleInfoActivity for that
 * entry's office id.
 */
package com.nordenor.sign.adapt;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordenor.sign.R;
import com.nordenor.sign.activity.contact.PeopleInfoActivity;
import com.nordenor.sign.data.iChildOrg;

import java.util.List;

import org.ebookdroid.pdfdroid.analysis.Xmlread;

public class PeopleAdapter extends BaseAdapter {
	private List<iChildOrg> list;
	private Context context;

	public PeopleAdapter(List<iChildOrg> list, Context context) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Child views are looked up only when a row is first inflated; recycled rows reuse the
		// holder from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.people_item, null);
			holder = new ViewHolder();
			holder.personal_img_head = convertView
					.findViewById(R.id.personal_img_head);
			holder.personal_name = convertView
					.findViewById(R.id.personal_name);

			holder.touch_ll = convertView
					.findViewById(R.id.touch_ll);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final iChildOrg iChildOrgs = list.get(position);
		// The organisation name is passed through Xmlread.getFromBASE64StringUtf before display.
		// The result must be non-empty, because substring(0, 1) throws on an empty string.
		String strName = Xmlread.getFromBASE64StringUtf(iChildOrgs
				.getOrgName());
		holder.personal_img_head.setText(strName.substring(0, 1));
		holder.personal_name.setText(strName);
		// The listener is set again on every bind, so a recycled row's click uses the iChildOrg it
		// now shows. The office id goes into the "iContactId" extra.
		holder.touch_ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, PeopleInfoActivity.class);
				intent.putExtra("iContactId", iChildOrgs.getOfficeId());
				context.startActivity(intent);
			}
		});

		return convertView;
	}

	private class ViewHolder {
		private TextView personal_img_head, personal_name;

		private LinearLayout touch_ll;

	}

}
