/*
 * Binds an array of Country records to list rows showing the name, the available count and a flag
 * bitmap, and holds the tools for fetching flag images over the network. getView reuses rows
 * through a Holder cached in each row's tag. getBitmap limits concurrent decodes with a
 * synchronized counter, honours a shared cancel flag, and shares one BitmapFactory.Options so
 * killCurrentThreads can cancel a decode in progress. killCurrentThreads and recycle free each
 * country's flag bitmap in place, after which getView shows the audio icon instead.
 */
package com.talvidex.radiobox.listview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvidex.radiobox.MainActivity;
import com.talvidex.radiobox.R;
import com.talvidex.radiobox.ThreadAdapter;
import com.talvidex.radiobox.dto.Country;
import com.talvidex.radiobox.engine.RadioBoxLog;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Class CountryListAdapter
 * 
 * <pre>
 * Country List adapter
 * </pre>
 */
public class CountryListAdapter extends ArrayAdapter<Country> implements ThreadAdapter{
	
	int layoutResourceId;    
    MainActivity context;
    Country data[] = null;
    /**
     * Worker threads that killCurrentThreads interrupts and stops and that hasActiveThreads checks
     * for liveness.
     */
    List<Thread> threadList;
    /**
     * Shared cancel flag: once set, getBitmap stops waiting or skips the download; nothing in this
     * class clears it again.
     */
    AtomicBoolean forceCancel = new AtomicBoolean(false);
    /**
     * One Options instance shared by every decode, so requestCancelDecode in killCurrentThreads
     * reaches whichever decode is using it.
     */
    BitmapFactory.Options options;
	/**
	 * Count of decodes holding a slot, changed only under the adapter's monitor by
	 * lockUnlockBitmapFactory.
	 */
	int bitmapFactoryCount;
    
    public CountryListAdapter(MainActivity context, int layoutResourceId, Country[] data) {
		super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
        this.threadList = new ArrayList<Thread>();	
        this.options = new BitmapFactory.Options();
		this.bitmapFactoryCount = 0;
	}
    
    /**
     * Adapter Get View
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	
        View row = convertView;
        
        Holder holder = null;
        
        // A null convertView means there is no recycled row, so inflate one and cache its child
        // views in a Holder; later binds of that row skip findViewById.
        if(row == null) {
        	
            LayoutInflater inflater = context.getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            
            holder = new Holder();
            holder.txtDescription = (TextView) row.findViewById(R.id.layoutCountryListViewDescription);
            holder.txtAvailable = (TextView) row.findViewById(R.id.layoutCountryListViewAvailable);
            holder.flagImageView = (ImageView) row.findViewById(R.id.layoutCountryListViewFlagImage);
            holder.relativeLayout = (RelativeLayout) row.findViewById(R.id.layoutCountryListViewRelative);
            row.setTag(holder);
            
        } else {
            holder = (Holder)row.getTag();
        }
        
        holder.txtDescription.setText(data[position].getCountryName());
        // The count is joined with a localized string resource, for example 12 followed by that
        // text.
        holder.txtAvailable.setText(data[position].getAvailable() + " " + context.getResources().getString(R.string.disponiveis));

        // The first bind moves the country from status 0 to 1. Every bind sets the flag or the
        // fallback icon, so a reused row does not keep the previous country's image.
        if(data[position].getStatus() == 0) {
        	data[position].setStatus(1);
        }
        if(data[position].getFlag() != null) {
        	
        	// recycle and killCurrentThreads recycle flags but leave them on the Country, so a
        	// non-null bitmap may still be unusable and is swapped for the icon.
        	if(!data[position].getFlag().isRecycled()) {
        		holder.flagImageView.setImageBitmap(data[position].getFlag());
        	} else {
        		holder.flagImageView.setImageResource(R.drawable.audio_icon);
        	} 
        	
        } else {
        	holder.flagImageView.setImageResource(R.drawable.audio_icon);
        }
        
        return row;
    }
    
    /**
	 * Has available bitmap factory
	 * @return true while no more than 4 decodes are running
	 */
	private synchronized boolean hasAvailableBitmapFactory() {
		// Passes while the count is 0 to 4: with 4 slots taken a caller still proceeds and raises
		// it to 5, and the next caller waits.
		return this.bitmapFactoryCount <= 4;
	}
	
	/**
	 * Lock unlock bitmap factory
	 * @param lock true to lock, false to unlock
	 */
	private synchronized void lockUnlockBitmapFactory(boolean lock) {
		if(lock) {
			this.bitmapFactoryCount = this.bitmapFactoryCount + 1;
		} else {
			this.bitmapFactoryCount = this.bitmapFactoryCount - 1;
		}
	}
    
    /**
	 * Get bitmap from url
	 * @param imageUrl
	 * @return Bitmap
	 */
	private Bitmap getBitmap(String imageUrl) throws Exception {
        Bitmap bitmap = null;
        
        //wait bitmap
        while(!hasAvailableBitmapFactory()) {
        	RadioBoxLog.getInstance().log("CountryAdapter - Waiting bitmap" + imageUrl);
        	Thread.sleep(400);
        	if(Thread.currentThread().isInterrupted() || forceCancel.get()) {
        		return bitmap;
        	}
        }
        
        //block bitmap
        lockUnlockBitmapFactory(true);
        
        // Checked again after taking a slot, since cancellation may arrive between the wait and
        // the increment.
        if(!Thread.currentThread().isInterrupted() && !forceCancel.get()) {
	        try {
	        	InputStream is = (InputStream) new URL(imageUrl).getContent();
	     
	        	bitmap = BitmapFactory.decodeStream(is, null, this.options);
	        } catch(OutOfMemoryError e) {
	        	bitmap = null;
	        	RadioBoxLog.getInstance().log("OutofMemory - warning");
	        	System.gc();
	        }
	        
	        // free block bitmap
	        lockUnlockBitmapFactory(false);
        }
        
        return bitmap;
    }

	@Override
	public void killCurrentThreads() {
		// Set first so that pending and new getBitmap calls bail out before the threads are
		// stopped.
		forceCancel.set(true);
		RadioBoxLog.getInstance().log("Start to kill the thread's");
		
		try {
			this.options.requestCancelDecode();
		}catch(Exception e){e.printStackTrace();}
		
		// The loop after stopping the threads repeats this recycling, swallowing errors instead of
		// logging them.
		recycle();
		
		if(this.threadList != null && this.threadList.size() > 0) {
			for(Thread t : this.threadList) {
				if(t != null && t.isAlive()) {
					try{ 
						t.interrupt();
						t.stop();
					}catch(Exception e){}
				}
			}
		}
		if(data != null) {
			for(Country c : data) {
				if(c != null) {
					if(c.getFlag() != null) {
						try {
							c.getFlag().recycle();
						}catch(Exception e) {}
					}
				}
			}
		}
		
	}

	@Override
	public boolean hasActiveThreads() {
		
		// Raises the cancel flag as a side effect, so asking this question also tells pending
		// downloads to stop.
		forceCancel.set(true);

		if(this.threadList != null && this.threadList.size() > 0) {
			for(Thread t : this.threadList) {
				if(t != null && t.isAlive()) {
					return true;
				}
			}
		}
		
		return false;
	}

	@Override
	public void recycle() {
		// Recycles each non-null flag in place; the Country objects keep the references, which is
		// why getView checks isRecycled.
		if(data != null) {
			for(Country c : data) {
				if(c != null) {
					if(c.getFlag() != null) {
						try {
							c.getFlag().recycle();
						}catch(Exception e) {
							RadioBoxLog.getInstance().error(e.getMessage());
						}
					}
				}
			}
		}
	}
    
    /**
     * Class Holder
     */
    static class Holder
    {
        TextView txtDescription;
        TextView txtAvailable;
        ImageView flagImageView;
        RelativeLayout relativeLayout;
    }
}
