/*
 * Answers build switches from three package-visible static flags and turns store sublinks into
 * links. Sublinks are read as query strings, and openMarketLink tries an app first and then the
 * web.
 */
package com.mivorio.dev650813.app801071;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Build settings and store helpers. This is the Play build: no Amazon or alternate store, and
 * wallpapers enabled.
 */
public final class MivorioUtils {
    /**
     * Not final, so code in this package can change the flags at run time; the getters always read
     * the current value.
     */
    static boolean amazonMarket = false;
    static boolean alternateMarket = false;
    static boolean wallpaperDisabled = false;

    private MivorioUtils() {
    }

    public static boolean isAmazonMarket() {
        return amazonMarket;
    }

    public static boolean isAlternateMarket() {
        return alternateMarket;
    }

    public static boolean isWallpaperDisabled() {
        return wallpaperDisabled;
    }

    /**
     * The value of the sublink's "asin" parameter, e.g. "B00X" for "details?asin=B00X", or an
     * empty string when it has none.
     */
    public static String getAmazonAsin(final String sublink) {
        return getParameter(sublink, "asin");
    }

    /**
     * The alternate store's deep link to the package that the sublink's "id" parameter names, or
     * an empty string when it names none.
     */
    public static String getAlternateMarketLink(final Context context, final String sublink) {
        final String packageName = getParameter(sublink, "id");
        // For example, the sublink "details?id=a.b" gives "a.b", which fills the
        // alternate_market_link format. Without an id, the empty string is returned unformatted.
        return packageName.length() > 0 ? context.getString(R.string.alternate_market_link, packageName) : "";
    }

    private static String getParameter(final String sublink, final String name) {
        // The scheme prefix makes the sublink a full hierarchical URI, so its query can be
        // decoded. An absent parameter comes back null and is turned into an empty string.
        final String value = Uri.parse("market://" + sublink).getQueryParameter(name);
        return value != null ? value : "";
    }

    /**
     * Opens the deep link, or the web link when no installed app takes the deep link.
     */
    public static void openMarketLink(final Context context, final String deepLink, final String webLink) {
        try {
            // NEW_TASK lets a context that is not an activity start the screen.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (final ActivityNotFoundException e) {
            // If nothing takes the web link either, that ActivityNotFoundException reaches the
            // caller.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webLink)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
