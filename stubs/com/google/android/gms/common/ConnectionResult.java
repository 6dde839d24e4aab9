package com.google.android.gms.common;

/**
 * Stand-in for Google Play Services' ConnectionResult (play-services-basement, not on Maven
 * Central): the outcome handed to GoogleApiClient.OnConnectionFailedListener. The stand-in client
 * never fails to connect.
 */
public class ConnectionResult {
}
