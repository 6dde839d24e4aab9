package com.google.android.gms.cast;

/**
 * Stand-in for Google Cast's ApplicationMetadata (play-services-cast, not on Maven Central): the
 * name of the receiver application running on the cast device.
 */
public class ApplicationMetadata {

    private final String name;

    ApplicationMetadata(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
