/*
 * Loads the stream records matching a filter from StreamRecordBO and wraps them in a
 * StreamRecordListAdapter. On the UI thread it installs the adapter on the list view with id
 * countryListView, provided the record list screen is still current, and then focuses the header
 * search field.
 */
package com.talvidex.radiobox.runnable;

import android.widget.EditText;
import android.widget.ListView;

import com.talvidex.radiobox.MainActivity;
import com.talvidex.radiobox.R;
import com.talvidex.radiobox.business.StreamRecordBO;
import com.talvidex.radiobox.dto.StreamRecord;
import com.talvidex.radiobox.listview.StreamRecordListAdapter;
import com.talvidex.radiobox.ui.Screen;

public class StreamRecordRunnable implements Runnable {
	
	private MainActivity main;
	private StreamRecordListAdapter streamRecordListAdapter;
	private String filter;
	
	public StreamRecordRunnable(MainActivity main, String filter) {
		
		this.main = main;
		this.filter = filter;
	}
	
	@Override
	public void run() {
		
		StreamRecordBO recordBO = new StreamRecordBO(this.main);
		StreamRecord[] data = recordBO.getStreamRecords(this.filter);
		
		streamRecordListAdapter = new StreamRecordListAdapter(main, R.layout.stream_record_listview, data);
		
		Runnable r = new Runnable() {
			
			@Override
			public void run() {

				// Only update the list while the records screen is shown
				if (main.getCurrentScreen() != Screen.RECORD_LIST)
				        return; //Stop it
				
				// The records use the same list view id as the country screen, so the adapter set
				// here replaces whatever that view held.
				ListView lv = (ListView)main.app.findViewById(R.id.countryListView);
				
				lv.setAdapter(streamRecordListAdapter);

				EditText headerSearchTextView = (EditText)main.app.findViewById(R.id.listviewHeaderSearchEdit);
				headerSearchTextView.requestFocus();
				
			}
		};
		
		// The record query runs on the calling thread; only the screen check, the adapter swap and
		// the focus change run on the UI thread.
		main.runOnUiThread(r);
	}	
}
