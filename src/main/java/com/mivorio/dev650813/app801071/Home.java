/*
 * Sets up the top screen. The base class inflates home_main and installs the toolbar, and this
 * class then sets the title and routes three buttons. Gallery and YouTube open with a fade through
 * ActivityLauncher, and the store button is handed to Market247926. It reports no parents and no
 * Up, so the toolbar shows no back arrow and Up goes to the default handling.
 */
package com.mivorio.dev650813.app801071;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * The launcher and the parent of every other screen: opens the gallery, the YouTube list and the
 * store link.
 */
public class Home extends MivorioActivity implements View.OnClickListener {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs after super.onCreate, which has already made the toolbar the action bar, so
        // the title lands on the toolbar.
        setToolbarTitle(R.string.app_name);
        findViewById(R.id.home_gallery).setOnClickListener(this);
        findViewById(R.id.home_youtube).setOnClickListener(this);
        findViewById(R.id.home_store).setOnClickListener(this);
    }

    @Override
    public void onClick(final View v) {
        // Ids other than the three buttons fall through and do nothing.
        switch (v.getId()) {
            case R.id.home_gallery:
                ActivityLauncher.launch(this, new Intent(this, Gallery152819.class));
                break;
            case R.id.home_youtube:
                ActivityLauncher.launch(this, new Intent(this, Youtube170992.class));
                break;
            case R.id.home_store:
                new Market247926().runIntent(this);
                break;
            default:
                break;
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.app_name);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Home";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return new String[0];
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.home_main);
    }
}
