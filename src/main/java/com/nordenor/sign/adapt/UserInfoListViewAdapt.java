/*
 * Lists the user's certificates in info_listview_adapter_item rows, showing each certificate's
 * name, issuer, validity range and a fixed type label. Name and issuer are passed through
 * Xmlread.getFromBASE64StringUtf before display, while the start and end times are shown as
 * stored.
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
import com.nordenor.sign.data.UserInfoCert;

import java.util.ArrayList;
import java.util.List;

import org.ebookdroid.pdfdroid.analysis.Xmlread;

public class UserInfoListViewAdapt extends BaseAdapter {

	LayoutInflater inflater;
	/**
	 * The empty list set here is replaced by the constructor argument, so a null argument leaves
	 * certs null and getCount throws.
	 */
	private List<UserInfoCert> certs = new ArrayList<UserInfoCert>();

	public UserInfoListViewAdapt(Context context, List<UserInfoCert> certs) {
		inflater = LayoutInflater.from(context);
		this.certs = certs;
	}

	@Override
	public int getCount() {
		return certs.size();
	}

	@Override
	public Object getItem(int position) {
		return certs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		// The holder is built once per inflated row; recycled rows get it back from the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.info_listview_adapter_item,
					null);
			holder = new ViewHolder();
			holder.certRelative = convertView
					.findViewById(R.id.info_adapter_relat_cert);
			holder.certName = convertView
					.findViewById(R.id.info_adapter_text_cert_name);
			holder.certValidTime = convertView
					.findViewById(R.id.info_adapter_text_cert_time);
			holder.certIssuser = convertView
					.findViewById(R.id.info_adapter_text_cert_issuser);
			holder.certType = convertView
					.findViewById(R.id.info_adapter_text_cert_type);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Made visible on every bind, whatever state a recycled row was in.
		holder.certRelative.setVisibility(View.VISIBLE);
		holder.certName
				.setText(Xmlread.getFromBASE64StringUtf(certs.get(position).certName));
		// The type label is the same fixed text for every certificate.
		holder.certType.setText("云证书");

		holder.certIssuser
				.setText(Xmlread.getFromBASE64StringUtf(certs.get(position).certIssuer));
		// The range is the start and end joined by "~~", so a start of A and an end of B show as
		// "A~~B".
		holder.certValidTime.setText(certs.get(position).startTime + "~~"
				+ certs.get(position).endTime);

		return convertView;
	}

	static class ViewHolder {

		public TextView certName;// 证书名称

		public TextView certValidTime;// 有效期

		public TextView certIssuser;// 证书颁发者

		public TextView certType;// 证书种类

		public LinearLayout certRelative;// 父布局

	}

}
