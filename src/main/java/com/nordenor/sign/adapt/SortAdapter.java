/*
 * Shows SortModel contacts grouped by their sort letter in the contact_signing_lv_item layout, and
 * implements SectionIndexer so each group gets a header. A row shows its letter header and line
 * only when it is the first row whose sort letter matches its own. This needs the list ordered so
 * that equal letters are adjacent. Each row also shows the name and a circle holding the name's
 * first character.
 */
package com.nordenor.sign.adapt;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.nordenor.sign.R;
import com.nordenor.sign.tool.SortModel;
import com.nordenor.sign.view.TextCircleView;

import java.util.List;
import java.util.Random;

public class SortAdapter extends BaseAdapter implements SectionIndexer {
	private List<SortModel> list = null;
	private Context mContext;

	public SortAdapter(Context mContext, List<SortModel> list) {
		this.mContext = mContext;
		this.list = list;
	}

	/**
	 * 当ListView数据发生变化时,调用此方法来更新ListView
	 * 
	 * @param list
	 */
	public void updateListView(List<SortModel> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public int getCount() {
		return this.list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder viewHolder = null;
		final SortModel mContent = list.get(position);
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(
					R.layout.contact_signing_lv_item, null);
			viewHolder.tvTitle = view
					.findViewById(R.id.contact_signing_lv_item_text_name);
			viewHolder.tvLetter = view
					.findViewById(R.id.contact_signing_lv_item_text_catalog);
			viewHolder.lineRelat = view
					.findViewById(R.id.contact_signing_relat_item_line);
			viewHolder.headImg = view
					.findViewById(R.id.contact_signing_lv_item_img_head);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		// Example with sort letters A, A, B: position 0 has section 65 and the first match is 0,
		// so its header shows. Position 1 also maps to 0, so its header is hidden. Position 2 has
		// section 66 and shows its header.
		int section = getSectionForPosition(position);
		if (position == getPositionForSection(section)) {
			viewHolder.tvLetter.setVisibility(View.VISIBLE);
			viewHolder.lineRelat.setVisibility(View.VISIBLE);
			viewHolder.tvLetter.setText(mContent.getSortLetters());
		} else {
			viewHolder.tvLetter.setVisibility(View.GONE);
			viewHolder.lineRelat.setVisibility(View.GONE);
		}
		// getName must be non-empty, since substring(0, 1) throws on an empty string.
		viewHolder.tvTitle.setText(this.list.get(position).getName());
		// 获取名字首字母符
		viewHolder.headImg.setTextCircle(this.list.get(position).getName()
				.substring(0, 1));
		return view;

	}

	final static class ViewHolder {
		TextView tvLetter;
		TextView tvTitle;
		RelativeLayout lineRelat;
		TextCircleView headImg;
	}

	/**
	 * The section is the char code of the first sort letter, so 'B' gives 66. An empty sort string
	 * throws here.
	 */
	public int getSectionForPosition(int position) {
		return list.get(position).getSortLetters().charAt(0);
	}

	/**
	 * Linear scan over all rows, so each bind costs up to getCount steps. It compares the
	 * upper-cased first character with the section and returns -1 when no row matches.
	 */
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}

		return -1;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	/**
	 * Takes the first non-blank character, upper-cased, and returns it if it is a letter A to Z,
	 * otherwise "#". For example, " wang" gives "W" and "1abc" gives "#". A blank string throws.
	 */
	private String getAlpha(String str) {
		String sortStr = str.trim().substring(0, 1).toUpperCase();

		if (sortStr.matches("[A-Z]")) {
			return sortStr;
		} else {
			return "#";
		}
	}

	/**
	 * Each channel is a random value from 0 to 255 in upper-case hex, left-padded to two digits;
	 * 10 becomes "A" and then "0A". The result is a six-character code such as "0AFF3C" with no
	 * leading '#'. The code is also logged at debug level.
	 */
	public static String getRandColorCode() {
		String r, g, b;
		Random random = new Random();
		r = Integer.toHexString(random.nextInt(256)).toUpperCase();
		g = Integer.toHexString(random.nextInt(256)).toUpperCase();
		b = Integer.toHexString(random.nextInt(256)).toUpperCase();
		r = r.length() == 1 ? "0" + r : r;
		g = g.length() == 1 ? "0" + g : g;
		b = b.length() == 1 ? "0" + b : b;
		Log.d("hexy", "getRandColorCode: " + r + g + b);
		return r + g + b;
	}

}
