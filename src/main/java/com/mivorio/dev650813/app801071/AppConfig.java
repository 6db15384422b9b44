/*
 * Reads the configuration id from an integer resource, so resource qualifiers can change it
 * without touching code.
 */
package com.mivorio.dev650813.app801071;

import android.content.Context;

public final class AppConfig {
    private AppConfig() {
    }

    /**
     * The id of the configuration this build runs with, from the config_id setting.
     */
    public static int getResolvedId(final Context context) {
        return context.getResources().getInteger(R.integer.config_id);
    }
}
