package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play Services' Result (play-services-base, not on Maven Central): what a
 * PendingResult delivers; every result carries a Status.
 */
public interface Result {

    Status getStatus();
}
