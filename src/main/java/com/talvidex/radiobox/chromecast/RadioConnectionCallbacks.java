/*
 * After the Google API client connects, launches the default media receiver application on the
 * Cast device and passes the outcome to RadioConnectionResultCallback. A suspended connection is
 * only logged.
 */
package com.talvidex.radiobox.chromecast;

import android.os.Bundle;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.common.api.GoogleApiClient;
import com.talvidex.radiobox.MainActivity;
import com.talvidex.radiobox.engine.RadioBoxLog;

public class RadioConnectionCallbacks implements
		GoogleApiClient.ConnectionCallbacks {
	
	private MainActivity main;
	
	public RadioConnectionCallbacks(MainActivity main) {
		this.main = main;
	}

	@Override
	public void onConnectionSuspended(int cause) {
        RadioBoxLog.getInstance().log("ConnectionCallbacks.onConnectionSuspended");
	}

	@Override
	public void onConnected(Bundle connectionHint) {
        RadioBoxLog.getInstance().log("ConnectionCallbacks.onConnected");
        // The launch result decides isChromecastRouteSelected and whether the media player gets
        // registered for receiver messages.
        Cast.CastApi.launchApplication(main.mApiClient, CastMediaControlIntent.DEFAULT_MEDIA_RECEIVER_APPLICATION_ID)
                .setResultCallback(new RadioConnectionResultCallback(main));
	}
	
}
