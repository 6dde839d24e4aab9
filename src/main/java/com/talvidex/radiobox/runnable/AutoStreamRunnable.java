/*
 * Queries the auto streams that match a text filter on the calling thread and wraps them in a list
 * adapter. It then posts a UI task that binds the adapter to the country list view and gives focus
 * to the header search box.
 */
package com.talvidex.radiobox.runnable;

import android.widget.EditText;
import android.widget.ListView;

import com.talvidex.radiobox.MainActivity;
import com.talvidex.radiobox.R;
import com.talvidex.radiobox.business.AutoStreamBO;
import com.talvidex.radiobox.dto.AutoStream;
import com.talvidex.radiobox.listview.AutostreamListAdapter;
import com.talvidex.radiobox.ui.Screen;

public class AutoStreamRunnable implements Runnable {
	private MainActivity main;
	private String filter;
	private AutostreamListAdapter autostreamListAdapter;


	public AutoStreamRunnable(MainActivity main, String filter){
		this.main = main;
		this.filter = filter;
	}
	
	@Override
	public void run() {
		
		AutoStreamBO autoStreamBO = new AutoStreamBO(main);
		AutoStream[] data = autoStreamBO.getAutoStream(filter);
		autostreamListAdapter = new AutostreamListAdapter(main, R.layout.auto_stream_listview, data, true);
		
		Runnable r = new Runnable() {
            public void run() {
            	// The user may have left the auto list screen while the query ran; in that case
            	// the result is dropped instead of being attached to another screen's views.
            	if (main.getCurrentScreen() == Screen.AUTOLIST) {
	            	ListView lv = (ListView) main.app.findViewById(R.id.countryListView);
	            	lv.setAdapter(autostreamListAdapter);
	            	
	    	    	EditText headerSearchTextView = (EditText) main.app.findViewById(R.id.listviewHeaderSearchEdit);
	    	    	headerSearchTextView.requestFocus();
            	}
            }
		};
		main.runOnUiThread(r);
	}
}
