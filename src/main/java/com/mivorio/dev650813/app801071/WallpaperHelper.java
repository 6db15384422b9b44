/*
 * Checks for the system's set-wallpaper screen and opens it.
 */
package com.mivorio.dev650813.app801071;

import android.app.Activity;
import android.content.Intent;

/**
 * The ways to set a wallpaper besides the ATTACH_DATA chooser.
 */
public final class WallpaperHelper {
    private WallpaperHelper() {
    }

    /**
     * ACTION_ATTACH_DATA exists on every API level, so the chooser is always tried first.
     */
    public static boolean supportsAttachData() {
        return true;
    }

    public static boolean hasWallpaperPicker() {
        // Uses the application's package manager, so MivorioApplication.onCreate must have run. A
        // null result means no installed app handles the action.
        return new Intent(Intent.ACTION_SET_WALLPAPER)
                .resolveActivity(MivorioApplication.getInstance().getPackageManager()) != null;
    }

    public static void openWallpaperPicker(final Activity activity) {
        // Throws ActivityNotFoundException when no app handles the action; call hasWallpaperPicker
        // first to check.
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}
