/*
 * Shows an array of StreamRecord objects as list rows and fetches their cover bitmaps on a
 * background thread started by the constructor. The thread walks the array, copies any bitmap
 * BitmapUtil holds for a record's streamId onto that record, and posts notifyDataSetChanged to the
 * UI thread, so getView re-binds rows with covers as they arrive. Tapping a row opens its play
 * view and then calls release, which sets forceCancel to stop the loader and recycles the loaded
 * covers. The more icon opens the record's options screen.
 */
package com.talvidex.radiobox.listview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvidex.radiobox.MainActivity;
import com.talvidex.radiobox.R;
import com.talvidex.radiobox.dto.StreamRecord;
import com.talvidex.radiobox.engine.DateDatabaseUtil;
import com.talvidex.radiobox.engine.RadioBoxLog;
import com.talvidex.radiobox.util.BitmapUtil;
import com.talvidex.radiobox.util.StreamFileUtil;

import java.util.concurrent.atomic.AtomicBoolean;

public class StreamRecordListAdapter extends ArrayAdapter<StreamRecord> {
	int layoutResourceId;
	MainActivity context;
	StreamRecord data[] = null;
	Thread coverBitmapInspector;
	/**
	 * Shared by the UI thread, which sets it in release, and the loader thread, which reads it
	 * before each record; AtomicBoolean makes the write visible across threads, and nothing here
	 * resets it.
	 */
	public AtomicBoolean forceCancel;
	public StreamRecordListAdapter(MainActivity context,int layoutResourceId, StreamRecord[] data) {
		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.data = data;

		this.forceCancel = new AtomicBoolean(false);
		
		coverBitmapInspector = new Thread(new StreamRecordListCoverBitmapRunnable());
		coverBitmapInspector.start();	
		
		
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		Holder holder = null;
		// Listeners are attached only when a row is first inflated; reused rows keep them, and the
		// handlers read the record from the view's tag instead of capturing a position.
		if(row == null)
		{

			LayoutInflater inflater = context.getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);
			holder = new Holder();
			holder.layoutMain = (LinearLayout)row.findViewById(R.id.layoutStreamRecordListViewMainLayout);
			holder.layoutMain.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					clickLayout(v);
				}});
			holder.txtDescription = (TextView)row.findViewById(R.id.layoutStreamRecordListViewStreamName);			
			
			holder.txtLength = (TextView)row.findViewById(R.id.layoutStreamRecordListViewRecordLength);			
			holder.txtDate = (TextView)row.findViewById(R.id.layoutStreamRecordListViewRecordDate);			
			holder.txtSize= (TextView)row.findViewById(R.id.layoutStreamRecordListViewRecordSize);			
			holder.imgCover = (ImageView)row.findViewById(R.id.layoutStreamRecordListViewCover);
			holder.imgMore = (ImageView)row.findViewById(R.id.layoutStreamRecordListViewMore);	
		
			
			
			holder.imgMore.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					clickMore(v);
					
				}});
			row.setTag(holder);
		}
		else
			holder = (Holder)row.getTag();
		
		

		// The tags are rewritten on every bind because a recycled row still carries the record of
		// the position it showed before.
		holder.layoutMain.setTag(data[position]);
	
		holder.imgMore.setTag(data[position]);
		
		if (data[position].stream != null)
			holder.txtDescription.setText(data[position].stream.getStreamName());
		else
			holder.txtDescription.setText("");
		
		holder.txtDate.setText(DateDatabaseUtil.getFormattedDate(data[position].startDate) + " " + DateDatabaseUtil.getTimeByMoment(data[position].startMoment));
		holder.txtLength.setText(data[position].getLengthDetails(context));
		holder.txtSize.setText(StreamFileUtil.getFileSizeLabel(data[position].file));
		// coverBitmap is null until the loader has handled the record, or when BitmapUtil has
		// nothing for its stream.
		if (data[position].coverBitmap != null)
		{
			holder.imgCover.setVisibility(View.VISIBLE);
			holder.imgCover.setImageBitmap(data[position].coverBitmap);
			holder.imgCover.setScaleType(ImageView.ScaleType.FIT_XY);
			
		holder.txtDescription.setPadding(0, 0, 0, 0);
		
		// Converts 40 dp to pixels; at density 2.0 this gives 80 px. With a cover beside it, the
		// name needs no left padding.
		Float minpixels = 40 * context.getResources().getDisplayMetrics().density;
		holder.txtDescription.setMinWidth(minpixels.intValue());

		}
		else
		{
			holder.imgCover.setVisibility(View.GONE);
			
			// With no cover the name gets a 12 dp left inset instead; at density 1.5 this is 18 px
			// after intValue truncation.
			Float left = 12 * context.getResources().getDisplayMetrics().density;
			holder.txtDescription.setPadding(left.intValue(), 0, 0, 0);
			
			
			
			Float minpixels = 20 * context.getResources().getDisplayMetrics().density;
			holder.txtDescription.setMinWidth(minpixels.intValue());

		}
		
		return row;
	}
	
	
	public void clickLayout(View v)
	{
		StreamRecord record = (StreamRecord)v.getTag();
		context.renderRecordPlayView(record);
		this.release();
	}
	public void clickMore(View v)
	{
		StreamRecord record = (StreamRecord)v.getTag();
		context.renderRecordListMoreScreen(record);
	}
	static class Holder
	{
		LinearLayout layoutMain;
		TextView txtDescription;
	
		
		TextView txtLength;
		TextView txtDate;
		
		ImageView imgCover;
		ImageView imgMore;
		TextView txtSize;
		
	}
	
	
	
	
public void release() 
{
	RadioBoxLog.getInstance().log("StreamrecordListAdapter - release");
    // Set before recycling so the loader stops at its next per-record check; a record it is
    // already handling still completes.
    forceCancel.set(true);

   for (StreamRecord sr :data)
   {
	   if (sr != null && sr.coverBitmap != null)
		   try
		   {
			   sr.coverBitmap.recycle();
		   }
		   catch(Exception e)
		   {
			   e.printStackTrace();
		   }
   }

  }


public class StreamRecordListCoverBitmapRunnable implements Runnable
{

	@Override
	public void run() {
		
		
		if (data != null)
		{
			for(StreamRecord sr : data)
			{
				
				// Checked once per record, so cancellation takes effect between records.
				if (forceCancel.get())
					return;
				
				boolean change = false;
				if (BitmapUtil.containsBitmap(sr.streamId))
				{
					sr.coverBitmap =BitmapUtil.getBitmap(sr.streamId);
					change = true;
					sr.coverBitmapStatus = 1;//there is a bitmap to show
				}
				else
				{
					sr.coverBitmap =null;
					sr.coverBitmapStatus = 2;//there is no bitmap to show
				}
				
				// Only a found bitmap triggers a refresh, and each one posts its own
				// notifyDataSetChanged, since adapter changes must run on the UI thread.
				if (change)
				{
					Runnable r = new Runnable(){

						@Override
						public void run() {
							
							 StreamRecordListAdapter.this.notifyDataSetChanged();
							
						}};
				
						StreamRecordListAdapter.this.context.runOnUiThread(r);
						
				}
			}
		}
		
	}
	
}
}
