/*
 * Holds two package-visible permission flags for callers and offers one blocking reachability
 * probe, which must run off the main thread.
 */
package com.mivorio.dev650813.app801071;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public final class NetworkUtils {
    /** Whether the app holds ACCESS_NETWORK_STATE, once permissionChecked; set by the caller. */
    static boolean hasNetworkStatePermission = false;
    static boolean permissionChecked = false;

    private NetworkUtils() {
    }

    /**
     * True when the address answers an HTTP HEAD request, with any status, within five seconds.
     */
    public static boolean isReachable(final String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("HEAD");
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            // getResponseCode sends the request. Any status counts, even 404 or 500, while
            // connection failures, timeouts and bad addresses throw IOException and give false.
            connection.getResponseCode();
            return true;
        } catch (final IOException e) {
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
