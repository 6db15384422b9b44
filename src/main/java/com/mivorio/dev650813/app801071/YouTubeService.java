/*
 * Refreshes one YouTube feed per intent on the IntentService worker thread. Each intent carries a
 * channel id and a feed URL. The service broadcasts a start event, records the refresh time for
 * that channel, checks connectivity, and hands the URL to the YouTubeFeedReader method chosen by
 * the URL's last path segment. After a successful refresh it can delete entries the refresh did
 * not touch, and it broadcasts a finished event once no refresh is counted as active. Failures are
 * shown as toasts posted to the main thread.
 */
package com.mivorio.dev650813.app801071;

import android.Manifest;
import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

public class YouTubeService extends IntentService {
    private String feedUrl = "";
    private long channelId = -1;
    /**
     * Static, so the count is shared by every service instance in the process. It is raised after
     * the start broadcast and lowered once fetching ends.
     */
    private static int activeCount = 0;

    public YouTubeService() {
        super("YouTubeService");
    }

    private Handler handler = null;

    private static final class ToastRunnable implements Runnable {
        private final String message;
        private final Context appContext;

        /**
         * Holds the application context, so a pending toast keeps no reference to the service.
         */
        public ToastRunnable(String message, Context appContext) {
            this.message = message;
            this.appContext = appContext.getApplicationContext();
        }

        @Override
        public void run() {
            if (appContext != null) {
                Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Does nothing until onCreate has set the handler.
     */
    private void showToast(String message) {
        if (handler != null) {
            handler.post(new ToastRunnable(message, getApplicationContext()));
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle data = intent.getExtras();

        feedUrl = "";
        // An intent without extras does nothing: no broadcasts and no fetch. A missing CHANNEL_ID
        // reads as 0.
        if (data != null) {
            this.channelId = data.getLong("CHANNEL_ID");
            feedUrl = data.getString("URL");

            Intent statusIntent = new Intent();
            statusIntent.setAction("com.mivorio.dev650813.app801071.intent.action.FEED_STARTING");
            statusIntent.addCategory(Intent.CATEGORY_DEFAULT);
            statusIntent.putExtra("URL", feedUrl);
            statusIntent.putExtra("STARTING", true);
            sendBroadcast(statusIntent);
            ++activeCount;

            // now is taken before fetching. The REMOVE_ITEMS_NOT_IN_FEED delete compares
            // last_update against it as text, so DateHelper.formatNow strings must sort in time order.
            String now = DateHelper.formatNow();

            String key = String.valueOf(channelId);

            // Stores the refresh start time per channel, keyed by the id's decimal string. commit
            // writes synchronously, before the fetch begins.
            SharedPreferences pref = getSharedPreferences("com.mivorio.dev650813.app801071.YouTubeRefreshDates",
                    MODE_PRIVATE);
            if (pref != null) {
                SharedPreferences.Editor editor = pref.edit();

                if (editor != null) {
                    editor.putString(key, now);

                    editor.commit();
                }
            }

            ContentResolver resolver = getContentResolver();

            String url = feedUrl;
            boolean haveInternet;
            boolean processed = false;
            // Reachability is tried first. Only if it fails does the active network state decide,
            // and reading that needs ACCESS_NETWORK_STATE; the permission result is cached in
            // NetworkUtils after the first check.
            if (!NetworkUtils.isReachable("http://www.youtube.com/")) {
                if (!NetworkUtils.permissionChecked) {
                    NetworkUtils.hasNetworkStatePermission =
                            getApplicationContext().checkCallingOrSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE)
                                    == PackageManager
                                    .PERMISSION_GRANTED;
                    NetworkUtils.permissionChecked = true;
                }
                if (NetworkUtils.hasNetworkStatePermission) {
                    ConnectivityManager connectivityManager =
                            (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo networkInfo =
                            connectivityManager.getActiveNetworkInfo();
                    haveInternet = networkInfo != null ? networkInfo.isConnected() : false;
                } else {
                    haveInternet = false;
                }
            } else {
                haveInternet = true;
            }

            if (haveInternet) {
                final YouTubeFeedReader feedReader = new YouTubeFeedReader(this);
                // A null or empty URL, or a missing API key, skips the fetch and leaves processed
                // false, so the toast below shows the reader's error message.
                if (url != null && !url.equals("") && feedReader.apiKey != null) {
                    Uri feedUri = Uri.parse(url);
                    if (feedUri != null) {
                        // The last path segment names the API endpoint the feed uses
                        int feedType;
                        // Example: a URL whose path ends in playlistItems selects type 1 and
                        // processPlaylistItems. The query string is not part of the last path
                        // segment.
                        String lastPathSegment = feedUri.getLastPathSegment();
                        if (lastPathSegment != null && !lastPathSegment.equals("")) {
                            if (lastPathSegment.equals("channels")) {
                                feedType = 0;
                            } else if (lastPathSegment.equals("playlistItems")) {
                                feedType = 1;
                            } else if (lastPathSegment.equals("search")) {
                                feedType = 2;
                            } else {
                                feedType = -1;
                            }
                        } else {
                            feedType = -1;
                        }
                        switch (feedType) {
                            case 0:
                                processed = feedReader.processChannels(feedUri, channelId, resolver);
                                break;
                            case 1:
                                processed = feedReader.processPlaylistItems(feedUri, channelId, resolver);
                                break;
                            case 2:
                                processed = feedReader.processSearch(feedUri, channelId, resolver);
                                break;
                            default:
                                feedReader.setError(YouTubeFeedReader.ERROR_UNKNOWN_FEED_TYPE);
                                processed = false;
                                break;
                        }
                    } else {
                        processed = false;
                    }
                } else {
                    processed = false;
                }

                if (!processed) {
                    showToast(feedReader.errorMessage);
                }
            } else {
                showToast(getString(R.string.no_data_connection));
            }

            --activeCount;

            // Runs only when the reader reported success and the intent asked for the cleanup.
            if (processed && data.getBoolean("REMOVE_ITEMS_NOT_IN_FEED", false)) {
                // Entries that were not updated during this refresh are no longer in the feed.
                // A failed refresh keeps them all.

                String whereCondition = "channel_id" + "= ? AND last_update < ?";
                String [] whereParams = {String.valueOf(channelId), now};

                // Goes to the provider's all-entries delete (code 3), which notifies the entries
                // URI.
                resolver.delete(YouTubeFeedContract.Entries.CONTENT_URI, whereCondition, whereParams);
            }

            // The finished broadcast carries the URL of this intent and STARTING false.
            if (activeCount == 0) {
                statusIntent = new Intent();
                statusIntent.setAction("com.mivorio.dev650813.app801071.intent.action.FEED_PROCESSED");
                statusIntent.addCategory(Intent.CATEGORY_DEFAULT);
                statusIntent.putExtra("URL", feedUrl);
                statusIntent.putExtra("STARTING", false);
                sendBroadcast(statusIntent);
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Created here on the main thread, so runnables posted from onHandleIntent's worker thread
        // run on the main thread.
        handler = new Handler();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
