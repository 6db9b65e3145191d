package com.garnenix.membersapp.components;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Tells its callback when a RecyclerView was scrolled up to its last row, so the owner can
 * fetch the next page.
 */
public class MasterRecyclerViewScrollListener extends RecyclerView.OnScrollListener {

    public interface OnMasterRecyclerViewScrollCallback {
        void onScrollUpFinished();
    }

    private final OnMasterRecyclerViewScrollCallback callback;

    public MasterRecyclerViewScrollListener(OnMasterRecyclerViewScrollCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        // dy > 0: the content moved up; no further scroll down means the last row is shown.
        if (dy > 0 && !recyclerView.canScrollVertically(1)) {
            callback.onScrollUpFinished();
        }
    }
}
