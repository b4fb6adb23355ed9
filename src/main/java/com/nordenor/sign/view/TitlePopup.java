/*
 * Builds a menu popup as a vertical stack of white text rows, one per added ActionItem, in a
 * focusable popup that outside touches close. Clicking a row closes the popup and then reports
 * that item and its position to the listener, if one is set.
 */
package com.nordenor.sign.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nordenor.sign.data.ActionItem;

/** 标题栏弹出菜单：每个 ActionItem 一行，点击后回调并关闭 */
public class TitlePopup extends PopupWindow {

    public interface OnItemOnClickListener {
        void onItemClick(ActionItem item, int position);
    }

    private final Context context;
    private final LinearLayout list;
    private OnItemOnClickListener listener;
    private int count;

    /**
     * PopupWindow on older platform versions dismisses on outside touches only when it has a
     * background drawable, so a transparent one is set.
     */
    public TitlePopup(Context context, int width, int height) {
        super(width, height);
        this.context = context;
        list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.DKGRAY);
        setContentView(list);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void addAction(final ActionItem action) {
        // Positions are 0-based in the order rows are added, so the third action is 2; rows are
        // never removed, so a position stays fixed.
        final int position = count++;
        TextView row = new TextView(context);
        row.setText(action.mTitle);
        row.setTextColor(Color.WHITE);
        row.setPadding(32, 24, 32, 24);
        row.setCompoundDrawablesWithIntrinsicBounds(action.mDrawable, null, null, null);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup closes before the callback runs, and the listener is read at click
                // time, so it may be set after the rows are added.
                dismiss();
                if (listener != null) {
                    listener.onItemClick(action, position);
                }
            }
        });
        list.addView(row);
    }

    public void setItemOnClickListener(OnItemOnClickListener listener) {
        this.listener = listener;
    }
}
