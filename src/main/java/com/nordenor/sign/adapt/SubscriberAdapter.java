/*
 * Renders a contract's subscribers as a vertical timeline in contract_subscriber_item rows. Each
 * row has a name, an optional signing time, a status label, a status mark, and connector lines
 * above and below the mark. The status code sets the label and its colour through getstatusString,
 * and also decides whether the mark uses the completed or the pending drawable. Because rows are
 * recycled, each bind first restores the default text colour and both connector lines, then
 * applies the current item's state.
 */
package com.nordenor.sign.adapt;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordenor.sign.R;
import com.nordenor.sign.data.ContractFile;

import java.util.List;

public class SubscriberAdapter extends BaseAdapter {
	private Context context;
	private List<ContractFile.Subscriber> subscriberList;

	public SubscriberAdapter(Context context, List<ContractFile.Subscriber> subscriberList) {
		this.context = context;
		this.subscriberList = subscriberList;
	}

	@Override
	public int getCount() {
		return subscriberList.size();
	}

	@Override
	public Object getItem(int position) {
		return subscriberList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.contract_subscriber_item, null);

			// 获取控件对象
			holder = new ViewHolder();
			holder.subscriber_name = convertView
					.findViewById(R.id.subscriber_name);
			holder.subscriber_time = convertView
					.findViewById(R.id.subscriber_time);
			holder.subscriber_type = convertView
					.findViewById(R.id.subscriber_type);
			// Saved once from the freshly inflated layout so that every bind can restore the
			// default colours; getstatusString does not colour state "0", null or unknown states.
			holder.type_colors = holder.subscriber_type.getTextColors();
			holder.top_line = convertView
					.findViewById(R.id.subscriber_mark_top_line);
			holder.bottom_line = convertView
					.findViewById(R.id.subscriber_mark_bottom_line);
			holder.subscriber_mark = convertView
					.findViewById(R.id.subscriber_mark);
			holder.seal_time_lin = convertView
					.findViewById(R.id.subscriber_seal_time_lin);
			// 给view打个标签
			convertView.setTag(holder);
		} else {
			// 通过getTag获取
			holder = (ViewHolder) convertView.getTag();

		}
		ContractFile.Subscriber subscriber = subscriberList.get(position);
		holder = (ViewHolder) convertView.getTag();
		holder.subscriber_name.setText(subscriber.getUsername());// 用户名

		// getSigndate must be non-null. An empty string hides the signing-time block, and any
		// other value shows it.
		if (subscriber.getSigndate().isEmpty()) {
			holder.seal_time_lin.setVisibility(View.GONE);
		} else {
			holder.seal_time_lin.setVisibility(View.VISIBLE);
			holder.subscriber_time.setText(subscriber.getSigndate());// 签约时间
		}
		// 0：待签章,1：签章中,2：已签章，3：待签收，4：已签收
		holder.subscriber_type.setTextColor(holder.type_colors);
		holder.subscriber_type.setText(getstatusString(
				subscriber.getSignstate(), holder.subscriber_type));
		// States 2, 3 and 4 get the completed mark; 0, 1, null and any other value get the pending
		// one.
		if ("2".equals(subscriber.getSignstate())
				|| "3".equals(subscriber.getSignstate())
				|| "4".equals(subscriber.getSignstate())) {
			holder.subscriber_mark
					.setBackgroundResource(R.drawable.contract_last_true);
		} else {
			holder.subscriber_mark
					.setBackgroundResource(R.drawable.contract_last_false);
		}
		// 复用的view需先恢复连接线
		holder.top_line.setVisibility(View.VISIBLE);
		holder.bottom_line.setVisibility(View.VISIBLE);
		// The first row has no line above and the last row none below. The checks are exclusive,
		// so with a single row only the top line is hidden.
		if (position == 0) {
			holder.top_line.setVisibility(View.GONE);
		} else if (position == subscriberList.size() - 1){
			holder.bottom_line.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * One per inflated row, kept in the row tag and fetched again on reuse.
	 */
	private class ViewHolder {
		private TextView subscriber_name, subscriber_time, subscriber_type;
		private View top_line, bottom_line;
		private ImageView subscriber_mark;
		private LinearLayout seal_time_lin;
		private ColorStateList type_colors;
	}

	/**
	 * 
	 * @param signstate
	 *            0 待签章 1：签章中 2：已签章 3：待签收 4：已签收
	 */
	private String getstatusString(String signstate, TextView tv) {
		String status = "";
		// A null state is treated like "0". Neither sets a colour, so the view keeps the colour
		// set before this call. Unknown states return an empty string.
		if ("0".equals(signstate) || signstate == null) {
			status = "待签章";
		} else if ("1".equals(signstate)) {
			status = "签章中";// 1 蓝
			tv.setTextColor(Color.parseColor("#5995F5"));
		} else if ("2".equals(signstate)) {
			status = "已签章";// 2
			tv.setTextColor(Color.parseColor("#23CD77"));
		} else if ("3".equals(signstate)) {
			status = "待签收";// 3
			tv.setTextColor(Color.parseColor("#FF4071"));
		} else if ("4".equals(signstate)) {
			status = "已签收";// 4
			tv.setTextColor(Color.parseColor("#23CD77"));
		}

		return status;
	}

}
