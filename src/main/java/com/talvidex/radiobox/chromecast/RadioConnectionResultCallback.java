/*
 * Handles the result of launching the receiver application. On success it marks the Chromecast
 * route as selected and registers the remote media player for messages on its namespace, so that
 * the load, pause, play and stop commands from ChromecastPlayer can get their replies. On failure
 * it clears the flag and logs the status code.
 */
package com.talvidex.radiobox.chromecast;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.Cast;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.talvidex.radiobox.MainActivity;
import com.talvidex.radiobox.engine.RadioBoxLog;

import java.io.IOException;

public class RadioConnectionResultCallback implements ResultCallback<Cast.ApplicationConnectionResult> {

	private MainActivity main;
	
	public RadioConnectionResultCallback(MainActivity main) {
		this.main = main;
	}

	@Override
	public void onResult(Cast.ApplicationConnectionResult result) {
        Status status = result.getStatus();
        // The metadata is dereferenced only in the success branch.
        ApplicationMetadata appMetaData = result.getApplicationMetadata();
        if (status.isSuccess()) {
            RadioBoxLog.getInstance().log("ConnectionResultCallback: " + appMetaData.getName());
            // Set before registering, so the flag stays true even if registration throws
            // IOException.
            main.isChromecastRouteSelected = true;
            try {
                Cast.CastApi.setMessageReceivedCallbacks(main.mApiClient, main.mRemoteMediaPlayer.getNamespace(), main.mRemoteMediaPlayer);
            } catch (IOException e) {
                RadioBoxLog.getInstance().log("Exception while launching application");
            }
        } else {
        	// Cleared so a failed launch never leaves the route marked selected from an earlier
        	// success.
        	main.isChromecastRouteSelected = false;
            RadioBoxLog.getInstance().log("ConnectionResultCallback. Unable to launch the game. statusCode: " + status.getStatusCode());
        }
	}

}
