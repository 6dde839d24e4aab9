package com.google.android.gms.cast;

/**
 * Stand-in for Google Cast's CastMediaControlIntent (play-services-cast, not on Maven Central):
 * the Default Media Receiver's application id and the media-route control category that finds
 * cast devices able to run a receiver application.
 */
public final class CastMediaControlIntent {

    public static final String DEFAULT_MEDIA_RECEIVER_APPLICATION_ID = "CC1AD845";

    /** Stand-in only: every category made by categoryForCast starts with this. */
    public static final String CATEGORY_CAST_PREFIX = "com.google.android.gms.cast.CATEGORY_CAST";

    private CastMediaControlIntent() {
    }

    public static String categoryForCast(String applicationId) {
        if (applicationId == null) {
            throw new IllegalArgumentException("applicationId cannot be null");
        }
        return CATEGORY_CAST_PREFIX + "/" + applicationId;
    }
}
