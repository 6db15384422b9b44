/*
 * Runs one screen without a device. main runs the start test through JUnit so Robolectric sets up
 * the Android environment. The test serves the fixture data, starts the activity, runs the
 * services it started and lets background work settle. It then prints the visible view tree as
 * indented lines of class, id and text, and the exit code reports whether the run failed.
 */
package com.mivorio.dev650813.app801071;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import youtubeapi.YouTubeApiStub;

/**
 * Starts one screen of the app under Robolectric, with the YouTube API stand-in serving
 * stubs/youtube-api/data.json, and prints what the screen shows.
 * Run: mvn -B -q test-compile exec:exec [-Dstart.activity=com.mivorio.dev650813.app801071.Gallery152819]
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(final String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // args[0] is required. It reaches the test through a system property, since JUnit passes
        // test methods no arguments.
        System.setProperty("start.activity", args[0]);
        final Result result = JUnitCore.runClasses(Start.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        final YouTubeApiStub stub = TestHost.startYouTubeApi(new File("stubs/youtube-api/data.json"));
        try {
            // A name that is not an Activity subclass fails here with a ClassCastException.
            final Class<? extends Activity> screen = Class.forName(System.getProperty("start.activity")).asSubclass(Activity.class);
            final Activity activity = Robolectric.buildActivity(screen, new Intent()).setup().get();
            TestHost.runStartedServices();
            // Lets the loaders and image tasks finish their background work.
            for (int i = 0; i < 20; i++) {
                // Twenty rounds of a 50 ms sleep plus an idle give background work about a second
                // to post its results.
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            print(activity.getWindow().getDecorView(), "");
        } finally {
            stub.stop();
        }
    }

    private static void print(final View view, final String indent) {
        // A view that is gone or invisible is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Ids of zero or less are not looked up, and a view without resources prints no id.
        final String id = view.getId() > 0 && view.getResources() != null ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
        final String text = view instanceof TextView && ((TextView) view).getText().length() > 0 ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
