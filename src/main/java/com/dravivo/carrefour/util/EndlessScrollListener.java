package com.dravivo.carrefour.util;

import android.widget.AbsListView;

/**
 * Asks for more rows when a ListView or ExpandableListView is scrolled to within visibleThreshold
 * rows of its end. onLoadMore returns whether a load was started; while it returns false it is
 * asked again on later scrolls.
 */
public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {

    private static final int STARTING_PAGE_INDEX = 0;

    private final int visibleThreshold = 5;
    private int currentPage = STARTING_PAGE_INDEX;
    private int previousTotalItemCount = 0;
    /**
     * True until the first rows arrive, and from a started load until the list grows.
     */
    private boolean loading = true;

    public EndlessScrollListener() {
        super();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The list was replaced by a shorter one: start again.
        if (totalItemCount < previousTotalItemCount) {
            currentPage = STARTING_PAGE_INDEX;
            previousTotalItemCount = totalItemCount;
            if (totalItemCount == 0) {
                loading = true;
            }
        }

        if (loading && totalItemCount > previousTotalItemCount) {
            loading = false;
            previousTotalItemCount = totalItemCount;
            currentPage++;
        }

        if (!loading && firstVisibleItem + visibleItemCount + visibleThreshold >= totalItemCount) {
            loading = onLoadMore(currentPage + 1, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Loading is decided in onScroll only.
    }

    /**
     * Returns true when more data is being loaded, false when there is none.
     */
    public abstract boolean onLoadMore(int page, int totalItemsCount);
}
