/*
 * Shows a popup anchored to a file list row with one "删除" entry, and calls DeleteCallback.onDelete
 * when that entry is tapped. showDeletePopup reads the row's screen position and picks the layout
 * and vertical offset: the popup goes above the row when there is room and below it otherwise. It
 * then centres the popup horizontally from an assumed width per entry. The two inflate helpers
 * return views built from fixed layout resources.
 */
package app.common;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import adapter.FileViewHolder;

import com.fenmevo.wisdomseal.R;
import com.fenmevo.wisdomseal.doc.bean.FileInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 弹出菜单的辅助类
 */
public abstract class PopupMenuHelper {
	/**
	 * attachToRoot is false, so parent only supplies layout params and the caller must add the
	 * view itself.
	 */
	public static View inflateItem(Context context, ViewGroup parent) {
		return ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(2131427425, parent, false);
	}

	public static View inflateItemAlt(Context context, ViewGroup parent) {
		return ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(2131427462, parent, false);
	}

	public static void showDeletePopup(Context context, FileViewHolder viewHolder, FileInfo fileInfo, DeleteCallback callback) {
		List menu = new ArrayList();
		menu.add("删除");

		int[] location = new int[2];
		if (menu.size() > 0) {
			viewHolder.itemView.getLocationOnScreen(location);
			float density = context.getResources().getDisplayMetrics().density;
			float height = 50.0F * density;
			float popupHeight = 40.0F * density;
			int r = 2131427426;
			// With density 2, height is 100px and popupHeight is 80px. A row at y=150 gives
			// 150-180<0, so the below layout is used. A row at y=400 keeps the above layout.
			if (location[1] - height - popupHeight < 0) {
				// 弹出框在下方显示
				r = 2131427427;
			}
			View popupView = LayoutInflater.from(context).inflate(r, null);

			final PopupWindow popup = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// 不设置，点击空白无法dismiss
			popup.setBackgroundDrawable(new BitmapDrawable());

			LinearLayout container = popupView.findViewById(R.id.ll_container);
			for (int i = 0; i < menu.size(); i++) {
				String desc = (String) menu.get(i);
				View item = LayoutInflater.from(context).inflate(2131427438, null);

				TextView tv = item.findViewById(R.id.text);
				tv.setText(desc);

				ImageView img = item.findViewById(R.id.icon);
				// Icons are hidden, so each entry is text only.
				img.setVisibility(View.GONE);

				item.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The callback runs before the popup closes, so it sees the popup still
						// showing.
						callback.onDelete();
						popup.dismiss();
					}
				});
				container.addView(item);
			}

			// The popup is non-focusable but outside-touchable, so together with the background
			// drawable a tap outside dismisses it without taking key focus.
			popup.setFocusable(false);
			popup.setOutsideTouchable(true);

			float scale = 61;
			int width = viewHolder.itemView.getWidth(); // 列表项的宽度
			int itemHeight = viewHolder.itemView.getHeight(); // 列表项的高度
			int x = location[0];
			int y = location[1];
			// The popup width is taken as (entries*61+8)dp. With a 1080px row, density 3 and one
			// entry: (1080-69*3)/2=436, so popupX=x+436.
			int popupX = x + (int) ((width - (menu.size() * scale + 8) * density) / 2.0F);
			int popupY = y + itemHeight;
			if (location[1] - height - popupHeight < 0) {
				// 弹出框在下方显示
				popupY = y + itemHeight;
			} else {
				// In the above case the popup is shifted up by the assumed 40dp height, so its
				// bottom meets the row top.
				popupY = y - (int) popupHeight;
			}
			// NO_GRAVITY makes popupX and popupY absolute screen coordinates, matching
			// getLocationOnScreen.
			popup.showAtLocation(popupView, Gravity.NO_GRAVITY, popupX, popupY);
			popup.update();
		}
	}

	public interface DeleteCallback {
		void onDelete();
	}
}
