package com.talvidex.radiobox.listview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.talvidex.radiobox.MainActivity;
import com.talvidex.radiobox.R;

/**
 * Single "loading" row (spinner and text) shown in a list while its runnable fetches the real
 * data; the runnable then replaces this adapter. The row is disabled, so tapping it does nothing.
 */
public class LoadingListAdapter extends ArrayAdapter<String> {

	int layoutResourceId;
	MainActivity context;
	String data[] = null;

	public LoadingListAdapter(MainActivity context, int layoutResourceId, String[] data) {
		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.data = data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		Holder holder = null;

		if (row == null) {
			LayoutInflater inflater = context.getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);

			holder = new Holder();
			holder.text = (TextView) row.findViewById(R.id.loadingListAdapterText);

			row.setTag(holder);
		} else {
			holder = (Holder) row.getTag();
		}

		holder.text.setText(data[position]);

		return row;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	/**
	 * Factory with the row layout loading_list_adapter and the text loading_list_adapter_text.
	 */
	public static LoadingListAdapter getInstance(MainActivity context) {
		String[] data = { context.getResources().getString(R.string.loading_list_adapter_text) };
		return new LoadingListAdapter(context, R.layout.loading_list_adapter, data);
	}

	/**
	 * Child views of the row, cached in the row's tag.
	 */
	static class Holder {
		TextView text;
	}
}
