/*
 * Extends the base screen setup: once the layout is in place, it attaches the layout manager, the
 * optional decoration and the subclass's adapter, in that order.
 */
package com.mivorio.dev650813.app801071;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

/**
 * A screen whose content is a cursor-backed grid: the recycler with id recycler, laid out by a
 * ColumnGridLayoutManager and spaced by a GridSpacingDecoration.
 */
public abstract class MivorioRecyclerActivity extends MivorioActivity {
    private RecyclerView.Adapter adapter;

    /**
     * Called once, from onCreate.
     */
    protected abstract RecyclerView.Adapter createAdapter();

    protected abstract float getDecorationSize();

    /** 1 adds the spacing decoration; any other type adds none. */
    protected abstract int getDecorationType();

    /**
     * YouTubeFeedAdapter calls this for every entry it binds.
     */
    public abstract ItemBindingUtils getItemBindingUtils();

    protected abstract int getLayoutColumns();

    protected abstract boolean getLayoutMatchNaturalSpanSize();

    protected abstract float getLayoutMaxSpanSize();

    protected abstract int getLayoutMaxSpansLandscape();

    protected abstract int getLayoutMaxSpansPortrait();

    protected abstract float getLayoutMinSpanSize();

    protected abstract int getLayoutMinSpans();

    protected abstract int getLayoutStyle();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // super.onCreate has already inflated the subclass's layout, which must contain
        // R.id.recycler.
        final RecyclerView recyclerView = findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new ColumnGridLayoutManager(this, getLayoutColumns()));
        if (getDecorationType() == 1) {
            recyclerView.addItemDecoration(new GridSpacingDecoration(this, getDecorationSize()));
        }
        adapter = createAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * createAdapter must have returned a YouTubeFeedAdapter and onCreate must have run. The cursor
     * is handed to the adapter, which redraws the list.
     */
    protected final void swapCursor(final Cursor cursor) {
        ((YouTubeFeedAdapter) adapter).swapCursor(cursor);
    }
}
