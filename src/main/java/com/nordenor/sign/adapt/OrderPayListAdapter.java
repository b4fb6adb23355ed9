/*
 * Shows a list of MyOrderInfo orders in rows of the myorderinfo_item layout, with one ViewHolder
 * per inflated row kept in the view tag. Each bind fills the package name, order id, date and
 * amount directly. The pay channel and pay state codes go through two lookup methods that turn
 * them into display labels, and the state lookup also colours its TextView.
 */
package com.nordenor.sign.adapt;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nordenor.sign.R;
import com.nordenor.sign.data.MyOrderInfo;

import java.util.List;

public class OrderPayListAdapter extends BaseAdapter {
	private Context context;
	private List<MyOrderInfo> myOrderInfos;

	public OrderPayListAdapter(Context context, List<MyOrderInfo> myOrderInfos) {
		this.context = context;
		this.myOrderInfos = myOrderInfos;
	}

	/**
	 * Swaps in a new list reference and redraws; the list must be non-null, since getCount calls
	 * size on it.
	 */
	public void updateListView(List<MyOrderInfo> myOrderInfos) {
		this.myOrderInfos = myOrderInfos;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {

		return myOrderInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return myOrderInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.myorderinfo_item, null);
			holder = new ViewHolder();

			holder.order_name = convertView
					.findViewById(R.id.order_pay_list_name);
			holder.order_amount = convertView
					.findViewById(R.id.order_pay_list_amount);
			holder.order_number = convertView
					.findViewById(R.id.order_pay_list_number);
			holder.order_status = convertView
					.findViewById(R.id.order_pay_list_status);
			holder.order_time = convertView
					.findViewById(R.id.order_pay_list_time);
			holder.order_type = convertView
					.findViewById(R.id.order_pay_list_type);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Read once per bind; every field is written each time, so recycled rows show no stale
		// text.
		MyOrderInfo myOrderInfo = myOrderInfos.get(position);
		holder.order_name.setText(myOrderInfo.getPackageName());// 套餐名称
		holder.order_type.setText(getpaychannel(myOrderInfo.getPayChannel()));// 付款方式
		holder.order_time.setText(myOrderInfo.getOrderDate());// 订单时间
		// PayState 0:未支付 1：已支付 2：支付失败
		holder.order_status.setText(getPayStatus(myOrderInfo.getPayState(),
				holder.order_status));// 订单状态
		holder.order_number.setText(myOrderInfo.getOrderId());
		// The amount is shown as-is with the currency suffix appended; a value of 12.5 shows as
		// "12.5元".
		holder.order_amount.setText(myOrderInfo.getOrderAmout() + "元");// 支付金额
		return convertView;
	}

	private class ViewHolder {
		private TextView order_name, order_amount, order_type, order_time,
				order_number, order_status;
	}

	/**
	 * 1 微信 2：支付宝3：线下 4:免费
	 */
	private String getpaychannel(String paychannel) {
		// Maps the channel codes "1" to "4" to their labels. Null or any other code gives an empty
		// string, because equals is called on the literal.
		String payway = "";
		if ("1".equals(paychannel)) {
			payway = "微信";
		} else if ("2".equals(paychannel)) {
			payway = "支付宝";

		} else if ("3".equals(paychannel)) {
			payway = "线下";
		} else if ("4".equals(paychannel)) {
			payway = "免费";
		}
		return payway;
	}

	/**
	 * Returns the label for state codes "0" to "2" and sets the text colour as a side effect: grey
	 * for unpaid and failed, green for paid. For any other code, including null, it returns an
	 * empty string and leaves whatever colour the recycled view already had.
	 */
	private String getPayStatus(String paystatus, TextView tv) {
		String status = "";
		if ("0".equals(paystatus)) {
			status = "未支付";// 0 灰
			tv.setTextColor(Color.parseColor("#999999"));
		} else if ("1".equals(paystatus)) {
			status = "已支付";// 1 绿
			tv.setTextColor(Color.parseColor("#22C064"));
		} else if ("2".equals(paystatus)) {
			status = "支付失败";// 2 灰
			tv.setTextColor(Color.parseColor("#999999"));
		}
		return status;
	}

}
