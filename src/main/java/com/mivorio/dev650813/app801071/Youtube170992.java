/*
 * Supplies the YouTubeActivityBase overrides for one feed: the feed URL from a string resource, a
 * 16:9 adapter, grid and decoration numbers, analytics labels and toolbar options. It also sets
 * the toolbar title, adds its own menu items, and adds a swipe-to-refresh control that calls
 * refreshFeed and follows the onRefreshStarted and onRefreshStopped callbacks.
 */
package com.mivorio.dev650813.app801071;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;

public class Youtube170992 extends YouTubeActivityBase {
    /**
     * Created on first request and then shared by all instances of this activity.
     */
    private static YouTubeItemBindingUtils itemBindingUtils;

    @Override
    protected final String getFeedUrl() {
        return getString(R.string.Youtube170992_youtube_feed_url);
    }

    /**
     * Stays null when the layout has no swipe_container view. The refresh callbacks and onCreate
     * check for that.
     */
    private SwipeRefreshLayout refreshLayout;

    @Override
    protected final void onRefreshStopped() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    protected final void onRefreshStarted() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(true);
        }
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return new YouTubeFeedAdapter(this, "16:9");
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Youtube170992_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "YouTube";
    }

    @Override
    protected float getDecorationSize() {
        return 4;
    }

    @Override
    protected int getDecorationType() {
        return 1;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public ItemBindingUtils getItemBindingUtils() {
        if (itemBindingUtils == null) {
            itemBindingUtils = new YouTubeItemBindingUtils();
        }
        return itemBindingUtils;
    }

    /**
     * These layout numbers go to the base class unchanged; their units and use are defined there.
     */
    @Override
    protected int getLayoutColumns() {
        return 4;
    }

    @Override
    protected boolean getLayoutMatchNaturalSpanSize() {
        return true;
    }

    @Override
    protected float getLayoutMaxSpanSize() {
        return 0;
    }

    @Override
    protected int getLayoutMaxSpansLandscape() {
        return 5;
    }

    @Override
    protected int getLayoutMaxSpansPortrait() {
        return 4;
    }

    @Override
    protected float getLayoutMinSpanSize() {
        return 180;
    }

    @Override
    protected int getLayoutMinSpans() {
        return 4;
    }

    @Override
    protected int getLayoutStyle() {
        return 0;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    /**
     * Static, so one checker serves every instance.
     */
    private static MivorioActivity.StyleChecker parentChecker = new MivorioActivity.StyleChecker();

    @Override
    protected boolean isParentReachable() {
        return parentChecker.hasStyle(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Youtube170992_activity_title);

        refreshLayout = findViewById(R.id.swipe_container);
        if (refreshLayout != null) {
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // A pull-down calls refreshFeed(true) on this activity. The spinner is then
                    // set through onRefreshStarted and onRefreshStopped.
                    Youtube170992.this.refreshFeed(true);
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        // Inflated before calling super, so the superclass receives a menu that already holds
        // these items.
        getMenuInflater().inflate(R.menu.youtube_list_options_menu, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Supplies the youtube_main layout, where onCreate looks for swipe_container.
     */
    @Override
    protected void setContentView() {
        setContentView(R.layout.youtube_main);
    }
}
