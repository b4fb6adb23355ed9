/*
 * Draws a row for each contract signer, showing the name, organisation, signing status and, when
 * there is one, the signing date. Rows are reused through a ViewHolder kept in the tag. Each bind
 * sets the visibility of the date block, the top connector and the bottom connector in both
 * branches, so a recycled row cannot carry over state from another signer. The connectors and the
 * status mark together form a vertical timeline down the list.
 */
package com.nordenor.sign.adapt;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordenor.sign.R;
import com.nordenor.sign.activity.bean.ContractSubscriber;
import com.nordenor.sign.tool.ContractStateUtils;

import java.util.List;

public class ContractSignSubscriberAdapter extends BaseAdapter {
	private Context context;
	private List<ContractSubscriber> subscriberList;

	public ContractSignSubscriberAdapter(Context context,
			List<ContractSubscriber> subscriberList) {
		this.context = context;
		this.subscriberList = subscriberList;
	}

	@Override
	public int getCount() {
		// The number of rows equals the number of signers; the last position, size() - 1, is also
		// used below to trim the timeline.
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
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.contract_subscriber_sign_item, null);
			ViewHolder holder = new ViewHolder();
			holder.subscriber_name = convertView
					.findViewById(R.id.subscriber_name);
			holder.subscriber_time = convertView
					.findViewById(R.id.subscriber_time);
			holder.subscriber_type = convertView
					.findViewById(R.id.subscriber_type);
			holder.subscriber_org_name = convertView
					.findViewById(R.id.subscriber_org_name);
			holder.top_line = convertView
					.findViewById(R.id.subscriber_mark_top_line);
			holder.bottom_line = convertView
					.findViewById(R.id.subscriber_mark_bottom_line);
			holder.subscriber_mark = convertView
					.findViewById(R.id.subscriber_mark);
			holder.seal_time_lin = convertView
					.findViewById(R.id.subscriber_seal_time_lin);
			convertView.setTag(holder);
		} else {
			ViewHolder holder = (ViewHolder) convertView.getTag();

		}
		ContractSubscriber bean = subscriberList.get(position);
		ViewHolder holder = (ViewHolder) convertView.getTag();
		holder.subscriber_name.setText(bean.getUsername());
		// A null sign date hides the whole date container rather than leaving an empty label. The
		// else branch makes it visible again, because a recycled row may have hidden it.
		if (bean.getSigndate() == null) {
			holder.seal_time_lin.setVisibility(View.GONE);
		} else {
			holder.seal_time_lin.setVisibility(View.VISIBLE);
			holder.subscriber_time.setText(bean.getSigndate());
		}
		holder.subscriber_org_name.setText(bean.getObjectName());
		holder.subscriber_type.setText(ContractStateUtils.getSignerStatus(
				bean.getSignstate(), holder.subscriber_type));
		// A sign state above 1 gets the contract_last_true mark, while states 0 and 1 get
		// contract_last_false.
		if (bean.getSignstate() > 1) {
			holder.subscriber_mark
					.setBackgroundResource(R.drawable.contract_last_true);
		} else {
			holder.subscriber_mark
					.setBackgroundResource(R.drawable.contract_last_false);
		}
		// The first row has no line above it, so the timeline starts at the first mark.
		if (position == 0) {
			holder.top_line.setVisibility(View.GONE);
		} else {
			holder.top_line.setVisibility(View.VISIBLE);
		}
		// The last row has no line below it. With three signers, row 0 shows only the bottom line,
		// row 1 shows both lines and row 2 shows only the top line; a single signer shows neither.
		if (position == subscriberList.size() - 1) {
			holder.bottom_line.setVisibility(View.GONE);
		} else {
			holder.bottom_line.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	/**
	 * Holds the row's views, including the plain Views used as timeline connectors and the
	 * ImageView for the status mark.
	 */
	private class ViewHolder {
		private LinearLayout seal_time_lin;
		private TextView subscriber_name;
		private TextView subscriber_time;
		private TextView subscriber_type;
		private TextView subscriber_org_name;
		private View top_line;
		private View bottom_line;
		private ImageView subscriber_mark;
	}
}
