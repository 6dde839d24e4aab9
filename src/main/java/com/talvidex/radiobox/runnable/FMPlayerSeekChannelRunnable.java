/*
 * Refreshes the FM channel list: run converts the activity's channels to an array on the calling
 * thread, decides whether a new adapter is needed, and posts the view update to the UI thread
 * through the shared fields.
 */
package com.talvidex.radiobox.runnable;

import android.widget.ListView;

import com.talvidex.radiobox.FMActivity;
import com.talvidex.radiobox.R;
import com.talvidex.radiobox.listview.FMChannelListAdapter;
import com.talvidex.radiobox.sql.QueryUtils;

import java.util.ArrayList;

public class FMPlayerSeekChannelRunnable implements Runnable {
	FMActivity fmActivity;
	ListView listView;
	long fmChannel;
	boolean changeAdapter;
	FMChannelListAdapter adapter;
	Long[] adapterData;

	public FMPlayerSeekChannelRunnable(FMActivity fmActivity, ListView lv, long fmChannel) {
		this.fmActivity = fmActivity;
		this.listView = lv;
		this.fmChannel = fmChannel;
	}

	@Override
	public void run() {
		ArrayList<Long> channels = fmActivity.getChannels();

		try {
			adapterData = QueryUtils.convertLongListToVector(channels);
			if (listView.getAdapter() instanceof FMChannelListAdapter) {
				changeAdapter = false;
			} else {
				changeAdapter = true;
				adapter = new FMChannelListAdapter(fmActivity, R.layout.fm_channels_listview, adapterData);
			}
		} catch (Exception ers) {
			ers.printStackTrace();
			// A failed conversion leaves the list as it is, since nothing is posted to the UI
			// thread.
			return;
		}

		final Runnable r = new Runnable() {
			public void run() {
				ListView lv = (ListView) fmActivity.findViewById(R.id.fmPlayerListAvailableChannels);
				if (changeAdapter) {
					lv.setAdapter(adapter);
				} else {
					// Reuse path: the current adapter gets the new array and is told to redraw.
					adapter = (FMChannelListAdapter) lv.getAdapter();
					adapter.setData(adapterData);
					adapter.notifyDataSetChanged();
				}
			}
		};

		fmActivity.runOnUiThread(r);

	}
}
