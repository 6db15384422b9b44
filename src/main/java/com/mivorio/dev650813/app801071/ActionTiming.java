/*
 * Four choices, from before the interstitial is shown to after it closes or fails.
 */
package com.mivorio.dev650813.app801071;

/**
 * When InterstitialHelperBase runs the action that waits on an interstitial.
 */
public enum ActionTiming {
    RUN_BEFORE_SHOWING,
    RUN_AFTER_SHOWING,
    RUN_ON_CLOSED,
    RUN_ON_CLOSED_OR_FAILED
}
