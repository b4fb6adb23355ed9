/*
 * Shows SealBean seals as rows of the azt_seseal_item layout, each with a name and an image. Each
 * bind passes the seal's image string through Xmlread.getFromBASE64Byte and decodes the bytes into
 * a Bitmap. It also caps the ImageView's size with the seal's width and height values.
 */
package com.nordenor.sign.adapt;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordenor.sign.R;
import com.nordenor.sign.activity.bean.SealBean;

import java.util.List;

import org.ebookdroid.pdfdroid.analysis.Xmlread;

public class SealListAdapt extends BaseAdapter {

	private Context context;
	private List<SealBean> seSealBeans;

	public SealListAdapt(Context context, List<SealBean> seSealBeans) {
		this.context = context;
		this.seSealBeans = seSealBeans;
	}

	@Override
	public int getCount() {
		return seSealBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return seSealBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.azt_seseal_item, null);
			holder.sealName = convertView
					.findViewById(R.id.tv_seal_name);
			holder.sealImg = convertView
					.findViewById(R.id.iv_seal_img);
			holder.itemLin = convertView.findViewById(R.id.lin_item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		SealBean sealBean = seSealBeans.get(position);
		// The limits come from the bean's getImgPdi values. setMaxWidth and setMaxHeight only take
		// effect when the ImageView adjusts its bounds to the image.
		holder.sealImg.setMaxWidth(sealBean.getImgPdi().getWidthDpi());
		holder.sealImg.setMaxHeight(sealBean.getImgPdi().getHeightDpi());
		holder.sealName.setText(sealBean.getSealName());
		// The bitmap is decoded on every bind, including for recycled rows, on the thread calling
		// getView. decodeByteArray returns null for bytes it cannot decode, which leaves the image
		// empty.
		byte[] bytes = Xmlread.getFromBASE64Byte(sealBean.getSealImg());
		Bitmap bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		holder.sealImg.setImageBitmap(bmp);
		return convertView;
	}

	/**
	 * Static, so holders carry no reference to the adapter; one is created per inflated row and
	 * kept in its tag.
	 */
	static class ViewHolder {
		public TextView sealName;
		private ImageView sealImg;
		private LinearLayout itemLin;
	}

}
