/*
 * Turns YouTube Data API answers into entry rows for one channel id. A channels answer is expanded
 * into one playlistItems request per uploads playlist, and playlist and search answers are read
 * item by item and inserted through the content resolver. Every request goes through fetch, which
 * rebuilds the address on the current API base and adds the key. Failures return false and leave a
 * message in errorMessage, and rows inserted before a failure stay.
 */
package com.mivorio.dev650813.app801071;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

/**
 * Reads a YouTube Data API v3 feed (channels, playlistItems or search) and upserts its videos as
 * entries of a channel. The API's base address is the system property youtube.api.base, by default
 * the real API.
 */
public class YouTubeFeedReader {
    /**
     * Codes 51 to 53 are below every HTTP status, so the number in a message shows whether the app
     * or the server reported the error.
     */
    public static final int ERROR_UNKNOWN_FEED_TYPE = 51;
    public static final int ERROR_BAD_ANSWER = 52;
    public static final int ERROR_NO_ANSWER = 53;

    private final Context context;
    public final String apiKey;
    /**
     * Holds the latest failure's message; a later success does not clear it.
     */
    public String errorMessage;

    public YouTubeFeedReader(final Context context) {
        this.context = context;
        this.apiKey = context.getString(R.string.youtube_api_key);
    }

    /** Sets errorMessage for an error code above or an HTTP status. */
    public void setError(final int code) {
        // The code is the format argument of youtube_feed_error, for example 403 for a refused
        // request.
        errorMessage = context.getString(R.string.youtube_feed_error, code);
    }

    /** A channels feed: the videos of each listed channel's uploads playlist. */
    public boolean processChannels(final Uri feedUri, final long channelId, final ContentResolver resolver) {
        final JSONObject answer = fetch(feedUri);
        if (answer == null) {
            return false;
        }
        try {
            final JSONArray channels = answer.getJSONArray("items");
            for (int i = 0; i < channels.length(); i++) {
                final String uploads = channels.getJSONObject(i).getJSONObject("contentDetails")
                        .getJSONObject("relatedPlaylists").getString("uploads");
                // Only this URI's endpoint name and query are used: fetch rebuilds it on the base
                // and adds the key.
                final Uri playlistUri = Uri.parse(getApiBase() + "playlistItems").buildUpon()
                        .appendQueryParameter("part", "snippet").appendQueryParameter("playlistId", uploads).build();
                // The first failing playlist stops the loop, so later channels are not read.
                if (!processPlaylistItems(playlistUri, channelId, resolver)) {
                    return false;
                }
            }
            return true;
        } catch (final JSONException e) {
            setError(ERROR_BAD_ANSWER);
            return false;
        }
    }

    public boolean processPlaylistItems(final Uri feedUri, final long channelId, final ContentResolver resolver) {
        return processVideos(feedUri, channelId, resolver, false);
    }

    public boolean processSearch(final Uri feedUri, final long channelId, final ContentResolver resolver) {
        return processVideos(feedUri, channelId, resolver, true);
    }

    private boolean processVideos(final Uri feedUri, final long channelId, final ContentResolver resolver, final boolean search) {
        final JSONObject answer = fetch(feedUri);
        if (answer == null) {
            return false;
        }
        try {
            final JSONArray items = answer.getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                final JSONObject item = items.getJSONObject(i);
                final JSONObject snippet = item.getJSONObject("snippet");
                // Search items carry the id under id.videoId, and playlist items under
                // snippet.resourceId.videoId.
                final String videoId = search ? item.getJSONObject("id").getString("videoId")
                        : snippet.getJSONObject("resourceId").getString("videoId");
                final Date published = DateHelper.parseIsoDate(snippet.getString("publishedAt"));
                if (published == null) {
                    // An unreadable date is treated like a missing field, so the whole answer
                    // counts as bad.
                    throw new JSONException("publishedAt");
                }
                final ContentValues values = new ContentValues();
                values.put("channel_id", channelId);
                values.put("video_id", videoId);
                values.put("title", snippet.getString("title"));
                values.put("description", snippet.optString("description"));
                // Rewritten in DateHelper's stored format so that pubdate sorts correctly as text.
                values.put("pubdate", DateHelper.format(published));
                values.put("thumb", getThumbnail(snippet.optJSONObject("thumbnails")));
                resolver.insert(YouTubeFeedContract.Entries.CONTENT_URI, values);
            }
            return true;
        } catch (final JSONException e) {
            setError(ERROR_BAD_ANSWER);
            return false;
        }
    }

    /** The largest of the usual thumbnail sizes, or an empty string. */
    private static String getThumbnail(final JSONObject thumbnails) throws JSONException {
        if (thumbnails != null) {
            // Sizes are tried from largest to smallest. A size that is present but has no url
            // throws, which fails the whole answer.
            for (final String size : new String[] { "high", "medium", "default" }) {
                if (thumbnails.has(size)) {
                    return thumbnails.getJSONObject(size).getString("url");
                }
            }
        }
        return "";
    }

    private static String getApiBase() {
        // Read on every call, so a new property value takes effect on the next request. The base
        // must end with a slash because the endpoint name is appended directly.
        return System.getProperty("youtube.api.base", "https://www.googleapis.com/youtube/v3/");
    }

    /**
     * Asks the API's base for the feed's endpoint with the feed's parameters and the key; returns
     * the answer, or null with the error set.
     */
    private JSONObject fetch(final Uri feedUri) {
        // For example, a feed URI ending in search with the query part=snippet&q=x becomes base +
        // search?part=snippet&q=x&key=..., with the query copied still encoded.
        final Uri.Builder request = Uri.parse(getApiBase() + feedUri.getLastPathSegment()).buildUpon()
                .encodedQuery(feedUri.getEncodedQuery());
        request.appendQueryParameter("key", apiKey);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(request.build().toString()).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            final int status = connection.getResponseCode();
            // Any status other than 200 becomes the error code itself, and no body is read.
            if (status != HttpURLConnection.HTTP_OK) {
                setError(status);
                return null;
            }
            // The whole body is buffered in memory and decoded as UTF-8 before parsing.
            try (InputStream in = connection.getInputStream()) {
                final ByteArrayOutputStream out = new ByteArrayOutputStream();
                final byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
                return new JSONObject(out.toString("UTF-8"));
            }
        } catch (final JSONException e) {
            // A body that is not a JSON object gives 52; connection failures, timeouts and read
            // errors below give 53.
            setError(ERROR_BAD_ANSWER);
        } catch (final IOException e) {
            setError(ERROR_NO_ANSWER);
        } finally {
            // Disconnect runs on every path, whether the request succeeded or failed.
            if (connection != null) {
                connection.disconnect();
            }
        }
        return null;
    }
}
