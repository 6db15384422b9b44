/*
 * A ViewPager that can only be built from XML, since its one constructor takes attributes; it adds
 * a public field that other code sets and clears.
 */
package com.mivorio.dev650813.app801071;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * The photo pager; activeView is the page view in use, cleared when another page is selected.
 */
public class PhotoViewPager extends ViewPager {
    public View activeView;

    public PhotoViewPager(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }
}
