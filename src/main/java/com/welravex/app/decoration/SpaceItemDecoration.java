package com.welravex.app.decoration;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.welravex.app.util.DensityUtils;

/**
 * Spaces items in a three-column grid; column is taken from adapter position modulo 3, so it
 * assumes a span count of 3 and single-span items.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private int spacing;

    public SpaceItemDecoration(Context context) {
        this.spacing = DensityUtils.dpToPx(context, 10f);
        DensityUtils.dpToPx(context, 6f);
        DensityUtils.dpToPx(context, 2f);
    }

    // Three-column grid: outer columns get the full spacing on their outer edge, inner edges get half
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int itemPosition = parent.getChildAdapterPosition(view);
        outRect.top = spacing;

        // Position 7 gives remainder 1 (middle column); -1 (NO_POSITION) gives -1 and falls to the
        // default branch.
        int remain = itemPosition % 3;
        switch (remain) {
            case 0:
                outRect.left = spacing;
                outRect.right = spacing / 2;
                break;
            case 1:
                outRect.left = spacing / 2;
                outRect.right = spacing / 2;
                break;
            default:
                // Left gets half spacing for the last column, matching the middle item's half
                // spacing on its right.
                outRect.left = spacing / 2;
                outRect.right = spacing;
        }
    }

}
