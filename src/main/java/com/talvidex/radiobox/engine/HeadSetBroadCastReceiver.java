/*
 * Forwards headset plug events to the main activity. For the headset-plug broadcast it reads the
 * state extra, treating 1 as plugged in and anything else, including a missing extra, as
 * unplugged; the microphone extra is only logged.
 */
package com.talvidex.radiobox.engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talvidex.radiobox.MainActivity;

public class HeadSetBroadCastReceiver extends BroadcastReceiver {
	
	private MainActivity main;
	
	public HeadSetBroadCastReceiver(MainActivity main) {
		this.main = main;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		if (intent.getAction().compareTo("android.intent.action.HEADSET_PLUG") == 0) {
			int headSetState = intent.getIntExtra("state", 0);
			int hasMicrophone = intent.getIntExtra("microphone", 0);
			RadioBoxLog.getInstance().log("$$$$" + headSetState + "-" + hasMicrophone);
			if (headSetState == 1) {
				main.setHeadPhoneState(true);
			} else {
				main.setHeadPhoneState(false);
			}
		}
	}

}
