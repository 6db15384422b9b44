/*
 * Opens the store page named by the Market247926_sublink string, choosing the store at run time.
 * It uses the Amazon store by ASIN with a web fallback, an alternate market's deep link, or
 * otherwise a Google Play market link with a web fallback chosen by the sublink's prefix.
 */
package com.mivorio.dev650813.app801071;

import android.content.Context;
import android.content.res.Resources;
import android.widget.Toast;

public class Market247926 {
	
    public void runIntent(Context context) {

        Resources res = context.getApplicationContext().getResources();
        String sublink = res.getString(R.string.Market247926_sublink);

        if (MivorioUtils.isAmazonMarket()) {
            String asin  = MivorioUtils.getAmazonAsin(sublink);
            // An empty ASIN means none could be taken from the sublink, so a toast is shown
            // instead.
            if (asin.length() > 0) {
                String amazonDeeplink = "amzn://apps/"+asin;
                String amazonShop = "http://www.amazon.com/gp/mas/dl/"+asin;
                MivorioUtils.openMarketLink(context, amazonDeeplink, amazonShop);
            } else {
                Toast.makeText(context, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
            }
        } else if (MivorioUtils.isAlternateMarket()) {
            String deepLink = MivorioUtils.getAlternateMarketLink(context, sublink);
            // A null or empty alternate-market link does nothing, with no message.
            if (deepLink != null && ! deepLink.equals("")) {
                MivorioUtils.openMarketLink(context, deepLink, deepLink);
            }
        } else {
            // For the web fallback, details? and developer? sublinks go under the http apps path,
            // dev? sublinks under the https apps path, and any other sublink under the http store
            // root.
            MivorioUtils.openMarketLink(context, "market://" + sublink,
                    ((sublink.startsWith("details?") || sublink.startsWith("developer?")) ? ("http://play.google.com/store/apps/" + sublink) :
                    (sublink.startsWith("dev?") ?
                            ("https://play.google.com/store/apps/" + sublink) : "http://play.google.com/store/" + sublink)));
        }
    }
}
