/*
 * Runs the YouTube feed feature end to end under Robolectric against a local YouTubeApiStub. The
 * stub is started before each test from a temporary data.json and stopped after it. The tests
 * drive the Home screen, the Youtube170992 list, YouTubeService and YouTubeFeedProvider. serve
 * rewrites the data file between steps, and because the stub reads that file again on every
 * request, the next refresh sees the new videos. Services the app starts are run through
 * TestHost.runStartedServices, and lists are checked only once the expected row count appears.
 */
package com.mivorio.dev650813.app801071;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

import youtubeapi.YouTubeApiStub;

@RunWith(RobolectricTestRunner.class)
public class YouTubeTest {
    /**
     * Prefix of the feed URLs handed straight to YouTubeService in eachFeedTypeIsRead; the
     * endpoint and query after it choose which kind of feed is read.
     */
    private static final String API = "https://www.googleapis.com/youtube/v3/";

    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private File data;
    private YouTubeApiStub stub;

    /** Serves the channel UCchannel01, uploads UUchannel01, with these videos (id, title). */
    private void serve(final String... videos) throws Exception {
        // Arguments come in pairs of id and title, so an odd count throws
        // ArrayIndexOutOfBoundsException. Pair n (from 0) is published on the first of month n+1:
        // serve("vid1", "First", "vid2", "Second") dates them 2026-01-01 and 2026-02-01. The month
        // stays two digits only for up to nine videos. Every video gets the description "About
        // <title>" and the thumbnail v.png.
        final StringBuilder items = new StringBuilder();
        for (int i = 0; i < videos.length; i += 2) {
            items.append(i > 0 ? "," : "").append("{\"videoId\":\"").append(videos[i])
                    .append("\",\"channelId\":\"UCchannel01\",\"playlistId\":\"UUchannel01\",\"title\":\"").append(videos[i + 1])
                    .append("\",\"description\":\"About ").append(videos[i + 1])
                    .append("\",\"publishedAt\":\"2026-0").append(i / 2 + 1).append("-01T10:00:00Z\",\"thumbnail\":\"v.png\"}");
        }
        // Replaces the whole file, keeping one channel whose uploads playlist UUchannel01 holds
        // every served video.
        Files.write(data.toPath(), ("{\"channels\":[{\"id\":\"UCchannel01\",\"uploads\":\"UUchannel01\"}],\"videos\":["
                + items + "]}").getBytes(StandardCharsets.UTF_8));
    }

    @Before
    public void startApi() throws Exception {
        // Granted so the app may query ConnectivityManager, whose active network a later test
        // clears.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        data = folder.newFile("data.json");
        // vid3 gets the latest date (March), so newest-first lists read Third, Second, First.
        serve("vid1", "First", "vid2", "Second", "vid3", "Third");
        // Each test gets its own stub on a free port, and stopApi stops it afterwards.
        stub = TestHost.startYouTubeApi(data);
    }

    @After
    public void stopApi() {
        stub.stop();
    }

    /**
     * Reads only the rows the RecyclerView has laid out as children, not the adapter's item count.
     */
    private static List<String> titles(final Youtube170992 list) {
        final RecyclerView recycler = list.findViewById(R.id.recycler);
        final List<String> titles = new ArrayList<>();
        for (int i = 0; i < recycler.getChildCount(); i++) {
            titles.add(((TextView) recycler.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    /**
     * The list fills asynchronously, so this waits for exactly count rows before reading them.
     * Waiting for an exact count also catches rows dropped by a refresh.
     */
    private static List<String> titlesOnceLoaded(final Youtube170992 list, final int count) throws InterruptedException {
        TestHost.idleUntil(() -> titles(list).size() == count);
        return titles(list);
    }

    @Test
    public void listShowsTheChannelsVideosAndOpensOne() throws Exception {
        final Home home = Robolectric.buildActivity(Home.class).setup().get();
        home.findViewById(R.id.home_youtube).performClick();
        // Builds the list from the intent the Home click fired, so the test covers the real launch
        // path.
        final Youtube170992 list = Robolectric.buildActivity(Youtube170992.class, shadowOf(home).getNextStartedActivity()).setup().get();
        TestHost.runStartedServices();

        // vid3 is the newest video, so it is row 0, and clicking that row must open its watch URL.
        assertEquals(List.of("Third", "Second", "First"), titlesOnceLoaded(list, 3));
        ((RecyclerView) list.findViewById(R.id.recycler)).getChildAt(0).performClick();
        final Intent video = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("https://www.youtube.com/watch?v=vid3", video.getDataString());
    }

    @Test
    public void refreshFollowsTheFeedAndKeepsEntriesWhenItFails() throws Exception {
        final Youtube170992 list = Robolectric.buildActivity(Youtube170992.class).setup().get();
        TestHost.runStartedServices();
        // With no channel row yet, this first screen starts a refresh.
        assertEquals(3, titlesOnceLoaded(list, 3).size());

        // Within five minutes a new screen shows the entries without a refresh.
        final Youtube170992 again = Robolectric.buildActivity(Youtube170992.class).setup().get();
        // No service was queued because the first screen's refresh left last_update within the
        // five-minute window.
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(3, titlesOnceLoaded(again, 3).size());

        // vid2 is dropped from the data, so the refresh must remove stored entries as well as add
        // them.
        serve("vid1", "First", "vid3", "Third");
        // The menu refresh runs even inside the five-minute window.
        shadowOf(again).clickMenuItem(R.id.refresh);
        TestHost.runStartedServices();
        assertEquals(List.of("Third", "First"), titlesOnceLoaded(again, 2));

        // A swipe shows the spinner and calls the listener; the end of the refresh hides it.
        serve("vid1", "First");
        final SwipeRefreshLayout spinner = again.findViewById(R.id.swipe_container);
        spinner.setRefreshing(true);
        // SwipeRefreshLayout has no getter for its listener, so the private field is read by name
        // to call the activity's handler the way a swipe would.
        final Field swipe = SwipeRefreshLayout.class.getDeclaredField("mListener");
        swipe.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) swipe.get(spinner)).onRefresh();
        TestHost.runStartedServices();
        // The handler must clear the spinner that setRefreshing(true) turned on once its refresh
        // completes.
        assertFalse(spinner.isRefreshing());
        assertEquals(List.of("First"), titlesOnceLoaded(again, 1));

        // With the stub stopped, the request gets no answer, and the toast must carry
        // YouTubeFeedReader.ERROR_NO_ANSWER.
        stub.stop();
        shadowOf(again).clickMenuItem(R.id.refresh);
        TestHost.runStartedServices();
        assertEquals(app.getString(R.string.youtube_feed_error, YouTubeFeedReader.ERROR_NO_ANSWER), ShadowToast.getTextOfLatestToast());
        // With no active network the app shows the no-connection message, and both failed
        // refreshes leave the stored First entry in place.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        shadowOf(again).clickMenuItem(R.id.refresh);
        TestHost.runStartedServices();
        assertEquals(app.getString(R.string.no_data_connection), ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("First"), titlesOnceLoaded(again, 1));
    }

    @Test
    public void serviceEndsItsWorkerThreadWhenDestroyed() throws Exception {
        // Threads are snapshotted before create so that only the new worker matches. IntentService
        // names its worker IntentService[name]. get() throws if none is found, which fails the
        // test.
        final Set<Thread> before = Thread.getAllStackTraces().keySet();
        final ServiceController<YouTubeService> service = Robolectric.buildService(YouTubeService.class).create();
        final Thread worker = Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> !before.contains(thread) && thread.getName().equals("IntentService[YouTubeService]")).findFirst().get();
        service.destroy();
        // The join is bounded so a worker that never ends fails the assertion instead of hanging
        // the run.
        worker.join(5000);
        assertFalse(worker.isAlive());
    }

    /**
     * Title and link both take the configured feed URL string. last_update is set through a
     * separate update of the returned row, and the row id is returned.
     */
    private long channel(final String lastUpdate) {
        final ContentValues values = new ContentValues();
        final String feed = app.getString(R.string.Youtube170992_youtube_feed_url);
        values.put("title", feed);
        values.put("link", feed);
        final Uri channel = app.getContentResolver().insert(YouTubeFeedContract.Channels.CONTENT_URI, values);
        final ContentValues update = new ContentValues();
        update.put("last_update", lastUpdate);
        app.getContentResolver().update(channel, update, null, null);
        return ContentUris.parseId(channel);
    }

    @Test
    public void listRefreshesOnceFiveMinutesHavePassed() {
        // Four minutes is inside the five-minute window, so building the list must start no
        // service.
        channel(DateHelper.format(new Date(System.currentTimeMillis() - 4 * 60 * 1000)));
        Robolectric.buildActivity(Youtube170992.class).setup();
        assertNull(shadowOf(app).getNextStartedService());

        // Inserting the same title and link again returns the existing row, as the provider test
        // shows, so this moves the same channel's last_update to six minutes ago and a refresh
        // must start.
        channel(DateHelper.format(new Date(System.currentTimeMillis() - 6 * 60 * 1000)));
        Robolectric.buildActivity(Youtube170992.class).setup();
        assertEquals(YouTubeService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    /**
     * Starts the service directly with the URL and CHANNEL_ID extras, runs it, then reads back
     * that channel's entries as "video_id|title|description|pubdate|thumb". No sort order is
     * passed, so rows come in the provider's default order.
     */
    private List<String> refresh(final long channelId, final String feed) {
        app.startService(new Intent(app, YouTubeService.class).putExtra("URL", feed).putExtra("CHANNEL_ID", channelId));
        TestHost.runStartedServices();
        final List<String> entries = new ArrayList<>();
        try (Cursor cursor = app.getContentResolver().query(YouTubeFeedContract.Entries.CONTENT_URI,
                new String[] { "video_id", "title", "description", "pubdate", "thumb" }, "channel_id=?", new String[] { String.valueOf(channelId) }, null)) {
            while (cursor.moveToNext()) {
                entries.add(cursor.getString(0) + "|" + cursor.getString(1) + "|" + cursor.getString(2) + "|" + cursor.getString(3) + "|" + cursor.getString(4));
            }
        }
        return entries;
    }

    @Test
    public void eachFeedTypeIsRead() {
        // The stub writes thumbnail URLs with its own port, and they must reach the stored entries
        // unchanged.
        final String thumb = "http://127.0.0.1:" + stub.port() + "/thumbs/v.png";
        // maxResults=2 takes vid1 and vid2 in file order, and reading them back lists vid2 first.
        // publishedAt 2026-02-01T10:00:00Z is stored as 2026-02-01 10:00:00.000.
        assertEquals(List.of("vid2|Second|About Second|2026-02-01 10:00:00.000|" + thumb,
                        "vid1|First|About First|2026-01-01 10:00:00.000|" + thumb),
                refresh(1, API + "playlistItems?playlistId=UUchannel01&maxResults=2"));
        // A channels URL has to be followed to its uploads playlist. The stub's default of five
        // results covers all three videos.
        assertEquals(3, refresh(2, API + "channels?part=contentDetails&id=UCchannel01").size());
        // Only Second contains "second" in its title or description.
        assertEquals(List.of("vid2|Second|About Second|2026-02-01 10:00:00.000|" + thumb),
                refresh(3, API + "search?part=snippet&channelId=UCchannel01&q=second&type=video"));

        // Channel 4 stays empty, and the toast carries code 51.
        assertEquals(List.of(), refresh(4, API + "videos?id=vid1"));
        assertEquals(app.getString(R.string.youtube_feed_error, 51), ShadowToast.getTextOfLatestToast());
        // The stub answers 404 for any path outside /youtube/v3/, so this base yields the 404 in
        // the next toast.
        System.setProperty("youtube.api.base", stub.base() + "missing/");
        assertEquals(List.of(), refresh(4, API + "playlistItems?playlistId=UUchannel01"));
        assertEquals(app.getString(R.string.youtube_feed_error, 404), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Counts entries of every channel, not just one.
     */
    private static int entryCount(final ContentResolver resolver) {
        try (Cursor cursor = resolver.query(YouTubeFeedContract.Entries.CONTENT_URI, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    /**
     * Builds an entry row without a description, so tests can vary the description alone.
     */
    private static ContentValues entry(final long channelId, final String videoId, final String title, final String pubdate) {
        final ContentValues values = new ContentValues();
        values.put("channel_id", channelId);
        values.put("video_id", videoId);
        values.put("title", title);
        values.put("pubdate", pubdate);
        values.put("thumb", "http://127.0.0.1/" + videoId + ".png");
        return values;
    }

    @Test
    public void providerUpsertsNotifiesOnVisibleChangesAndTrims() {
        final ContentResolver resolver = app.getContentResolver();
        final ContentValues channel = new ContentValues();
        channel.put("title", "Channel");
        channel.put("link", "https://example.org/feed");
        final Uri channelUri = resolver.insert(YouTubeFeedContract.Channels.CONTENT_URI, channel);
        // Inserting an identical channel returns the existing URI instead of a second row.
        assertEquals(channelUri, resolver.insert(YouTubeFeedContract.Channels.CONTENT_URI, channel));
        final long channelId = ContentUris.parseId(channelUri);

        final Uri first = resolver.insert(YouTubeFeedContract.Entries.CONTENT_URI, entry(channelId, "v1", "Title", "2026-01-01 00:00:00.000"));
        // Cleared so that only notifications from the following inserts are counted.
        shadowOf(resolver).getNotifiedUris().clear();
        final ContentValues same = entry(channelId, "v1", "Title", "2026-01-01 00:00:00.000");
        same.put("description", "Changed description");
        // A changed description keeps the same row and notifies nobody, so description is not
        // treated as a visible change.
        assertEquals(first, resolver.insert(YouTubeFeedContract.Entries.CONTENT_URI, same));
        assertTrue(shadowOf(resolver).getNotifiedUris().isEmpty());
        // A changed title updates the same row and notifies that entry's URI.
        assertEquals(first, resolver.insert(YouTubeFeedContract.Entries.CONTENT_URI, entry(channelId, "v1", "New title", "2026-01-01 00:00:00.000")));
        assertEquals(first, shadowOf(resolver).getNotifiedUris().get(0).uri);
        assertEquals(1, entryCount(resolver));
        assertEquals("vnd.android.cursor.item/vnd.mivorio.youtubefeed.entry", resolver.getType(first));

        // Adds v2 to v201 with times i/60 minutes and i%60 seconds (v61 is 00:01:01, v201 is
        // 00:03:21), so v1 at 00:00:00 is the oldest.
        for (int i = 2; i <= 201; i++) {
            resolver.insert(YouTubeFeedContract.Entries.CONTENT_URI, entry(channelId, "v" + i, "Video " + i, String.format("2026-01-01 00:%02d:%02d.000", i / 60, i % 60)));
        }
        assertEquals(201, entryCount(resolver));
        // Only this fresh provider instance brings the count from 201 down to 100, so trimming
        // happens when the provider starts, not on insert.
        Robolectric.setupContentProvider(YouTubeFeedProvider.class, YouTubeFeedContract.AUTHORITY);
        try (Cursor cursor = resolver.query(YouTubeFeedContract.Entries.CONTENT_URI, new String[] { "video_id" }, null, null, null)) {
            assertEquals(100, cursor.getCount());
            cursor.moveToLast();
            // The 100 newest are v102 to v201, and v102 coming last means entries are listed
            // newest first.
            assertEquals("v102", cursor.getString(0));
        }

        boolean refused = false;
        try {
            // The provider must reject a URI path it does not recognize with
            // IllegalArgumentException.
            resolver.query(Uri.parse("content://" + YouTubeFeedContract.AUTHORITY + "/channels/1/icon"), null, null, null, null);
        } catch (final IllegalArgumentException expected) {
            refused = true;
        }
        assertTrue(refused);
    }
}
