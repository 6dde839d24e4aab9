package com.google.android.gms.common.images;

import android.net.Uri;

/**
 * Stand-in for Google Play Services' WebImage (play-services-base, not on Maven Central): the
 * address of an image, here the stream's artwork sent with the cast media's metadata.
 */
public final class WebImage {

    public WebImage(Uri url) {
    }
}
