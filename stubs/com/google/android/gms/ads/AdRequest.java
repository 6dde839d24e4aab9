/*
 * Stand-in for AdRequest of Google Mobile Ads (play-services-ads, not on Maven Central): what an
 * AdView is asked to load. ui/PlayView builds it with new AdRequest.Builder(), addTestDevice(...)
 * (with DEVICE_ID_EMULATOR and device ids) and build(). Nothing is ever sent anywhere.
 */
package com.google.android.gms.ads;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class AdRequest {

    /** The id that marks emulators as test devices (the value the library documents). */
    public static final String DEVICE_ID_EMULATOR = "B3EEABB8EE11C2BE770B684D95219ECB";

    /** Ids of the devices that should get test ads, in the order added. */
    final Set<String> testDevices;

    private AdRequest(Builder builder) {
        testDevices = Collections.unmodifiableSet(new LinkedHashSet<String>(builder.testDevices));
    }

    public static class Builder {
        private final Set<String> testDevices = new LinkedHashSet<String>();

        public Builder addTestDevice(String deviceId) {
            if (deviceId != null)
                testDevices.add(deviceId);
            return this;
        }

        /** A request with the test devices added so far; the builder can go on. */
        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
