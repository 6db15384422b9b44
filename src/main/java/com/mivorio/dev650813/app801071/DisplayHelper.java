/*
 * Reads two resource values that tell grid screens whether to adjust their column counts and which
 * screen width those counts assume.
 */
package com.mivorio.dev650813.app801071;

import android.content.Context;

public final class DisplayHelper {
    private DisplayHelper() {
    }

    public static boolean isColumnAdjustEnabled(final Context context) {
        return context.getResources().getBoolean(R.bool.column_adjust_enabled);
    }

    /**
     * The screen width, in pixels, that the requested column counts are meant for.
     */
    public static int getBaseWidth(final Context context) {
        // The dimension is converted to whole pixels for the current density.
        return context.getResources().getDimensionPixelSize(R.dimen.base_width);
    }
}
