/*
 * Decides on a worker thread whether the device can play FM radio, then moves the UI on. It first
 * checks for a wired headset, then probes the radio hardware through GalaxyRadio on devices whose
 * build strings mention samsung, or through FMinterface otherwise. Each UI change is posted with
 * runOnUiThread and only applies while the main activity still shows the FM screen.
 */
package com.talvidex.radiobox.runnable;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Looper;
import android.widget.Toast;

import ca.gc.crc.libfmrds.FMinterface;
import ca.gc.crc.libfmrds.GalaxyRadio;

import com.talvidex.radiobox.FMActivity;
import com.talvidex.radiobox.MainActivity;
import com.talvidex.radiobox.R;
import com.talvidex.radiobox.engine.RadioBoxLog;
import com.talvidex.radiobox.ui.Screen;

public class FMRadioHardwareConnectRunnable implements Runnable {
	
	private MainActivity main;
	
	public FMRadioHardwareConnectRunnable( MainActivity main ) {
		this.main = main;
	}

	@Override
	public void run() {
		
		// check if headset is connected
	    AudioManager am = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
	    // Without a headset the user gets three seconds, then is sent back to the local radio
	    // screen with an error; the hardware probe below still runs afterwards.
	    if(!am.isWiredHeadsetOn()) {
	    	try {
	    		// wait three seconds for user to hook headset
	        	Thread.sleep( 3000 ); 
	        }	catch (Exception ers) { }
	        
	        Runnable r = new Runnable() {
	    		public void run() {
	    			// back to local radio screen with headphone error
	    			if( main.getCurrentScreen() == Screen.FM ) {
		    			main.createLocalRadioScreen( 0 );
		    			Toast.makeText( main, main.getResources().getString( R.string.fm_headphone_error ) , Toast.LENGTH_LONG).show();
	    			}
	    		}
	    	};
	    	main.runOnUiThread(r);	
	    }
		
		boolean isHardwareCompatible = false;

		// Several Build fields are joined so that a brand name in any of them is found by the
		// single lowercase contains test below.
		String device =
			Build.BOARD + " " +
			Build.BRAND + " " +
			Build.DEVICE + " " +
			Build.DISPLAY + " " +
			Build.MODEL + " " +
			Build.PRODUCT + " " +
			Build.TYPE;

		if( device.toLowerCase().contains("samsung") ) {
			// samsung devices use GalaxyRadio
			isHardwareCompatible = true;
			try {
		        // Looper.prepare runs on this worker thread before GalaxyRadio is built; a second
		        // call on the same thread throws, which the catch turns into an incompatible
		        // result.
		        Looper.prepare();
		        new GalaxyRadio( main.getApplicationContext(), null, null );
			} catch( Exception ers ) {
				isHardwareCompatible = false;
				RadioBoxLog.getInstance().error( ers.getMessage() );
			}
			
		} else {

			FMinterface CRC_FMRDS_Library = new FMinterface();
			try {
				if (CRC_FMRDS_Library.radioIsSupported()) {
					isHardwareCompatible = true;
				}
			} catch (Exception ers) {
				RadioBoxLog.getInstance().log(ers.getMessage());
			} catch (UnsatisfiedLinkError ulr) {
				RadioBoxLog.getInstance().log(ulr.getMessage());
			} catch (Error ulrz) {
				RadioBoxLog.getInstance().log(ulrz.getMessage());
			}

		}

		if( isHardwareCompatible ) {
			
        	Runnable r = new Runnable() {
	    		public void run() {
	    			// open the fm player
	    			if( main.getCurrentScreen() == Screen.FM ) {
		    			main.renderHomeLayout();
		    			Intent intent = new Intent( main, FMActivity.class);
		    			main.startActivity(intent);
	    			}
	    		}
	    	};
	    	main.runOnUiThread(r);	
		} else {
			
			// Unsupported hardware keeps the FM screen up for seven seconds before falling back to
			// the local radio screen.
			try {
			// wait seven seconds before returning
        	Thread.sleep( 7000 ); 
	        } catch (Exception ers) {}
	        
	        Runnable r = new Runnable() {
	    		public void run() {
	    			// back to local radio screen if fm hardware is not supported
	    			if( main.getCurrentScreen() == Screen.FM ) {
		    			main.createLocalRadioScreen( 0 );
		    			Toast.makeText( main, main.getResources().getString( R.string.FMRadioHardwareError ) , 3000).show();
	    			}
	    		}
	    	};
	    	main.runOnUiThread(r);	
		}
	}
	
}
