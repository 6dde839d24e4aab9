package com.talvidex.radiobox.listview;

import android.widget.ArrayAdapter;

import com.talvidex.radiobox.MainActivity;
import com.talvidex.radiobox.R;

/**
 * Single "loading" row (spinner and text) shown in a list while its runnable fetches the real
 * data; the runnable then replaces this adapter.
 */
public class LoadingListAdapter extends ArrayAdapter<String> {

	private LoadingListAdapter(MainActivity context) {
		super(context, R.layout.loading_list_adapter, R.id.loadingListAdapterText,
				new String[] { context.getResources().getString(R.string.loading_list_adapter_text) });
	}

	public static LoadingListAdapter getInstance(MainActivity context) {
		return new LoadingListAdapter(context);
	}
}
