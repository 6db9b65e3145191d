package com.garnenix.membersapp.components;

import android.widget.AbsListView;

/**
 * Asks for more rows when a list scrolls near its end. Only one request runs at a time: the
 * loading flag stays set until the owner clears it with setLoading(false) once the rows arrived.
 */
public abstract class OnDemandScrollListener implements AbsListView.OnScrollListener {

    // how many rows before the end start the next request
    private static final int VISIBLE_THRESHOLD = 5;

    private boolean loading = false;

    /** Starts loading more rows; returns whether a request is now running. */
    public abstract boolean onLoadMore();

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (!loading && totalItemCount > 0 && firstVisibleItem + visibleItemCount + VISIBLE_THRESHOLD >= totalItemCount) {
            loading = onLoadMore();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
