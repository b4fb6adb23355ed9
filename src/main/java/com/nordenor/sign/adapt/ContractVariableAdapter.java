/*
 * Shows a list of name and value pairs, with each BaseBean becoming a row whose two TextViews hold
 * its name and its value. New rows are inflated and get a ViewHolder in their tag, while recycled
 * rows reuse it. After that the holder is always read back from the tag, so every row is bound the
 * same way.
 */
package com.nordenor.sign.adapt;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nordenor.sign.R;
import com.nordenor.sign.activity.bean.BaseBean;

import java.util.List;

public class ContractVariableAdapter extends BaseAdapter {
	private Context context;
	private List<BaseBean> baseBeans;

	public ContractVariableAdapter(Context context,
			List<BaseBean> baseBeans) {
		this.context = context;
		this.baseBeans = baseBeans;
	}

	@Override
	public int getCount() {
		return baseBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return baseBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Child lookups happen only when a row is first inflated.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.contract_variable_item, null);
			ViewHolder holder = new ViewHolder();
			holder.keyTv = convertView
					.findViewById(R.id.variable_item_key);
			holder.valueTv = convertView
					.findViewById(R.id.variable_item_value);
			convertView.setTag(holder);
		} else {
			ViewHolder holder = (ViewHolder) convertView.getTag();
		}
		BaseBean bean = baseBeans.get(position);
		// Fetching the holder from the tag works for both new and recycled rows, because a new
		// row's tag was set just above.
		ViewHolder holder = (ViewHolder) convertView.getTag();
		holder.keyTv.setText(bean.getName());
		holder.valueTv.setText(bean.getValue());
		return convertView;
	}

	private class ViewHolder {
		private TextView keyTv;
		private TextView valueTv;
	}
}
