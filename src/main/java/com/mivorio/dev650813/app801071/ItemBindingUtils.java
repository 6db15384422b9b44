/*
 * An activity supplies one through getItemBindingUtils; YouTubeFeedAdapter puts the cursor on the
 * row before calling bind.
 */
package com.mivorio.dev650813.app801071;

import android.database.Cursor;
import android.view.View;

/**
 * Fills a list entry's views from the cursor row it stands for.
 */
public abstract class ItemBindingUtils {
    public abstract void bind(View itemView, Cursor cursor);
}
