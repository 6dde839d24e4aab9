/*
 * Loads the hot streams on a worker thread through StreamScoreBO, then fills the what's-hot list
 * on the UI thread, but only if that screen is still showing. A non-empty result gets a stream
 * adapter, click forwarding and the main activity as scroll listener; an empty one shows a single
 * no-result row.
 */
package com.talvidex.radiobox.runnable;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.talvidex.radiobox.MainActivity;
import com.talvidex.radiobox.R;
import com.talvidex.radiobox.business.StreamScoreBO;
import com.talvidex.radiobox.dto.Stream;
import com.talvidex.radiobox.listview.StreamListAdapterV2;
import com.talvidex.radiobox.ui.Screen;

public class HotStreamRunnable implements Runnable {
	private MainActivity main;
	private Stream[] streams;

	public HotStreamRunnable( MainActivity main ) {
		this.main = main;
	}
	
	@Override
	public void run() {
		// worker
		StreamScoreBO whBO = new StreamScoreBO(main);
		streams = whBO.getHotsStream();

		// assign to view
		final Runnable r = new Runnable() {
			public void run() {
				if( main.getCurrentScreen() == Screen.WHATSHOT ) {
					ListView listview = (ListView) main.app.findViewById(R.id.allStreamViewList);
					if (streams.length > 0) {
						listview.setAdapter(new StreamListAdapterV2( main, R.layout.stream_listview_v2, streams) );
						listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								// Clicks pass the parent view and position back to the main
								// activity to handle.
								main.onSelectedStream(parent, position);
							}
						});
						listview.setOnScrollListener ( main );
						// Clears the activity's loading flag once a real list is in place; the
						// empty branch leaves it as it was.
						main.isLoadingMore = false;
					} else {
						String[] arString = { main.getResources().getString(R.string.nenhum_resultado_localizado) };
						ArrayAdapter<String> adapter = new ArrayAdapter<String> (main, android.R.layout.simple_list_item_1, arString);
						listview.setAdapter(adapter);
					}
				}
			}
		};

		main.runOnUiThread(r);
	}

}
