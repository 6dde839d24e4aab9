/*
 * Stand-in for AdRequest of Google Mobile Ads (play-services-ads, not on Maven Central): what an
 * AdView is asked to load. ui/PlayView builds it with new AdRequest.Builder(), addTestDevice(...)
 * and build(). Nothing is ever sent anywhere.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static final String DEVICE_ID_EMULATOR = "B3EEABB8EE11C2BE770B684D95219ECB";

    public static class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
