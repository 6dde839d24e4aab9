package com.google.android.gms.cast;

/**
 * Stand-in for Google Cast's ApplicationMetadata (play-services-cast, not on Maven Central): the
 * id and name of the receiver application running on the cast device.
 */
public class ApplicationMetadata {

    private final String applicationId;
    private final String name;

    ApplicationMetadata(String applicationId, String name) {
        this.applicationId = applicationId;
        this.name = name;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getName() {
        return name;
    }
}
