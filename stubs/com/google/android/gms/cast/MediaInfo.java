package com.google.android.gms.cast;

/**
 * Stand-in for Google Cast's MediaInfo (play-services-cast, not on Maven Central): what is sent to
 * the receiver to play - the content id (the stream's address) and metadata; the stand-in device
 * needs no content or stream type.
 */
public final class MediaInfo {

    public static final int STREAM_TYPE_LIVE = 2;

    public static class Builder {

        private final MediaInfo info;

        public Builder(String contentId) {
            if (contentId == null) {
                throw new IllegalArgumentException("contentId cannot be null");
            }
            info = new MediaInfo(contentId);
        }

        public Builder setContentType(String contentType) {
            return this;
        }

        public Builder setStreamType(int streamType) {
            return this;
        }

        public Builder setMetadata(MediaMetadata metadata) {
            info.metadata = metadata;
            return this;
        }

        public MediaInfo build() {
            return info;
        }
    }

    private final String contentId;
    private MediaMetadata metadata;

    private MediaInfo(String contentId) {
        this.contentId = contentId;
    }

    public String getContentId() {
        return contentId;
    }

    public MediaMetadata getMetadata() {
        return metadata;
    }
}
