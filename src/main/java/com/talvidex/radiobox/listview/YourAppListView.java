/*
 * Lists StreamApproval entries with name, site, URL and a status label, and keeps one highlighted
 * selection. setLv attaches an item-click listener to the ListView that stores the clicked
 * position in lastClickId and refreshes the list. getView then colors that row with one color and
 * every other reused row with another. Until setLv is called and an item is clicked,
 * getCurrentSelectedItemId returns -1.
 */
package com.talvidex.radiobox.listview;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talvidex.radiobox.R;
import com.talvidex.radiobox.dto.StreamApproval;

public class YourAppListView extends ArrayAdapter<StreamApproval> {
	int layoutResourceId;
	private ListView lv;
	Context context;
	StreamApproval data[] = null;
	/**
	 * Position of the last clicked row, or -1 when nothing has been clicked; it is a list
	 * position, not a record id.
	 */
	private int lastClickId = -1;
	private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			try
			{
	      // Storing the position and refreshing makes the visible rows re-bind, which moves the
	      // highlight to the new row.
	      lastClickId= position;
	      notifyDataSetChanged();
			}
			catch(Exception ers)
			{
				ers.printStackTrace();
			}
		}};
	public YourAppListView(Context context,int layoutResourceId, StreamApproval[] data) {
		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.data = data;
	}
		
	public ListView getLv() {
		return lv;
	}
	public void setLv(ListView lv) {
		this.lv = lv;

		// Clicks are tracked only after this call; the ListView passed in is dereferenced at once,
		// so it must not be null.
		this.lv.setOnItemClickListener(listener);
	}
	
	public int getCurrentSelectedItemId()
	{
		return this.lastClickId;
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		// Only a reused row is recolored; a freshly inflated row keeps the background from its
		// layout.
		if(convertView!=null&&position == lastClickId)
    convertView.setBackgroundColor(context.getResources().getColor(R.color.amareloMetro));
    else if(convertView!=null)
    	convertView.setBackgroundColor(context.getResources().getColor(R.color.branco));
		Holder holder = null;
		if(row == null)
		{

			LayoutInflater inflater = ((Activity)context).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);
			holder = new Holder();
			holder.txtStreamName = (TextView)row.findViewById(R.id.streamInsertMyListViewStreamName);
			holder.txtStreamSite = (TextView)row.findViewById(R.id.streamInsertMyListViewStreamSite);
			holder.txtStreamUrl = (TextView)row.findViewById(R.id.streamInsertMyListViewStreamUrl);
			holder.txtStreamStatus = (TextView)row.findViewById(R.id.streamInsertMyListViewStreamStatus);
			row.setTag(holder);
		}
		else
			holder = (Holder)row.getTag();

		
		holder.txtStreamName.setText(data[position].getStreamName());
		holder.txtStreamSite.setText(data[position].getStreamSite());
		holder.txtStreamUrl.setText(data[position].getStreamUrl());
		// Statuses 1, 2 and 3 each have a fixed label; any other value leaves the text unchanged.
		if(data[position].getStatus() == 1)
			holder.txtStreamStatus.setText("Pendente");
		if(data[position].getStatus() == 2)
			holder.txtStreamStatus.setText("Recusado");
		if(data[position].getStatus() == 3)
			holder.txtStreamStatus.setText("Aprovado");
		
		return row;
	}
	
	
	static class Holder
	{
		TextView txtStreamName;
		TextView txtStreamSite;
		TextView txtStreamUrl;
		TextView txtStreamStatus;
	}
}
