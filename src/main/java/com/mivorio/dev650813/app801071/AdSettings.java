/*
 * Holds the banner direction type, whose only value is UP.
 */
package com.mivorio.dev650813.app801071;

public final class AdSettings {
    private AdSettings() {
    }

    /** The side of the content that a banner slides in from. */
    public enum Direction {
        UP
    }
}
