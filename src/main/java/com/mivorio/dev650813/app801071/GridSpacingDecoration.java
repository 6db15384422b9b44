/*
 * Converts a dp spacing to pixels once and gives every item the same inset on all four sides.
 */
package com.mivorio.dev650813.app801071;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

/**
 * Puts half the spacing on every side of each item, so items are one spacing apart and half a
 * spacing from the edges.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private final int halfSpacing;

    public GridSpacingDecoration(final Context context, final float spacingDp) {
        // Halved after conversion and then truncated: 5dp at density 1.5 is 7.5px, which halves to
        // 3.75, so each side gets 3px.
        halfSpacing = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, spacingDp,
                context.getResources().getDisplayMetrics()) / 2);
    }

    @Override
    public void getItemOffsets(final Rect outRect, final View view, final RecyclerView parent, final RecyclerView.State state) {
        outRect.set(halfSpacing, halfSpacing, halfSpacing, halfSpacing);
    }
}
