/*
 * Renders StreamTimeline entries: the type code picks both the row icon and a text template, whose
 * placeholders are filled with the user nickname and stream name, and the insert date and moment
 * become a timestamp. When an entry has no current music and status 0, getView starts a worker
 * thread, sets the status to 1 and records the thread in threadList. The worker waits according to
 * its list position, asks StreamPlaylistServiceClient for the stream's current metadata, and on a
 * non-empty answer stores it on every entry of that stream and posts a refresh, so the next bind
 * shows the music line.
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
import com.talvidex.radiobox.ThreadAdapter;
import com.talvidex.radiobox.dto.StreamTimeline;
import com.talvidex.radiobox.engine.RadioBoxLog;
import com.talvidex.radiobox.engine.Utils;
import com.talvidex.radiobox.services.StreamPlaylistServiceClient;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class StreamTimelineListAdapter extends ArrayAdapter<Object>  implements ThreadAdapter {
	int layoutResourceId;
	MainActivity context;
	StreamTimeline data[] = null;
	/**
	 * Holds the workers started by getView; getView only adds to it, so finished threads stay in
	 * the list.
	 */
	List<Thread> threadList;
	public StreamTimelineListAdapter(MainActivity context,int layoutResourceId, StreamTimeline[] data) {
		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.data = data;
		threadList = new ArrayList<Thread>();
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		Holder holder = null;
		if(row == null)
		{

			LayoutInflater inflater = context.getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);
			holder = new Holder();
			
			holder.image = (ImageView)row.findViewById(R.id.streamTimelineListAdapterImage);
			holder.txtText = (TextView)row.findViewById(R.id.streamTimelineListAdapterText);
			holder.txtTime = (TextView)row.findViewById(R.id.streamTimelineListAdapterTime);
			holder.layoutMusic = (LinearLayout)row.findViewById(R.id.streamTimelineListAdapterMusicDescriptionLayout);
			holder.musicIcon = (ImageView)row.findViewById(R.id.streamTimelineListAdapterMusicImageIcon);
			holder.musicName = (TextView)row.findViewById(R.id.streamTimelineListAdapterMusicName);
			
			row.setTag(holder);
		}
		else
			holder = (Holder)row.getTag();
		
		// Codes 1 to 6 each have an icon; any other code leaves the image as the inflated or
		// reused row had it.
		switch(data[position].getType())
		{
		
			case 1:
				holder.image.setImageResource(R.drawable.sociallike);
				break;
			case 2:
				holder.image.setImageResource(R.drawable.socialcomment);
				break;
			case 3:
				holder.image.setImageResource(R.drawable.socialfavorite);
				break;
			case 4:
				holder.image.setImageResource(R.drawable.socialuser);
				break;
			case 5:
				holder.image.setImageResource(R.drawable.socialplay);
				break;
			case 6:
				holder.image.setImageResource(R.drawable.socialstream);
				break;
				
		}
		
		// Stays empty for codes outside 1 to 6, and the placeholder replacements then have nothing
		// to change.
		String text = "";
		
		switch(data[position].getType())
		{
		
			case 1:
				text = context.getResources().getString(R.string.sociallike);
				break;
			case 2:
				text = context.getResources().getString(R.string.socialcomment);
				break;
			case 3:
				text = context.getResources().getString(R.string.socialfavorite);
				break;
			case 4:
				text = context.getResources().getString(R.string.socialjoin);
				break;
			case 5:
				text = context.getResources().getString(R.string.sociallisten);
				break;
			case 6:
				text = context.getResources().getString(R.string.socialcreate);
				break;
				
		}
		
		// placeholders are replaced literally so names containing '$' or '\' are kept as they are
		text = text.replace("aaaaaaaaa", data[position].getUserNickname());
		if(data[position].getStreamName() != null)
			text = text.replace("bbbbbbbbb", data[position].getStreamName());
		else
			text = text.replace("bbbbbbbbb", "***");
		
		DecimalFormat df = new DecimalFormat("00");
		
		holder.txtText.setText(text);

		Date date = Utils.getDateFromDBFormat(data[position].getInsertDate(),data[position].getMoment());
		
		// The pattern gives a zero-padded year/month/day and a 24-hour clock with seconds.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		String time = sdf.format(date);
		holder.txtTime.setText(time);
		

		// Null and empty music are treated alike: the whole music line is hidden.
		if(data[position].getCurrentMusic() != null && !data[position].getCurrentMusic().equals(""))
		{
			holder.layoutMusic.setVisibility(View.VISIBLE);	
			holder.musicIcon.setVisibility(View.VISIBLE);
			holder.musicName.setVisibility(View.VISIBLE);
			holder.musicName.setText(data[position].getCurrentMusic());
		}
		else
		{
			holder.layoutMusic.setVisibility(View.GONE);	
			holder.musicIcon.setVisibility(View.GONE);
			holder.musicName.setVisibility(View.GONE);
			// Status 0 means no fetch has been started for this entry; setting it to 1 right after
			// the start keeps later binds of the same position from starting another thread.
			if(data[position].getStatus() == 0)
			{
				StreamTimelineStatusRunnableGetMetaData r = new StreamTimelineStatusRunnableGetMetaData(data[position],position);
				Thread t = new Thread(r);
				threadList.add(t);
				t.start();
				data[position].setStatus(1);
			}
		}
		
		return row;
	}

public class StreamTimelineStatusRunnableGetMetaData implements Runnable
{
	public StreamTimeline streamTimeline;
	public int position;
	public StreamTimelineStatusRunnableGetMetaData(StreamTimeline streamTimeline, int position)
	{
		this.position = position;
		this.streamTimeline = streamTimeline;
	}
	@Override
	public void run() {
		// ok becomes true only when the service call returned without throwing; any exception is
		// dropped and the thread ends without updating.
		boolean ok = false;
		String music = null;
		
		// stagger the requests by list position
		try {
			// Example: position 7 waits 700 ms. An interrupt (killCurrentThreads) ends the thread.
			Thread.sleep(position * 100);
		} catch (InterruptedException e1) {
			return;
		}
		
		
		try{
			StreamPlaylistServiceClient spsc = new StreamPlaylistServiceClient();
			//CHAMAR O SERVICE ( getCurrentMetadata(streamTimeline.getStreamId()) e guardar em music
			music = spsc.getCurrentMetadata(streamTimeline.getStreamId());
			ok = true;
		}
		catch(Exception ers)	
		{
			
		}
		
		// The interrupt flag set by killCurrentThreads after the sleep has ended also skips the
		// update.
		if (ok && music != null && !music.equals("") && !Thread.currentThread().isInterrupted())
		{
			
			// Updates by stream id rather than by position, so every entry of the same stream gets
			// the music.
			updateStreamLastMusicReference(streamTimeline.getStreamId(), music);
		}
		
	}
	
}

/**
 * Runs on the worker thread: it changes the shared entries in place, then posts
 * notifyDataSetChanged to the UI thread. Example: if positions 2 and 5 both show stream 9, one
 * result fills both rows.
 */
private void updateStreamLastMusicReference(int id, String music)
{
	
	for(StreamTimeline timeline : data)
	{
		if(timeline != null)
		{
			if(timeline.getStreamId() == id)
			{
				timeline.setCurrentMusic(music);
			}
		}
	}
	
	Runnable r = new Runnable(){

		@Override
		public void run() {
			StreamTimelineListAdapter.this.notifyDataSetChanged();
		}};

            context.runOnUiThread(r);

	
	
	
}

@Override
public void killCurrentThreads() {
	RadioBoxLog.getInstance().log("Start to kill the thread's");
	if (threadList != null && threadList.size() > 0)
	{
		for (Thread t : threadList)
		{
			if (t != null && t.isAlive())
			{
				try
				{
					t.interrupt();
					t.stop();
				}
				catch(Exception ers)
				{
					
				}
			}
		}
	}
}

@Override
public boolean hasActiveThreads() {
	if (threadList != null && threadList.size() > 0)
	{
		for (Thread t : threadList)
		{
			if (t != null && t.isAlive())
			{
				return true;
			}
		}
	}
	return false;
}

@Override
public void recycle() {
	
}
	
	static class Holder
	{
		ImageView image;
		TextView txtText;
		TextView txtTime;
		
		LinearLayout layoutMusic;
		ImageView musicIcon;
		TextView musicName;
	}
}
