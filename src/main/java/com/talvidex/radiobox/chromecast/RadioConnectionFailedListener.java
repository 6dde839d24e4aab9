/*
 * On a failed API client connection, logs the failure and clears the activity's selected cast
 * device by passing null to setSelectedDevice.
 */
package com.talvidex.radiobox.chromecast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.talvidex.radiobox.MainActivity;
import com.talvidex.radiobox.engine.RadioBoxLog;

public class RadioConnectionFailedListener implements GoogleApiClient.OnConnectionFailedListener {
	
	private MainActivity main;
	
	public RadioConnectionFailedListener(MainActivity main) {
		this.main = main;
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
        RadioBoxLog.getInstance().log("ConnectionFailedListener.onConnectionFailed");
        main.setSelectedDevice(null);
	}
	
}
