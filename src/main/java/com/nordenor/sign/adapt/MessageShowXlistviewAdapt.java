/*
 * Binds a list of NewsInfo messages to rows of the message_show_item layout, reusing inflated rows
 * through a ViewHolder stored as the row tag. The messageType given at construction is fixed for
 * the adapter and picks one of two row styles. Type 1 shows the contract logo, the "more" label
 * and the divider, and makes the row open a contract screen. Any other type shows the plain logo
 * and hides those views. updateListView swaps the whole list and asks the list view to redraw.
 */
package com.nordenor.sign.adapt;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordenor.sign.R;
import com.nordenor.sign.activity.contract.new_sign.ContractAuditActivity;
import com.nordenor.sign.activity.contract.new_sign.ContractSignningActivity;
import com.nordenor.sign.data.NewsInfo;

import java.util.List;

public class MessageShowXlistviewAdapt extends BaseAdapter {
	LayoutInflater inflater;
	private Context context;// 运行上下文
	private List<NewsInfo> datas;// 信息集合
	private int messageType;

	public MessageShowXlistviewAdapt(Context context, List<NewsInfo> collection,
			int messageType) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.datas = collection;
		this.messageType = messageType;
	}

	/**
	 * Replaces the list reference rather than copying it, so later changes to the passed list show
	 * on the next redraw.
	 */
	public void updateListView(List<NewsInfo> list) {
		this.datas = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.datas.size();
	}

	@Override
	public Object getItem(int position) {
		return this.datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		// New rows are inflated once and their child views looked up once; recycled rows get the
		// holder back from the tag, so the tag must be set before a row is returned.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.message_show_item, null);
			holder = new ViewHolder();
			holder.messageLin = convertView
					.findViewById(R.id.message_lin);
			holder.messageTime = convertView
					.findViewById(R.id.message_show_item_tv_time);
			holder.messageContent = convertView
					.findViewById(R.id.message_show_itemtv_content);
			holder.messageTitle = convertView
					.findViewById(R.id.message_show_item_tv_title);
			holder.toInfo = convertView
					.findViewById(R.id.message_info);
			holder.logo_img = convertView
					.findViewById(R.id.message_show_item_img_logo);
			holder.line_view = convertView.findViewById(R.id.line_view);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Text is set on every bind because a recycled row still shows the previous item's values.
		holder.messageTime.setText(datas.get(position).getCreateTime());
		holder.messageTitle.setText(datas.get(position).getTitle());
		holder.messageContent.setText(datas.get(position).getContent());

		if (messageType == 1) {
			holder.logo_img
					.setBackgroundResource(R.drawable.contract_message_logo);
			holder.toInfo.setVisibility(View.VISIBLE);
			holder.line_view.setVisibility(View.VISIBLE);
			// The listener is replaced on every bind and captures the final position, so a
			// recycled row opens the contract for the item it now shows.
			holder.messageLin.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The target screen is chosen by the trimmed title: one title opens the
					// signing screen and the other opens the audit screen. Any other title does
					// nothing on click. Both branches pass the item's contractId and a showType of
					// 1.
					if (datas.get(position).getTitle().trim().equals("合同签约")) {
						Intent intent = new Intent(context,
								ContractSignningActivity.class);
						intent.putExtra("contractId", datas.get(position)
								.getContractId());
						intent.putExtra("showType", 1);
						context.startActivity(intent);
					}else if (datas.get(position).getTitle().trim().equals("合同审核")) {
						Intent intent = new Intent(context,
								ContractAuditActivity.class);
						intent.putExtra("contractId", datas.get(position)
								.getContractId());
						intent.putExtra("showType", 1);
						context.startActivity(intent);
					}
				}
			});
		} else {
			// Reached only when messageType is not 1; no click listener is set in this branch.
			holder.logo_img.setBackgroundResource(R.drawable.message_show_logo);
			holder.toInfo.setVisibility(View.GONE);
			holder.line_view.setVisibility(View.GONE);
		}
		return convertView;
	}

	static class ViewHolder {
		public TextView messageTitle;// 标题
		public TextView messageContent;// 内容
		public TextView messageTime;// 时间
		public TextView toInfo;// 查看更多
		public ImageView logo_img;// 消息图片
		public LinearLayout messageLin;// 合同
		public View line_view;// 横线
	}
}
