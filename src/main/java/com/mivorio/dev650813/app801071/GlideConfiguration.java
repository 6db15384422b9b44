package com.mivorio.dev650813.app801071;

import com.bumptech.glide.GlideBuilder;

/**
 * Sets PREFER_ARGB_8888 as Glide's decode format on the builder.
 */
public class GlideConfiguration implements com.bumptech.glide.d.a {

    @Override
    public void a(GlideBuilder builder) {
        builder.g = com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888;
    }
}
