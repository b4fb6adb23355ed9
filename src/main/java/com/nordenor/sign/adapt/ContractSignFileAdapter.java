/*
 * Lists the files that belong to a contract, with each row showing the file's name, code and a
 * status text built from its state. Rows are inflated on first use and reused afterwards through a
 * ViewHolder kept in the view's tag. getView always reads the holder back from the tag before
 * binding, so new rows and recycled rows follow the same binding path.
 */
package com.nordenor.sign.adapt;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordenor.sign.R;
import com.nordenor.sign.activity.bean.ContractByParentBean;
import com.nordenor.sign.tool.ContractStateUtils;

import java.util.List;

public class ContractSignFileAdapter extends BaseAdapter {
	private Context context;
	private List<ContractByParentBean> contractFiles;

	public ContractSignFileAdapter(Context context,
			List<ContractByParentBean> contractFiles) {
		this.context = context;
		this.contractFiles = contractFiles;
	}

	@Override
	public int getCount() {
		return contractFiles.size();
	}

	@Override
	public Object getItem(int position) {
		return contractFiles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only the first inflation looks up the child views; recycled rows already have a holder
		// in their tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.contract_sign_file_item, null);
			ViewHolder holder = new ViewHolder();
			holder.file_name = convertView
					.findViewById(R.id.file_name);
			holder.file_code = convertView
					.findViewById(R.id.file_code);
			holder.contract_type = convertView
					.findViewById(R.id.contract_type);
			holder.touchnext = convertView
					.findViewById(R.id.touchnext);
			convertView.setTag(holder);
		} else {
			ViewHolder holder = (ViewHolder) convertView.getTag();

		}
		ContractByParentBean bean = contractFiles.get(position);
		// Reading the tag here covers both branches above, since setTag has just run for a new
		// row.
		ViewHolder holder = (ViewHolder) convertView.getTag();
		holder.file_name.setText(bean.getName().toString());
		holder.file_code.setText(bean.getCode().toString());
		// The two-argument getstatusString also receives the TextView, and its return value
		// becomes the label text.
		holder.contract_type.setText(ContractStateUtils.getstatusString(
				bean.getState(), holder.contract_type));
		holder.touchnext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		return convertView;
	}

	private class ViewHolder {
		private TextView file_name;
		private TextView file_code;
		private TextView contract_type;
		private LinearLayout touchnext;
	}

}
