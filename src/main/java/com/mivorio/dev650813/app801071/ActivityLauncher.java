/*
 * Starts another screen in one call, using the platform fade animation.
 */
package com.mivorio.dev650813.app801071;

import android.app.Activity;
import android.content.Intent;

public final class ActivityLauncher {
    private ActivityLauncher() {
    }

    /**
     * Starts the screen with a fade between the two screens.
     */
    public static void launch(final Activity from, final Intent intent) {
        from.startActivity(intent);
        // overridePendingTransition must come right after startActivity so it applies to that
        // transition.
        from.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
