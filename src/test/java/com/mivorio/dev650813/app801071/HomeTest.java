/*
 * Checks the launcher's three entries. The gallery and video screens start by class, and the store
 * entry opens a market link for the app's package, falling back to the Play website when nothing
 * handles the market scheme.
 */
package com.mivorio.dev650813.app801071;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void launcherOpensEachEntry() {
        final Home home = Robolectric.buildActivity(Home.class).setup().get();

        home.findViewById(R.id.home_gallery).performClick();
        assertEquals(Gallery152819.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.home_youtube).performClick();
        assertEquals(Youtube170992.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.home_store).performClick();
        // The store intent is read from the application's shadow, not the activity's, because it
        // is started through the application context.
        final Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=com.mivorio.dev650813.app801071"), store.getData());
    }

    @Test
    public void storeLinkFallsBackToTheWebWithoutAStoreApp() {
        final Application app = RuntimeEnvironment.getApplication();
        // With checkActivities on, starting an intent that nothing resolves fails. Only the web
        // intent gets a resolver, so the market link fails and the fallback runs.
        shadowOf(app).checkActivities(true);
        final Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.mivorio.dev650813.app801071"));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo());
        final Home home = Robolectric.buildActivity(Home.class).setup().get();

        home.findViewById(R.id.home_store).performClick();

        assertEquals(web.getData(), shadowOf(app).getNextStartedActivity().getData());
        // Exactly one start is recorded: the failed market attempt leaves nothing behind.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
