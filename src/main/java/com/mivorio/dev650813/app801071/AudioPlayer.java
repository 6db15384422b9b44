/*
 * Only a namespace for the playback state type; it has no instances.
 */
package com.mivorio.dev650813.app801071;

public final class AudioPlayer {
    private AudioPlayer() {
    }

    /** The playback states that the audio service broadcasts. */
    public enum PlaybackState {
        Paused
    }
}
