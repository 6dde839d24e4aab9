/*
 * Keeps MainActivity's lists of discovered cast routes in step with MediaRouter events and tracks
 * the selected device. mRouteInfos and mRouteNames are parallel lists: adding a route appends to
 * both, and removing a route deletes the same index from both, so their indices must stay aligned.
 * After each change, updateImageStatus sets the cast icon to 0.3 alpha when no routes exist and to
 * 0.7 otherwise. Selecting a route stores the CastDevice read from its extras, and unselecting
 * clears it.
 */
package com.talvidex.radiobox.chromecast;

import android.support.v7.media.MediaRouter;
import android.widget.ImageView;

import com.google.android.gms.cast.CastDevice;
import com.talvidex.radiobox.MainActivity;
import com.talvidex.radiobox.R;
import com.talvidex.radiobox.engine.RadioBoxLog;

public class RadioMediaRouterCallback extends MediaRouter.Callback {
	
	private MainActivity main;
	
	public RadioMediaRouterCallback(MainActivity main) {
		this.main = main;
	}

	@Override
    public void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo info) {
		RadioBoxLog.getInstance().log("onRouteAdded: info=" + info);
		// Locks on this callback object, so adds and removes made through it do not interleave and
		// break the pairing of the two lists.
		synchronized (this) {
			main.mRouteInfos.add(info);
            // Example: a route named "Kitchen" described as "Speaker" is listed as "Kitchen
            // (Speaker)".
            main.mRouteNames.add(info.getName() + " (" + info.getDescription() + ")");
			updateImageStatus();
		}
    }

    @Override
    public void onRouteRemoved(MediaRouter router, MediaRouter.RouteInfo info) {
    	RadioBoxLog.getInstance().log("onRouteRemoved: info=" + info);
		synchronized (this) {
			// Linear scan for the first equal route; returning right after it means one entry is
			// removed even if duplicates exist.
			for (int i = 0; i < main.mRouteInfos.size(); i++) {
				MediaRouter.RouteInfo routeInfo = main.mRouteInfos.get(i);
				try {
					if (routeInfo.equals(info)) {
						main.mRouteInfos.remove(i);
						main.mRouteNames.remove(i);
						updateImageStatus();
						return;						
					}
				} catch (Exception ers) {
					RadioBoxLog.getInstance().error(ers.getLocalizedMessage());
				}
			}
		}
    }

    /**
     * Posts the alpha change to the UI thread, since route events can arrive off it; a missing
     * view or other error is logged.
     */
    public void updateImageStatus() {
    	Runnable r = new Runnable() {

			@Override
			public void run() {
				try {
					ImageView chromeCastImage = (ImageView) main.findViewById(R.id.horzScrollAppChromecastImage);
					if (main.mRouteNames.size() > 0) {
						chromeCastImage.setAlpha(0.7f);
					} else {
						chromeCastImage.setAlpha(0.3f);
					}
				} catch (Exception ers) {
					RadioBoxLog.getInstance().log(ers.getLocalizedMessage());
				}
			}
    		
    	};
    	main.runOnUiThread(r);
    }
    
    @Override
    public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo info) {
    	RadioBoxLog.getInstance().log("onRouteSelected: info=" + info);
        main.mSelectedDevice = CastDevice.getFromBundle(info.getExtras());
    }

    @Override
    public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo info) {
    	RadioBoxLog.getInstance().log("onRouteUnselected: info=" + info);
    	main.mSelectedDevice = null;
    }
}
