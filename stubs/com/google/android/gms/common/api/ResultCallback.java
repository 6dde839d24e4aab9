package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play Services' ResultCallback (play-services-base, not on Maven Central):
 * receives the result of a PendingResult on the main thread.
 */
public interface ResultCallback<R extends Result> {

    void onResult(R result);
}
