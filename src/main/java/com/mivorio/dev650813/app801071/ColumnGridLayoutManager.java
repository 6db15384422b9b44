/*
 * Grid layout manager that widens its span count to suit the RecyclerView's actual width. The
 * caller's count is kept in columnCount through setSpanCount. On attach, and again after the first
 * layout if the view had no width yet, calculateSpanCount turns that base into an adjusted count.
 * The adjusted count is applied through the superclass so the base stays intact. The view is held
 * weakly and dropped on detach.
 */
package com.mivorio.dev650813.app801071;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

public class ColumnGridLayoutManager extends GridLayoutManager {

    /**
     * Listens for one global layout, unregistering itself before recomputing so it runs once per
     * registration.
     */
    protected class SpanUpdateListener implements ViewTreeObserver.OnGlobalLayoutListener {

        private RecyclerView recyclerView;

        public SpanUpdateListener(final RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        @SuppressWarnings("deprecation")
        @SuppressLint("NewApi")
        @Override
        public final void onGlobalLayout() {
            // The removal method was renamed at Jelly Bean; the old name is used only below that
            // API level.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            } else {
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
            ColumnGridLayoutManager.super.setSpanCount(calculateSpanCount(columnCount));
        }
    }

    /**
     * Weak so the manager does not keep a detached view alive; empty until onAttachedToWindow.
     */
    protected WeakReference<RecyclerView> recyclerRef;
    protected int columnCount;

    public ColumnGridLayoutManager(final Context context, final int spanCount) {
        super(context, spanCount);
        recyclerRef = new WeakReference<>(null);
    }

    protected final int calculateSpanCount(final int spanCount) {
        final RecyclerView recyclerView = recyclerRef.get();
        if (recyclerView != null) {
            if (recyclerView.getWidth() == 0) {
                // Not laid out yet; recompute once the layout pass has run
                final ViewTreeObserver treeObserver = recyclerView.getViewTreeObserver();
                treeObserver.addOnGlobalLayoutListener(new SpanUpdateListener(recyclerView));
            } else {
                final Context context = recyclerView.getContext();
                if (DisplayHelper.isColumnAdjustEnabled(context)) {
                    final int width = recyclerView.getWidth();
                    // The preferred column width is the helper's base width divided by the base
                    // count, e.g. 1000 / 2 = 500.
                    final int targetColumnWidth = DisplayHelper.getBaseWidth(context) / spanCount;
                    int num = spanCount;
                    int lastDiff = Integer.MAX_VALUE;
                    int bestDiff = Integer.MAX_VALUE;
                    int diff;
                    // Pick the column count whose width is closest to the preferred column width
                    for (int i = 0; i < 9; i++) {
                        diff = Math.abs(width / (spanCount + i) - targetColumnWidth);
                        if (diff < bestDiff) {
                            num = spanCount + i;
                            bestDiff = diff;
                        } else if (diff > lastDiff) {
                            break;
                        }
                        lastDiff = diff;
                    }
                    return num;
                }
            }
        }
        // Returned unchanged when the view is not attached, not yet laid out, or adjustment is
        // turned off.
        return spanCount;
    }

    @Override
    public void onAttachedToWindow(final RecyclerView view) {
        super.onAttachedToWindow(view);
        recyclerRef = new WeakReference<>(view);
        super.setSpanCount(calculateSpanCount(columnCount));
    }

    @Override
    public void onDetachedFromWindow(final RecyclerView view, final RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        recyclerRef = new WeakReference<>(null);
    }

    @Override
    public void setSpanCount(final int spanCount) {
        super.setSpanCount(spanCount);
        // A value set from outside becomes the base for the next recalculation; adjusted results
        // are set through super and leave the base as it was.
        columnCount = spanCount;
    }
}
