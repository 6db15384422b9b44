/*
 * Tests how Market247926 turns the sublink resource into a store link for Play, the alternative
 * market and Amazon. It also tests how InterstitialHelperBase runs an action at each timing.
 * openStore swaps in Resources that return a chosen sublink, then reads back the single activity
 * started, if any. The market flags are static, so every test that sets them relies on the reset
 * after it.
 */
package com.mivorio.dev650813.app801071;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StoreAndAdsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * MivorioUtils' market flags are static and outlive a test, so they are reset to the Play
     * build after each one.
     */
    @After
    public void playBuild() {
        MivorioUtils.amazonMarket = false;
        MivorioUtils.alternateMarket = false;
    }

    /** Runs the store link with another sublink, as a build with that resource would. */
    private String openStore(final String sublink) {
        final Resources base = app.getResources();
        // Only the sublink string is overridden; every other lookup goes to the real resources.
        final Resources resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
            @Override
            public String getString(final int id) {
                return id == R.string.Market247926_sublink ? sublink : super.getString(id);
            }
        };
        final Context appContext = new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return resources;
            }
        };
        // runIntent gets a context whose getApplicationContext supplies the patched resources. The
        // override only takes effect because the sublink is read through the application context.
        new Market247926().runIntent(new ContextWrapper(app) {
            @Override
            public Context getApplicationContext() {
                return appContext;
            }
        });
        // Null when runIntent started no activity.
        final Intent started = shadowOf(app).getNextStartedActivity();
        return started == null ? null : started.getDataString();
    }

    @Test
    public void webAddressFollowsTheSublinksPrefix() {
        // Only the registered browser resolves http and https, so market links fail and the web
        // fallback is what starts.
        shadowOf(app).checkActivities(true);
        final ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        final IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        web.addDataScheme("https");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);

        // Worked mapping: the details and developer sublinks go under /store/apps over http, dev
        // goes there over https, and search goes under /store without apps.
        assertEquals("http://play.google.com/store/apps/details?id=a.b", openStore("details?id=a.b"));
        assertEquals("http://play.google.com/store/apps/developer?id=Dev", openStore("developer?id=Dev"));
        assertEquals("https://play.google.com/store/apps/dev?id=123", openStore("dev?id=123"));
        assertEquals("http://play.google.com/store/search?q=photos", openStore("search?q=photos"));
    }

    @Test
    public void otherStoresTakeTheirLinkFromTheSublink() {
        MivorioUtils.amazonMarket = true;
        // The Amazon link takes the asin value from the sublink. A sublink without asin starts
        // nothing and shows the unable-to-open toast.
        assertEquals("amzn://apps/B00TEST", openStore("details?asin=B00TEST"));
        assertEquals(null, openStore("details?id=a.b"));
        assertEquals(app.getString(R.string.unable_to_open_market_link), ShadowToast.getTextOfLatestToast());

        MivorioUtils.amazonMarket = false;
        MivorioUtils.alternateMarket = true;
        // The alternative market puts its own scheme in front of the whole sublink.
        assertEquals("appmarket://details?id=a.b", openStore("details?id=a.b"));
    }

    /** An interstitial whose timing and readiness the test sets, and which counts the action's runs. */
    private static final class Interstitial extends InterstitialHelperBase {
        final ActionTiming timing;
        final boolean ready;
        int runs;

        Interstitial(final ActionTiming timing, final boolean ready) {
            this.timing = timing;
            this.ready = ready;
        }

        boolean show() {
            return show(() -> runs++);
        }

        @Override
        protected ActionTiming getShowTiming() {
            return timing;
        }

        @Override
        protected boolean canShowFrom(final Activity currentActivity) {
            return true;
        }

        @Override
        protected boolean isLoaded() {
            return ready;
        }

        /**
         * load does nothing, so readiness comes only from the fixed flag.
         */
        @Override
        protected void load() {
        }

        @Override
        protected boolean isReady() {
            return ready;
        }
    }

    @Test
    public void interstitialRunsTheActionOnceAtItsTiming() {
        // Before showing: the action runs once when show is called, and a later close does not run
        // it again.
        final Interstitial before = new Interstitial(ActionTiming.RUN_BEFORE_SHOWING, true);
        assertTrue(before.show());
        before.handleClosed();
        assertEquals(1, before.runs);

        final Interstitial after = new Interstitial(ActionTiming.RUN_AFTER_SHOWING, true);
        after.show();
        assertEquals(1, after.runs);

        // On closed: a failure does not run the action, and of two closes only the first does.
        final Interstitial onClosed = new Interstitial(ActionTiming.RUN_ON_CLOSED, true);
        onClosed.show();
        onClosed.handleFailed();
        assertEquals(0, onClosed.runs);
        onClosed.handleClosed();
        onClosed.handleClosed();
        assertEquals(1, onClosed.runs);

        // On closed or failed: nothing runs at show time, and the failure runs the action.
        final Interstitial onClosedOrFailed = new Interstitial(ActionTiming.RUN_ON_CLOSED_OR_FAILED, true);
        onClosedOrFailed.show();
        assertEquals(0, onClosedOrFailed.runs);
        onClosedOrFailed.handleFailed();
        assertEquals(1, onClosedOrFailed.runs);

        // When the ad is not ready, show returns false and runs the action at once, whatever the
        // timing.
        final Interstitial notReady = new Interstitial(ActionTiming.RUN_ON_CLOSED, false);
        assertFalse(notReady.show());
        assertEquals(1, notReady.runs);
    }
}
