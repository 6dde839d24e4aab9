/*
 * Expands the activity's stream servers into a flat list of playable URLs and shows them in the
 * play screen's server ListView. URLs ending in pls, asx or m3u are treated as playlists and
 * replaced by the URLs PlaylistParser reads from them. Other URLs are kept as they are. Selecting
 * a row sends that URL to the playback service and marks it as selected in the adapter.
 */
package com.talvidex.radiobox.runnable;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.talvidex.radiobox.MainActivity;
import com.talvidex.radiobox.R;
import com.talvidex.radiobox.dto.StreamServer;
import com.talvidex.radiobox.engine.RadioBoxLog;
import com.talvidex.radiobox.listview.StringListAdapter;
import com.talvidex.radiobox.parser.PlaylistParser;

import java.util.ArrayList;
import java.util.List;

public class PlayStreamServerExplodeRunnable implements Runnable {
	private MainActivity mainActivity;
	private StringListAdapter stringListAdapter;
	private List<String> listString;

	public PlayStreamServerExplodeRunnable(MainActivity mainActivity) {
		this.mainActivity = mainActivity;
	}

	/**
	 * onClick handler for changing the selected stream url
	 * 
	 * @param adapterView
	 * @param option position of the selected url
	 */
	private void onSelectedStreamUrl(AdapterView<?> adapterView, int option) {
		// The URL is read from the play view's ListView at the clicked position.
		ListView listView = (ListView) mainActivity.playView.findViewById(R.id.playStreamServerListView);
		if (listView != null) {
			String sUrl = (String) listView.getItemAtPosition(option);
			// After the URL goes to the service, the adapter is told which URL is selected and
			// redraws, so the chosen row shows as selected.
			mainActivity.sendStreamUrlToService(sUrl);
			((StringListAdapter) listView.getAdapter()).setSelectedItem(sUrl);
			((StringListAdapter) listView.getAdapter()).notifyDataSetChanged();
		}
	}

	@Override
	public void run() {
		List<StreamServer> listServer = this.mainActivity.listStreamServer;
		this.listString = new ArrayList<String>();
		if (listServer != null) {
			for (StreamServer ss : listServer) {
				// The suffix test runs on the lower-cased URL, so "list.PLS" also counts as a
				// playlist.
				if (ss.getStreamUrl().toLowerCase().endsWith("pls") || ss.getStreamUrl().toLowerCase().endsWith("asx") || ss.getStreamUrl().toLowerCase().endsWith("m3u")) {
					// Adiciona para a lista de Streams os arquivos PLAYLIST
					// url
					try {
						PlaylistParser parser = PlaylistParser.getInstance(mainActivity, ss.getStreamUrl());
						// A null parser or a parse exception adds nothing for that server; the
						// exception is logged.
						if (parser != null) {
							List<String> list = parser.getUrls();
							for (String l : list) {
								this.listString.add(l);
							}
						}
					} catch (Exception e) {
						RadioBoxLog.getInstance().error(e.getMessage());
					}
				} else {
					this.listString.add(ss.getStreamUrl());
				}

				// The adapter takes an array, so the URLs collected so far are copied into one of
				// exactly that size.
				String[] ar = new String[this.listString.size()];
				for (int i = 0; i < this.listString.size(); i++) {
					ar[i] = this.listString.get(i);
				}

				this.stringListAdapter = new StringListAdapter(this.mainActivity, R.layout.string_listview_adapter, ar);

				Runnable r = new Runnable() {
					public void run() {

						// The play view or its list may be gone by the time this runs; then
						// nothing is bound.
						if (mainActivity.playView != null) {
							ListView listView = (ListView) mainActivity.playView.findViewById(R.id.playStreamServerListView);
							if (listView != null) {
								try {
									listView.setOnTouchListener(mainActivity.gestureListener);
								} catch (Exception e) {
								}
								listView.setAdapter(stringListAdapter);
								listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
										onSelectedStreamUrl(parent, position);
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
