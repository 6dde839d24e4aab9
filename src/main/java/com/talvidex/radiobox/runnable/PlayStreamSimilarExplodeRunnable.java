/*
 * Looks up to three streams similar to the activity's current streamId off the UI thread, then
 * shows them in the similar-stream list on the UI thread. The adapter is built in the background
 * and kept in a field so the posted runnable can read it. If there is no current stream or no
 * similar stream is found, nothing is posted and the list keeps what it had.
 */
package com.talvidex.radiobox.runnable;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.talvidex.radiobox.MainActivity;
import com.talvidex.radiobox.R;
import com.talvidex.radiobox.ui.Screen;
import com.talvidex.radiobox.business.StreamSimilarBO;
import com.talvidex.radiobox.dto.Stream;
import com.talvidex.radiobox.listview.StreamListAdapter;

public class PlayStreamSimilarExplodeRunnable implements Runnable {
	
	private MainActivity mainActivity;
	private StreamListAdapter streamListAdapter;
	
	public PlayStreamSimilarExplodeRunnable(MainActivity app) {
		this.mainActivity = app;
	}
		
	@Override
	public void run() {
		
		Integer streamId = this.mainActivity.streamId;
		
		if (streamId != null) {
			
			StreamSimilarBO streamSimilarBO = new StreamSimilarBO(this.mainActivity);
		
			Stream[] streams = streamSimilarBO.getSimilarStream(streamId, 3);
			
			if (streams.length > 0) {
				this.streamListAdapter = new StreamListAdapter(
						this.mainActivity, 
						R.layout.stream_listview,
						streams,						
						false);
			
				Runnable r = new Runnable() {
					
					@Override
					public void run() {
						
						if (mainActivity.playView != null) {
							
							// The screen is checked again inside the posted step because the user
							// may have left it while the lookup ran; on any other screen the
							// result is dropped.
							ListView listview = mainActivity.getCurrentScreen() == Screen.SIMILARSTREAM
									? (ListView) mainActivity.app.findViewById(R.id.allStreamViewList) : null;
							
							if (listview != null) {
								// The activity's listview now points at the list that holds these
								// streams, so later code that reads main.listview sees this list.
								mainActivity.listview = listview;
								listview.setAdapter(streamListAdapter);
								
								listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {
								
										mainActivity.onSelectedStream(parent, position);
									}
								});
							}
							
						}
						
					}
				};
				
				this.mainActivity.runOnUiThread(r);
			}
			
		}
		
	}

}
