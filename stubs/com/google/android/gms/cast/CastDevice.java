package com.google.android.gms.cast;

import android.os.Bundle;

/**
 * Stand-in for Google Cast's CastDevice (play-services-cast, not on Maven Central): the cast
 * device behind a media route. The route's extras carry it (putInBundle / getFromBundle); here as
 * two strings, so the device read back is a new object equal to the one put in.
 */
public class CastDevice {

    private static final String KEY_ID = "com.google.android.gms.cast.EXTRA_CAST_DEVICE.id";
    private static final String KEY_NAME = "com.google.android.gms.cast.EXTRA_CAST_DEVICE.name";

    private final String deviceId;
    private final String friendlyName;

    /** Stand-in only: the real device objects come from the cast route provider. */
    public CastDevice(String deviceId, String friendlyName) {
        this.deviceId = deviceId;
        this.friendlyName = friendlyName;
    }

    /** Returns the device in the extras, or null when there is none (or no extras). */
    public static CastDevice getFromBundle(Bundle extras) {
        if (extras == null || extras.getString(KEY_ID) == null) {
            return null;
        }
        return new CastDevice(extras.getString(KEY_ID), extras.getString(KEY_NAME));
    }

    public void putInBundle(Bundle bundle) {
        bundle.putString(KEY_ID, deviceId);
        bundle.putString(KEY_NAME, friendlyName);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CastDevice && deviceId.equals(((CastDevice) o).deviceId);
    }

    @Override
    public String toString() {
        return "\"" + friendlyName + "\" (" + deviceId + ")";
    }
}
