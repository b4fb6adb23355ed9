/*
 * Shows a list of contracts as rows that each carry a name, code, originator, type, creation date
 * and one status label. Row views are inflated once and then reused: a ViewHolder stored in the
 * view's tag keeps the looked-up child views, so only the text and visibility are reset on reuse.
 * getView fills the fields and hands the state code to showStateBg, which makes exactly one of
 * five status labels visible. updateListView swaps the backing list and asks the list to redraw.
 */
package com.nordenor.sign.adapt;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nordenor.sign.R;
import com.nordenor.sign.activity.bean.ContractListDetailsBean;
import com.nordenor.sign.tool.ContractStateUtils;

import java.util.List;

public class ContractSignAdapter extends BaseAdapter {
	private Context context;
	LayoutInflater inflater;
	/**
	 * Backing list for every count, item and row lookup; it must not be null, since getCount calls
	 * size() on it.
	 */
	private List<ContractListDetailsBean> iContracts;

	public ContractSignAdapter(Context context,
			List<ContractListDetailsBean> iContracts) {
		this.context = context;
		this.iContracts = iContracts;
		// The inflater is created once here and reused for every new row that getView inflates.
		inflater = LayoutInflater.from(context);
	}

	// 替换列表数据并刷新
	public void updateListView(List<ContractListDetailsBean> iContracts) {
		this.iContracts = iContracts;
		// Without this notification the list would keep drawing rows from the old data and could
		// read positions past the new list's end.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return iContracts.size();
	}

	@Override
	public Object getItem(int position) {
		return iContracts.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so ids shift whenever the list is replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means there is no recycled row, so the layout is inflated and its
		// child views are looked up once. Otherwise the holder saved in the tag is reused, which
		// avoids repeating findViewById on every scroll.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.contract_sign_new_item,
					null);
			holder = new ViewHolder();
			holder.contract_name = convertView
					.findViewById(R.id.contract_name);
			holder.contract_code = convertView
					.findViewById(R.id.contract_code);
			holder.contract_person = convertView
					.findViewById(R.id.contract_person);
			holder.contract_type = convertView
					.findViewById(R.id.contract_type);
			holder.contract_time = convertView
					.findViewById(R.id.contract_time);
			holder.contract_status_to_sign = convertView
					.findViewById(R.id.contract_status_to_sign);
			holder.contract_status_signing = convertView
					.findViewById(R.id.contract_status_signing);
			holder.contract_status_audit = convertView
					.findViewById(R.id.contract_status_audit);
			holder.contract_status_archived = convertView
					.findViewById(R.id.contract_status_archived);
			holder.contract_status_other = convertView
					.findViewById(R.id.contract_status_other);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ContractListDetailsBean bean = iContracts.get(position);
		holder.contract_name.setText(bean.getName());
		holder.contract_code.setText(bean.getCode());
		// With no org id only the originator is shown. Otherwise the creator's name is appended
		// directly with no separator, so "A" and "B" display as "AB".
		if(TextUtils.isEmpty(bean.getOrgid())){
			holder.contract_person.setText(bean.getOriginator());
		}else{
			holder.contract_person.setText(bean.getOriginator()+bean.getCreateByName());
		}
		holder.contract_type.setText(bean.getTypeName());
		holder.contract_time.setText(bean.getCreateDate());
		// Runs on every bind, because a recycled row may still show the status label of the
		// contract it held before.
		showStateBg(holder, iContracts.get(position).getState());
		return convertView;
	}

	/**
	 * Picks one status view per state code and fills it with the text from
	 * ContractStateUtils.getstatusString. For example, state 2 shows contract_status_signing and
	 * state 4 shows contract_status_archived.
	 */
	private void showStateBg(ViewHolder holder, int state) {
		// All five labels are hidden first so that a reused row never shows two statuses at once.
		holder.contract_status_signing.setVisibility(View.GONE);
		holder.contract_status_to_sign.setVisibility(View.GONE);
		holder.contract_status_audit.setVisibility(View.GONE);
		holder.contract_status_archived.setVisibility(View.GONE);
		holder.contract_status_other.setVisibility(View.GONE);
		if (state == 0) {
			holder.contract_status_audit.setVisibility(View.VISIBLE);
			holder.contract_status_audit.setText(ContractStateUtils
					.getstatusString(state));
			// 待签署
		} else if (state == 1) {
			holder.contract_status_to_sign.setVisibility(View.VISIBLE);
			holder.contract_status_to_sign.setText(ContractStateUtils
					.getstatusString(state));
			// 签署中
		} else if (state == 2) {
			holder.contract_status_signing.setVisibility(View.VISIBLE);
			holder.contract_status_signing.setText(ContractStateUtils
					.getstatusString(state));
			// 已存档
		} else if (state == 3
				|| state == 4) {
			// States 3 and 4 share the archived label, although each still gets its own text from
			// getstatusString.
			holder.contract_status_archived.setVisibility(View.VISIBLE);
			holder.contract_status_archived.setText(ContractStateUtils
					.getstatusString(state));
		} else {
			// Any other code, such as 5 or a negative value, falls back to the generic label.
			holder.contract_status_other.setVisibility(View.VISIBLE);
			holder.contract_status_other.setText(ContractStateUtils
					.getstatusString(state));
		}
	};

	/**
	 * Caches the row's child views so that rebinding a recycled row needs no further lookups.
	 */
	private class ViewHolder {
		private TextView contract_name;
		private TextView contract_person;
		private TextView contract_type;
		private TextView contract_code;
		private TextView contract_time;
		private TextView contract_status_to_sign;
		private TextView contract_status_signing;
		private TextView contract_status_audit;
		private TextView contract_status_archived;
		private TextView contract_status_other;
	}
}
