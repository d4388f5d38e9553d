/*
 * Calls onLoadMore when a grid list comes to rest with its last item visible after a downward
 * scroll. onScrolled records the direction of the latest scroll step, and onScrollStateChanged
 * checks it once the state becomes idle. As a result, reaching the end by scrolling up, or
 * stopping after an upward step, does not trigger loading. Only GridLayoutManager lists can
 * trigger it.
 */
package com.welravex.app.adapter;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welravex.app.util.LogHelper;

public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {
    /**
     * True when the latest onScrolled step had a positive dy, and kept until the next step.
     */
    private boolean scrollingDown = false;
    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            GridLayoutManager manager = (GridLayoutManager) recyclerView.getLayoutManager();
            if (newState == RecyclerView.SCROLL_STATE_IDLE && manager != null) {
                int lastItemPosition = manager.findLastVisibleItemPosition();
                int itemCount = manager.getItemCount();
                LogHelper.debug("EndlessRecyclerOnScrollListener", "lastItemPosition = " + lastItemPosition + " ; itemCount = " + itemCount);
                // The last visible position must be the final adapter item; for example, with 20
                // items, position 19 has to be on screen.
                if (lastItemPosition == itemCount - 1 && scrollingDown) {
                    onLoadMore();
                }
            }
        }
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        scrollingDown = dy > 0;
    }

    public abstract void onLoadMore();
}
