/*
 * Adds load-more paging to SwipeRefreshLayout: loadMore sets a loading flag that blocks further
 * requests until the caller clears it, and no page load starts during a pull refresh.
 */
package com.nordenor.sign.view.listview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/** 下拉刷新并可上拉加载更多的布局 */
public class RefreshLayout extends SwipeRefreshLayout {

    public interface OnLoadListener {
        void onLoad();
    }

    private OnLoadListener onLoadListener;
    private boolean loading;

    public RefreshLayout(Context context) {
        super(context);
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnLoadListener(OnLoadListener listener) {
        this.onLoadListener = listener;
    }

    /** 加载结束时传 false */
    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    /** 列表滚到底部：不在刷新或加载中时加载下一页 */
    public void loadMore() {
        if (onLoadListener != null && !loading && !isRefreshing()) {
            // The flag is set before onLoad runs, so repeated bottom scrolls during the load are
            // ignored; until setLoading(false) is called no later page loads.
            loading = true;
            onLoadListener.onLoad();
        }
    }
}
