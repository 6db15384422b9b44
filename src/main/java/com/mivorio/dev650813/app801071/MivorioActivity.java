/*
 * Fixes the order that every screen's onCreate follows: detail theme overrides first, then the
 * platform onCreate, then the subclass layout, then the toolbar. Subclasses answer the abstract
 * questions about analytics, parents, detail mode and toolbar, and inflate their own layout in
 * setContentView(). Up navigation tries the parent class names in order and starts the first one
 * that loads.
 */
package com.mivorio.dev650813.app801071;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import java.util.Locale;

/**
 * Base of every screen: applies the detail overrides of detail screens, sets the content view,
 * sets up the toolbar and takes Up to the first parent class that getParentClassNamesArray names.
 */
public abstract class MivorioActivity extends AppCompatActivity {

    /**
     * Tells whether an activity's theme is named after a style, e.g. "material" for
     * AppTheme.Material.
     */
    public static class StyleChecker {
        /**
         * A theme of 0 means the manifest gives this activity no theme. The entry name is
         * lowercased so the match ignores case, and a failed lookup counts as no match.
         */
        public boolean hasStyle(final Activity activity, final String style) {
            try {
                final int theme = activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).getThemeResource();
                return theme != 0 && activity.getResources().getResourceEntryName(theme).toLowerCase(Locale.US).contains(style);
            } catch (final PackageManager.NameNotFoundException | Resources.NotFoundException e) {
                return false;
            }
        }
    }

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    protected abstract boolean getHandleCustomWindowColor();

    public abstract String[] getParentClassNamesArray();

    protected abstract boolean isDetailActivity();

    protected abstract boolean isParentReachable();

    protected abstract boolean isToolbarEnabled();

    protected abstract void setContentView();

    /**
     * Detail screens get this style unless they override the method.
     */
    protected int getDetailOverridesResId() {
        return R.style.DetailOverrides_UnpinnedNoImage;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        if (isDetailActivity()) {
            // Applied with force before super.onCreate and before any layout is inflated, so these
            // attributes replace the theme's own values.
            getTheme().applyStyle(getDetailOverridesResId(), true);
        }
        super.onCreate(savedInstanceState);
        // The subclass must set its layout here, because the toolbar lookup below needs
        // R.id.toolbar.
        setContentView();
        if (isToolbarEnabled()) {
            // A layout without R.id.toolbar skips the toolbar setup.
            final Toolbar toolbar = findViewById(R.id.toolbar);
            if (toolbar != null) {
                setSupportActionBar(toolbar);
                final ActionBar actionBar = getSupportActionBar();
                if (actionBar != null) {
                    actionBar.setDisplayHomeAsUpEnabled(isParentReachable());
                }
            }
        }
    }

    /**
     * Falls back to the activity title when there is no support action bar, for example when the
     * toolbar is disabled.
     */
    protected final void setToolbarTitle(final int titleResId) {
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(titleResId);
        } else {
            setTitle(titleResId);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home && isParentReachable()) {
            // Names must be fully qualified for Class.forName. An empty array, or names that all
            // fail to load, fall through to the default handling.
            for (final String className : getParentClassNamesArray()) {
                try {
                    final Intent intent = new Intent(this, Class.forName(className));
                    // CLEAR_TOP reuses an instance of the parent already in the task and removes
                    // the screens above it; finish() then drops this one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                    return true;
                } catch (final ClassNotFoundException e) {
                    // Try the next parent.
                }
            }
        }
        return super.onOptionsItemSelected(item);
    }
}
