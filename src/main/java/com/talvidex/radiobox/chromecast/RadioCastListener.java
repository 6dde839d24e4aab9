/*
 * Reacts to the Cast receiver application disconnecting by logging the status code and detaching
 * the media player's message callbacks for its namespace from the API client held on MainActivity.
 */
package com.talvidex.radiobox.chromecast;

import com.google.android.gms.cast.Cast;
import com.talvidex.radiobox.MainActivity;
import com.talvidex.radiobox.engine.RadioBoxLog;

import java.io.IOException;

public class RadioCastListener extends Cast.Listener {
	
	private MainActivity main;
	
	public RadioCastListener(MainActivity main) {
		this.main = main;
	}

	@Override
	public void onApplicationDisconnected(int statusCode) {
        RadioBoxLog.getInstance().log("Cast.Listener.onApplicationDisconnected: " + statusCode);
		try {
            // Undoes the registration made in RadioConnectionResultCallback after a successful
            // launch.
            Cast.CastApi.removeMessageReceivedCallbacks(main.mApiClient, main.mRemoteMediaPlayer.getNamespace());
        } catch (IOException e) {
            RadioBoxLog.getInstance().log("Exception while launching application");
        }
	}	
}
