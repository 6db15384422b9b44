/*
 * Stand-in for the ad network, which this app does not link: no banner or interstitial is ever
 * loaded. The ad slot of a screen is left empty and hidden.
 */
package com.mivorio.dev650813.app801071;

import android.app.Activity;
import android.os.SystemClock;
import android.view.View;
import android.widget.LinearLayout;

public final class AdHelper {
    /** When the last interstitial's turn ended, in SystemClock.elapsedRealtime() ms; 0 if none. */
    static long interstitialHandledAt = 0;

    private AdHelper() {
    }

    /**
     * Whatever the activity, direction or earlier content, the slot is emptied and hidden, so it
     * takes no layout space; a null layout is ignored.
     */
    public static void addBanner(final Activity activity, final LinearLayout adLayout, final AdSettings.Direction direction) {
        if (adLayout != null) {
            adLayout.removeAllViews();
            adLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Uses the elapsed-realtime clock, which keeps counting through deep sleep and ignores
     * wall-clock changes, so the time since the last interstitial can be measured.
     */
    public static void markInterstitialHandled() {
        interstitialHandledAt = SystemClock.elapsedRealtime();
    }
}
