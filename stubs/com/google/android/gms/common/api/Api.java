package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play Services' Api (play-services-base, not on Maven Central): names an API
 * (such as Cast.API) that a GoogleApiClient is built with, together with its options of type O.
 */
public final class Api<O> {

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "Api{" + name + "}";
    }
}
