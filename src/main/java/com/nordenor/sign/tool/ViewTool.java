/*
 * Sets a ListView's height to the summed measured heights of every row its adapter produces, plus
 * one divider between each pair of rows, so all rows are laid out at once.
 */
package com.nordenor.sign.tool;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * describe: View测量工具类
 */
public class ViewTool {
    /**
     * 取出ListView的所有Item高度加起来，然后设为ListView的高度。
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        // 如果没有设置数据适配器，则ListView没有子项，返回。
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int size = 0; size < listAdapter.getCount(); size++) {
            // A new row view is built for each position (convertView is null) and measured with
            // spec 0, meaning UNSPECIFIED, so each row reports its natural height.
            View listViewItem = listAdapter.getView(size, null, listView);
            // 计算子项View 的宽高
            listViewItem.measure(0, 0);
            // 计算所有子项的高度和
            totalHeight += listViewItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows: 3 rows of 50 px with a 2 px divider give 150 + 2*2 =
        // 154. Math.max keeps an empty adapter at height 0 instead of minus one divider.
        params.height = totalHeight + listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1);
        listView.setLayoutParams(params);
    }
}
