/*
 * Rebuilds the play screen when the device turns between landscape and portrait. The activity
 * passes configuration changes to a single shared controller, created lazily by getInstance. That
 * controller reloads the current stream through StreamBO and asks the activity's play view
 * controller to build a new view. It reads playView, streamId, mIsBound and playViewController
 * directly from the activity.
 */
package com.talvidex.radiobox.ui.rotate;

import android.content.res.Configuration;

import com.talvidex.radiobox.MainActivity;
import com.talvidex.radiobox.business.StreamBO;
import com.talvidex.radiobox.dto.Stream;
import com.talvidex.radiobox.ui.Screen;

public class RotateController {
	
	private MainActivity main;
	public static RotateController rotateController;
	public RotateController(MainActivity main) {
		this.main = main;
	}
	
	/**
	 * The first call creates the shared instance; later calls return it and ignore their argument.
	 */
	public static RotateController getInstance(MainActivity main) {
		if (rotateController == null) {
			rotateController = new RotateController(main);
		}
		return rotateController;
	}
	
	public void onConfigurationChanged(Configuration newConfig) {
		
    	// Other orientation values leave the current view untouched.
    	if(newConfig.orientation==Configuration.ORIENTATION_LANDSCAPE
    	  || newConfig.orientation==Configuration.ORIENTATION_PORTRAIT){
        	// rebuild the play screen's view for the new orientation
        	if (this.main.getCurrentScreen()==Screen.PLAY){
            	// The old view reference is dropped before a new one is built for the same stream
            	// and binding state.
            	this.main.playView = null;
            	
            	StreamBO sBO = new StreamBO(this.main);
            	Stream s = sBO.getStreamById(this.main.streamId);
            	
            	this.main.playViewController.createPlayView(s, this.main.mIsBound);
        	}
    	}
	}
}
