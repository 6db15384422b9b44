package com.mivorio.dev650813.app801071;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import youtubeapi.YouTubeApiStub;

/**
 * Plays the host's part under Robolectric: the YouTube API stand-in on localhost and the
 * services that the app asked to start.
 */
final class TestHost {
    private TestHost() {
    }

    /**
     * Starts the stand-in and points the app's API base, and the HTTP proxy of its reachability
     * probe, at it.
     */
    static YouTubeApiStub startYouTubeApi(final File dataFile) throws IOException {
        final YouTubeApiStub stub = YouTubeApiStub.start(dataFile);
        System.setProperty("youtube.api.base", stub.base());
        // Pointing the JVM's HTTP proxy at the stub sends plain-HTTP requests for any host there.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(stub.port()));
        return stub;
    }

    /** Runs each service that was asked to start, as the host would, one intent at a time. */
    static void runStartedServices() {
        final Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        // Drains the queue of started services. Intents for other services are taken off the queue
        // but not run.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (YouTubeService.class.getName().equals(intent.getComponent().getClassName())) {
                final ServiceController<YouTubeService> service = Robolectric.buildService(YouTubeService.class, intent).create();
                // onHandleIntent is called directly on this thread, so the work is done when it
                // returns.
                service.get().onHandleIntent(intent);
                service.destroy();
            }
            // Idles after each intent, so results posted to the main thread are handled before the
            // next one.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The item of the view's context menu that has this title, as a long press shows it. */
    static MenuItem contextMenuItem(final View view, final int titleResId) {
        final ContextMenuBuilder menu = new ContextMenuBuilder(view.getContext());
        view.createContextMenu(menu);
        final CharSequence title = view.getContext().getString(titleResId);
        for (int i = 0; i < menu.size(); i++) {
            if (title.equals(menu.getItem(i).getTitle())) {
                return menu.getItem(i);
            }
        }
        // Null when no item has that title.
        return null;
    }

    /** Runs the main looper until the condition holds, for up to ten seconds of background work. */
    static boolean idleUntil(final BooleanSupplier condition) throws InterruptedException {
        // 200 rounds of a 50 ms sleep make up the ten seconds.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }
}
