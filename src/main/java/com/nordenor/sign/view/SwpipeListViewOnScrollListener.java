/*
 * Gates a RefreshLayout from a list's scroll events: pull-to-refresh is on only while the list
 * sits at its very top, and coming to rest on the last item asks the layout for the next page.
 */
package com.nordenor.sign.view;

import android.view.View;
import android.widget.AbsListView;

import com.nordenor.sign.view.listview.RefreshLayout;

/**
 * 列表滚动：只有列表在顶部时才能下拉刷新；滚到底部停下时加载下一页
 */
public class SwpipeListViewOnScrollListener implements AbsListView.OnScrollListener {

    private final RefreshLayout refreshLayout;

    public SwpipeListViewOnScrollListener(RefreshLayout refreshLayout) {
        this.refreshLayout = refreshLayout;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // An empty list never triggers loadMore, and RefreshLayout itself drops the call while a
        // load or refresh is running.
        if (scrollState == SCROLL_STATE_IDLE && view.getCount() > 0
                && view.getLastVisiblePosition() == view.getCount() - 1) {
            refreshLayout.loadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        View first = view.getChildAt(0);
        // getTop() >= 0 rules out item 0 being partly scrolled off; a null first child, as in an
        // empty list, keeps refresh enabled.
        refreshLayout.setEnabled(firstVisibleItem == 0 && (first == null || first.getTop() >= 0));
    }
}
