/*
 * Base for interstitial ad helpers that ties a pending action to the ad's lifecycle. show stores
 * the action and, depending on the subclass's ActionTiming, runs it before showing, right after
 * showing, or when the subclass reports a close or failure through handleClosed or handleFailed.
 * runPendingAction clears the action after running it, so a stored action runs at most once.
 * Static fields hold audio state shared by all helpers.
 */
package com.mivorio.dev650813.app801071;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class InterstitialHelperBase {

    static boolean resumeAudio = false;
    static AudioItem lastAudioItem = null;
    static AudioServiceReceiver audioReceiver = null;
    static Context appContext;
    private Runnable pendingAction;
    
    protected abstract ActionTiming getShowTiming();

    protected abstract boolean canShowFrom(Activity currentActivity);

    /**
     * Returns whether an ad was ready. When no ad is ready, the action runs at once whatever the
     * timing, e.g. RUN_ON_CLOSED with nothing loaded runs it here. With RUN_BEFORE_SHOWING it has
     * already run, so the second call finds it null.
     */
    public final boolean show(Runnable pendingAction) {
        
        this.pendingAction = pendingAction;
        if (getShowTiming() == ActionTiming.RUN_BEFORE_SHOWING) {
            runPendingAction();
            AdHelper.markInterstitialHandled();
        }
        boolean isReady = isReady();
        if (! isReady || getShowTiming() == ActionTiming.RUN_AFTER_SHOWING) {
            runPendingAction();
            AdHelper.markInterstitialHandled();
        } 
        return isReady;
    }

    protected abstract boolean isLoaded();

    protected abstract void load();

    protected abstract boolean isReady();

    protected void onAdShown() { 
        
    }
    
    protected final void handleClosed() {
        // Runs the action only for the two on-closed timings; markInterstitialHandled is called in
        // every case.
        if (getShowTiming() == ActionTiming.RUN_ON_CLOSED ||
            getShowTiming() == ActionTiming.RUN_ON_CLOSED_OR_FAILED) {
            runPendingAction();
        }
        AdHelper.markInterstitialHandled();
    }    
    
    protected final void handleFailed() {
        // Only RUN_ON_CLOSED_OR_FAILED runs the action on failure; with RUN_ON_CLOSED a failed ad
        // leaves it unrun until the next show replaces it.
        if (getShowTiming() == ActionTiming.RUN_ON_CLOSED_OR_FAILED) {
            runPendingAction();
        }
        AdHelper.markInterstitialHandled();
    }  
    
    private void runPendingAction() {
        if (pendingAction != null) {
            pendingAction.run();
            pendingAction = null;
        }
    } 
    
    boolean enabled = true;
        
    /**
     * When a broadcast reports paused playback while resumeAudio is set, it stores the broadcast's
     * audio item in lastAudioItem and clears resumeAudio.
     */
    public static class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {    
            if (intent != null && "".equals(intent.getAction())) {
                String stateName = intent.getStringExtra("");
                AudioPlayer.PlaybackState state = AudioPlayer.PlaybackState.valueOf(stateName);
                
                switch (state) {
                case Paused :
                    if (resumeAudio) {
                        lastAudioItem = intent.getParcelableExtra("");
                        resumeAudio = false;                    	
                    }
                    break;

                default:
                    break;
                }
            }
        }

    }

}
