/*
 * Builds the two content URIs from one authority, which must match the authority the provider is
 * registered under.
 */
package com.mivorio.dev650813.app801071;

import android.net.Uri;

/**
 * The URIs of YouTubeFeedProvider.
 */
public final class YouTubeFeedContract {
    public static final String AUTHORITY = "com.mivorio.dev650813.app801071.provider.YouTubeFeed";

    private YouTubeFeedContract() {
    }

    /**
     * The channels table; rows in entries point to it through channel_id.
     */
    public static final class Channels {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/channels");
    }

    public static final class Entries {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/entries");
    }
}
