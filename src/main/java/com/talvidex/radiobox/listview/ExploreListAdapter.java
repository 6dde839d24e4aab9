/*
 * Shows Explore entries as list rows and fills in their cover images and now-playing captions from
 * background threads. The constructor starts an inspector thread that posts notifyDataSetChanged
 * to the UI thread whenever datasetChanged is set. The same thread starts a cover thread for each
 * entry whose stream state is 0 and, for type 3 lists, a caption thread for each entry whose music
 * state is 0. Workers wait for a slot in one of several synchronized counters, write their results
 * into the shared Explore objects and then raise datasetChanged. Setting forceCancel makes loops,
 * waits and result writes return early, and killCurrentThreads sets it before freeing bitmaps and
 * stopping the tracked threads.
 */
package com.talvidex.radiobox.listview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvidex.radiobox.MainActivity;
import com.talvidex.radiobox.ParamGeral;
import com.talvidex.radiobox.R;
import com.talvidex.radiobox.ThreadAdapter;
import com.talvidex.radiobox.dto.Explore;
import com.talvidex.radiobox.engine.IcyStreamMeta;
import com.talvidex.radiobox.engine.RadioBoxLog;
import com.talvidex.radiobox.util.BitmapUtil;

import java.io.InputStream;
import java.net.URL;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class ExploreListAdapter extends ArrayAdapter<Explore> implements ThreadAdapter
{
   

	int layoutResourceId;
	MainActivity context;
	/**
	 * Backing array shared with the ArrayAdapter; worker threads change its Explore objects in
	 * place and getView reads them by position.
	 */
	Explore data[] = null;
	/**
	 * Every started worker is recorded here so killCurrentThreads and hasActiveThreads can inspect
	 * it; the copy-on-write list lets the inspector add threads while another thread iterates a
	 * snapshot.
	 */
	List<Thread> threadList;
	/**
	 * Shared by every URL decode in getBitmap, so one requestCancelDecode call can abort a decode
	 * in progress.
	 */
	BitmapFactory.Options options;
	int bitmapFactoryCount;
	/**
	 * Once true, waits, loops and result writes return early.
	 */
	public AtomicBoolean forceCancel;
	int threadMetadataFactoryCount;
	int threadMusicFactoryCount;
	int musicBitmapFactoryCount;
	/**
	 * Poll interval in milliseconds for worker threads waiting for a free slot.
	 */
	int threadSleep = 1200;
	/**
	 * Dirty flag: workers set it after changing an entry, and the inspector thread clears it after
	 * posting a refresh.
	 */
	boolean datasetChanged;
	/**
	 * Only value 3 makes the inspector start caption threads.
	 */
	public Integer type;

	public ExploreListAdapter(MainActivity context, int layoutResourceId, Explore[] data, Integer type)
	{

		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.data = data;
		this.threadList = new CopyOnWriteArrayList<Thread>();
		options = new BitmapFactory.Options();
		bitmapFactoryCount = 0;
		forceCancel = new AtomicBoolean(false);
		this.threadMetadataFactoryCount = 0;
		this.threadMusicFactoryCount = 0;
		this.musicBitmapFactoryCount = 0;
		// Hands the activity a reference through which it can call the ThreadAdapter methods
		// below.
		this.context.setThreadAdapter(this);
		this.datasetChanged = true;
		Thread t = new Thread(new ExploreListAdapterDatasetInspectorRunnable());
		t.setName("ExploreListAdapterDatasetInspectorRunnable" + System.currentTimeMillis());
		if (!this.forceCancel.get())
			this.threadList.add(t);
		t.start();
		this.type = type;
	}

	/**
	 * The check and the increment are separate synchronized calls; the check passes for counts 0
	 * through 3, so a caller that sees 4 keeps polling.
	 */
	private synchronized boolean hasAvailableBitmapFactory()
	{
		return this.bitmapFactoryCount <= 3;
	}

	/**
	 * True takes a slot and false returns it; every true needs a matching false or the slots run
	 * out.
	 */
	private synchronized void lockUnlockBitmapFactory(boolean status)
	{
		if (status)
			this.bitmapFactoryCount++;
		else
			this.bitmapFactoryCount--;
	}
	
	/**
	 * Passes for counts 0 through 2, so three music cover downloads can hold slots before a fourth
	 * caller polls.
	 */
	private synchronized boolean hasAvailableMusicBitmapFactory()
	{
		return this.musicBitmapFactoryCount <= 2;
	}

	private synchronized void lockUnlockMusicBitmapFactory(boolean status)
	{
		if (status)
			this.musicBitmapFactoryCount++;
		else
			this.musicBitmapFactoryCount--;
	}

	/**
	 * Gates the inspector's cover pass: while the count is 3 or more, that pass starts no new
	 * cover threads.
	 */
	private synchronized boolean hasAvailableThreadMetadataFactory()
	{
		return this.threadMetadataFactoryCount <= 2;
	}

	private synchronized void lockUnlockThreadMetadataFactory(boolean status)
	{
		if (status)
			this.threadMetadataFactoryCount++;
		else
			this.threadMetadataFactoryCount--;
	}
	
	/**
	 * Passes for counts 0 through 3; caption readers poll every threadSleep ms while it fails.
	 */
	private synchronized boolean hasAvailableThreadMusicFactory()
	{
		return this.threadMusicFactoryCount <= 3;
	}

	private synchronized void lockUnlockThreadMusicFactory(boolean status)
	{
		if (status)
			this.threadMusicFactoryCount++;
		else
			this.threadMusicFactoryCount--;
	}
	

	/**
	 * Assigns the bitmap to every entry with this stream id, so duplicate entries share one
	 * Bitmap; a cancel or interrupt returns before writing and leaves datasetChanged untouched.
	 */
	private void updateStreamLocalLogo(int id, Bitmap bitmap)
	{
		for (Explore d : this.data)
		{
			if (d != null && d.getStreamId().intValue() == id)
			{
				try
				{
					if (Thread.currentThread().isInterrupted() || this.forceCancel.get())
						return;
					d.setBitmapCover(bitmap);

				} catch (Exception e)
				{
					e.printStackTrace();
				} catch (OutOfMemoryError e)
				{
					e.printStackTrace();
				}
			}
		}
		// The refresh flag is raised once after the scan, not once for each matching entry.
		if (!Thread.currentThread().isInterrupted() && !this.forceCancel.get())
			this.datasetChanged = true;
	}

	/**
	 * Loads a stored bitmap by stream id through BitmapUtil under the four-slot bitmap limit;
	 * returns null if cancelled while waiting or if decoding runs out of memory.
	 */
	private Bitmap getLocalBitmap(int id) throws Exception
	{
		boolean wait = !hasAvailableBitmapFactory();
		Bitmap bitmap = null;
		while (wait)
		{
			RadioBoxLog.getInstance().log("StreamAdapterV2 - Waiting local bitmap" + id);
			// An interrupt during this sleep reaches the caller as InterruptedException.
			Thread.sleep(400);
			if (Thread.currentThread().isInterrupted() || this.forceCancel.get())
				return bitmap;
			wait = !hasAvailableBitmapFactory();
		}

		lockUnlockBitmapFactory(true);
		if (!Thread.currentThread().isInterrupted() && !this.forceCancel.get())
		{
			bitmap = null;
			try
			{
				bitmap = BitmapUtil.getBitmap(id);

			} catch (OutOfMemoryError e)
			{
				RadioBoxLog.getInstance().log("OutofMemory - warning");
				System.gc();
			}
			lockUnlockBitmapFactory(false);
		}
		return bitmap;

	}

	/**
	 * For each entry with this stream id, downloads the image at url and assigns it, saving it
	 * through BitmapUtil first when saveBitmap is set; each match gets its own download, and an
	 * exception on one entry is printed before the scan continues.
	 */
	private void updateStreamLastMusicCoverReference(int streamId, boolean scaleBitmap, String url, boolean saveBitmap)
	{
	    // All work is skipped while the activity reports low memory.
	    if (this.context != null && this.context.isLowMemory != null && this.context.isLowMemory.get())
        {
            RadioBoxLog.getInstance().log("Low memory, stoping thread");
            return;
        }
	    
	    System.out.println("LINHAAA 428");
		for (Explore e : this.data)
		{
			if (e != null && e.getStreamId().intValue() == streamId)
			{

				try
				{
					if (Thread.currentThread().isInterrupted() || this.forceCancel.get())
					{
						return;
					}
					Bitmap bitmap = getBitmap(streamId, scaleBitmap, url);
					if (saveBitmap)
						BitmapUtil.saveBitmap(streamId, bitmap);
					e.setBitmapCover(bitmap);
					System.out.println("LINHAAA 437");
				} catch (Exception exception)
				{
					exception.printStackTrace();
				} catch (OutOfMemoryError outOfMemoryError)
				{
					outOfMemoryError.printStackTrace();
				}

			}
		}
		if (!Thread.currentThread().isInterrupted() && !this.forceCancel.get())
			this.datasetChanged = true;
	}

	/**
	 * Downloads and decodes the image at url under the same slot limit as getLocalBitmap; returns
	 * null on a cancel during the wait or when decoding runs out of memory.
	 */
	private Bitmap getBitmap(int streamId, boolean scaleBitmap, String url) throws Exception
	{
		boolean wait = !hasAvailableBitmapFactory();
		Bitmap bitmap = null;
		while (wait)
		{
			RadioBoxLog.getInstance().log("StreamAdapterV2 - Waiting bitmap" + url);
			Thread.sleep(400);
			if (Thread.currentThread().isInterrupted() || this.forceCancel.get())
				return bitmap;
			wait = !hasAvailableBitmapFactory();
		}
		lockUnlockBitmapFactory(true);
		if (!Thread.currentThread().isInterrupted() && !this.forceCancel.get())
		{
			bitmap = null;
			try
			{
				// The URL's content is cast to InputStream, so content of any other type throws
				// ClassCastException to the caller.
				bitmap = BitmapFactory.decodeStream((InputStream) new URL(url).getContent(), null, this.options);

			} catch (OutOfMemoryError e)
			{
				RadioBoxLog.getInstance().log("OutofMemory - warning");
				System.gc();
			} finally
			{
				// Released in finally, so a failed download still frees the slot.
				lockUnlockBitmapFactory(false);
			}
		}
		return bitmap;
	}

	/**
	 * Background loop that drives all loading and UI refresh for this adapter; it ends on cancel,
	 * interrupt, low memory or a long run of idle passes.
	 */
	public class ExploreListAdapterDatasetInspectorRunnable implements Runnable
	{
		@Override
		public void run()
		{
		    System.out.println("TESTEEE");
			// Counts consecutive passes without a change; 21 idle passes, roughly 21 × 1800 ms,
			// end the loop, after which no further refreshes or workers are started.
			int blocker = 0;
			while (!forceCancel.get() && !Thread.currentThread().isInterrupted())
			{

				if (datasetChanged)
				{
					blocker = 0;
					// notifyDataSetChanged must run on the UI thread, so it is posted through the
					// activity.
					Runnable uiRunnable = new Runnable()
					{
						@Override
						public void run()
						{
							notifyDataSetChanged();
						}
					};

					context.runOnUiThread(uiRunnable);

					datasetChanged = false;
				} else
				{
					blocker++;
				}
				if (blocker > 20)
				{
					RadioBoxLog.getInstance().log("ExploreListAdapterDatasetInspectorRunnable BLOCK RETURN");
					break;
				}

				try
				{
					if (hasAvailableThreadMetadataFactory())
					{
						ExploreStatusRunnableGetCover coverRunnable = null;
						Thread t = null;
						for (Explore d : data)
						{
						    if(context != null && context.isLowMemory != null && context.isLowMemory.get())
                            {
                                RadioBoxLog.getInstance().log("Low memory, stoping thread");
                                return;
                            }
	                        // State 0 marks an entry that has not been queued; setting -1 after
	                        // the start keeps later passes from starting a second cover thread for
	                        // it.
	                        if (d != null && d.getStreamState() == 0 )
							{
								coverRunnable = new ExploreStatusRunnableGetCover(d);
								t = new Thread(coverRunnable);
								t.setName("ExploreStatusRunnableGetCover" + d.getStreamTitle());
								if (!forceCancel.get())
									threadList.add(t);
								t.start();
								d.setStreamState(-1);
							}
						}
					}
					
					// Captions are refreshed from ICY metadata only for type 3 lists.
					if(type.intValue() == 3)
					{
						if (hasAvailableThreadMusicFactory())
	                    {
	                        ExploreAutoStreamListAdapterDatasetMusicRunnable musicRunnable = null;
	                        Thread t = null;
	                        for (Explore d : data)
	                        {
	                            if(context != null && context.isLowMemory != null && context.isLowMemory.get())
	                            {
	                                RadioBoxLog.getInstance().log("Low memory, stoping thread");
	                                return;
	                            }
	                            // Uses the same 0 to -1 marking as covers, with the separate music
	                            // state.
	                            if (d != null && d.getMusicState() == 0 )
	                            {
	                                musicRunnable = new ExploreAutoStreamListAdapterDatasetMusicRunnable(d);
	                                t = new Thread(musicRunnable);
	                                t.setName("ExploreAutoStreamListAdapterDatasetMusicRunnable   " + d.getStreamTitle());
	                                if (!forceCancel.get())
	                                    threadList.add(t);
	                                t.start();
	                                d.setMusicState(-1);
	                            }
	                        }
	                    }
					}
				} catch (OutOfMemoryError e)
				{
					RadioBoxLog.getInstance().error(e.getLocalizedMessage());
				}

				/* wait before inspecting the stream list again */
				RadioBoxLog.getInstance().log("ExploreAdapterV2 - Waiting datasetThread");
				try
				{
					Thread.sleep(1800);
				} catch (InterruptedException e)
				{
					// An interrupt while sleeping ends the loop at once.
					return;
				}
				if (forceCancel.get())
					break;
			}
		}
	}

	/**
	 * Downloads a cover from the given url for one entry; it is gated first by the three-slot
	 * music bitmap counter and then, inside getBitmap, by the bitmap counter.
	 */
	public class ExploreAutoStreamListAdapterDatasetMusicCoverRunnable implements Runnable
    {
        private Explore explore;
        private String url;

        public ExploreAutoStreamListAdapterDatasetMusicCoverRunnable(Explore explore, String url)
        {
            this.explore = explore;
            this.url = url;
        }

        @Override
        public void run()
        {
            boolean wait = !hasAvailableMusicBitmapFactory();
            while (wait)
            {
                RadioBoxLog.getInstance().log("ExploreAutoStreamListAdapterDatasetMusicCoverRunnable - Waiting thread to music" + this.explore.getStreamTitle());
                try
                {
                    Thread.sleep(threadSleep);
                } catch (InterruptedException e)
                {
                    return;
                }
                if (Thread.currentThread().isInterrupted() || forceCancel.get())
                    return;
                wait = !hasAvailableMusicBitmapFactory();
            }

            lockUnlockMusicBitmapFactory(true);
            try
            {
                Bitmap bitmap = getBitmap(this.explore.getStreamId(), true, this.url);
                this.explore.setBitmapCover(bitmap);
                // Set even when the bitmap is null; the refresh then shows the music placeholder
                // for that entry.
                datasetChanged = true;
            } catch (Exception e)
            {
                if (ParamGeral.printLog)
                    e.printStackTrace();
            } finally
            {
                lockUnlockMusicBitmapFactory(false);
            }
        }
    }

	/**
	 * Reads now-playing metadata from the entry's first stream URL and writes it into the caption.
	 */
	public class ExploreAutoStreamListAdapterDatasetMusicRunnable implements Runnable
	{
		private Explore explore;

		public ExploreAutoStreamListAdapterDatasetMusicRunnable(Explore explore)
		{
			this.explore = explore;
		}

		@Override
		public void run()
		{
			// Waits in threadSleep steps; an interrupt during the sleep or a cancel ends the
			// thread before it takes a slot.
			boolean wait = !hasAvailableThreadMusicFactory();
			while (wait)
			{
				RadioBoxLog.getInstance().log("ExploreStatusRunnableGetCover - Waiting thread to music" + this.explore.getStreamTitle());
				try
				{
					Thread.sleep(threadSleep);
				} catch (InterruptedException e)
				{
					return;
				}
				if (Thread.currentThread().isInterrupted() || forceCancel.get())
					return;
				wait = !hasAvailableThreadMusicFactory();
			}
			lockUnlockThreadMusicFactory(true);
			try
			{
				// Entries without stream URLs skip the read but still release the slot in finally.
				if (this.explore.getStreamUrl() != null && this.explore.getStreamUrl().size() > 0)
				{
					String url = this.explore.getStreamUrl().get(0).getStreamUrl();
					IcyStreamMeta icymeta = new IcyStreamMeta(new URL(url));
					// The caption changes only when the artist or the title is non-empty, and is
					// formatted as title, space, dash, space, artist.
					if (icymeta != null && ((icymeta.getArtist() != null && !icymeta.getArtist().equals("")) || (icymeta.getTitle() != null && !icymeta.getTitle().equals(""))))
					{
						this.explore.setStreamCaption(icymeta.getTitle() + " - " + icymeta.getArtist());
						datasetChanged = true;
					}
				}
			} catch (Exception e)
			{
				if (ParamGeral.printLog)
					e.printStackTrace();
			} finally
			{
				lockUnlockThreadMusicFactory(false);
			}
		}

	}

	/**
	 * Loads a stored logo for entries of stream type 1 that have a saved bitmap; other entries
	 * only go through the slot wait.
	 */
	public class ExploreStatusRunnableGetCover implements Runnable
	{

		public Explore explore;

		public ExploreStatusRunnableGetCover(Explore explore)
		{
			this.explore = explore;

		}

		@Override
		public void run()
		{
			boolean wait = !hasAvailableBitmapFactory();
			while (wait)
			{
				RadioBoxLog.getInstance().log("ExploreStatusRunnableGetCover - Waiting thread to metadata" + explore.getStreamTitle());
				try
				{
					Thread.sleep(threadSleep);
				} catch (InterruptedException e)
				{
					return;
				}
				if (Thread.currentThread().isInterrupted() || forceCancel.get())
					return;
				wait = !hasAvailableBitmapFactory();
			}
			lockUnlockThreadMetadataFactory(true);

		    if(context != null && context.isLowMemory != null && context.isLowMemory.get())
            {
                RadioBoxLog.getInstance().log("Low memory, stoping thread");
                return;
            }
			if (context != null && context.isLowMemory != null && context.isLowMemory.get())
			    {
			        RadioBoxLog.getInstance().log("Low memory, stoping thread");
			        return;
			    }
			
			System.out.println("LINHAAA 158");
		    // The loaded logo is applied to every entry that shares this stream id.
		    if (this.explore.getStreamType() == 1
					&& BitmapUtil.containsBitmap(this.explore.getStreamId()))
			{
				try
				{
					Bitmap b = getLocalBitmap(this.explore.getStreamId());
					if (b != null)
					{
						updateStreamLocalLogo(this.explore.getStreamId(), b);
					} else
					{
						RadioBoxLog.getInstance().log("Bitmap nao localizado");
					}
				} catch (Exception exception)
				{
					RadioBoxLog.getInstance().log(exception.getMessage());
				}
			}
			
			if (context != null && context.isLowMemory != null && context.isLowMemory.get())
	        {
	            RadioBoxLog.getInstance().log("Low memory, stoping thread");
	            return;
	        }
			
			lockUnlockThreadMetadataFactory(false);
		}
	}

	/**
	 * Binds one entry to a new or reused row through a Holder cached in the view tag.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View row = convertView;
		Holder holder = null;

		if (row == null)
		{
			LayoutInflater inflater = context.getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);

			holder = new Holder();
			holder.linearLayout = (LinearLayout) row.findViewById(R.id.exploreListViewMainLayout);
			holder.txtTitle = (TextView) row.findViewById(R.id.exploreListViewTitle);
			holder.txtCaption = (TextView) row.findViewById(R.id.exploreListViewCaption);
			holder.musicImage = (ImageView) row.findViewById(R.id.exploreListViewMusicImage);
			holder.coverImage = (ImageView) row.findViewById(R.id.exploreListViewImage);
			
			row.setTag(holder);
		} else
		{
			holder = (Holder) row.getTag();
		}

		Explore exploreDTO = data[position];
		holder.txtTitle.setText(exploreDTO.getStreamTitle());
		holder.txtCaption.setText(exploreDTO.getStreamCaption());
		
		
		// After a cancel, or when the entry has no bitmap, the cover view is hidden and the music
		// placeholder is shown.
		if(!this.forceCancel.get() && data[position].getBitmapCover() != null)
		{
		    // recycle() may already have freed this bitmap, and drawing a recycled Bitmap throws,
		    // so it is checked before use.
		    boolean recycled = data[position].getBitmapCover().isRecycled();
		    
		    if(!recycled)
            {
    		    holder.coverImage.setVisibility(View.VISIBLE);
    		    holder.musicImage.setVisibility(View.GONE);
    			holder.coverImage.setAdjustViewBounds(true);
    			holder.coverImage.setScaleType(ImageView.ScaleType.FIT_XY);
    			holder.coverImage.setImageBitmap(data[position].getBitmapCover());
            }
		}
		else
		{
            holder.coverImage.setVisibility(View.GONE);
            holder.musicImage.setVisibility(View.VISIBLE);
		}

		return row;

	}

	/**
	 * Caches the row's child views so findViewById runs once per inflated row.
	 */
	static class Holder
	{
		LinearLayout linearLayout;
		TextView txtTitle;
		TextView txtCaption;
		ImageView musicImage;
		ImageView coverImage;
		
	}

	/**
	 * Cancels in order: sets the flag so loops and waits exit, aborts an active decode, frees
	 * covers, then interrupts and stops each live tracked thread.
	 */
	@Override
	public void killCurrentThreads()
	{
		RadioBoxLog.getInstance().log("Start to kill the thread's");
		this.forceCancel.set(true);
		try
		{
			// A decode cancelled through the shared options returns null to getBitmap.
			options.requestCancelDecode();
		} catch (Exception exception)
		{
			exception.printStackTrace();
		}
		this.recycle();
		if (this.threadList != null && this.threadList.size() > 0)
		{
			// The copy-on-write iterator walks a snapshot, so threads added during this loop are
			// not visited.
			Iterator<Thread> iterator = this.threadList.iterator();
			while (iterator.hasNext())
			{
				try
				{
					Thread t = iterator.next();
					// Null and finished threads are skipped but stay in the list.
					if (t == null || !t.isAlive())
						continue;

					try
					{
						t.interrupt();
						t.stop();
					} catch (Exception e)
					{
					}
				} catch (ConcurrentModificationException c)
				{

				}
			}
		}

	}

	/**
	 * Also sets forceCancel, so calling it cancels pending work; it returns true at the first live
	 * thread in the snapshot.
	 */
	@Override
	public boolean hasActiveThreads()
	{
		boolean activeThreads = false;
		this.forceCancel.set(true);
		if (this.threadList != null && this.threadList.size() > 0)
		{
			Iterator<Thread> iterator = this.threadList.iterator();
			search: while (iterator.hasNext())
			{
				try
				{
					Thread t = iterator.next();
					if (t != null && t.isAlive())
					{
						activeThreads = true;
						break search;
					}
				} catch (ConcurrentModificationException c)
				{

				}
			}
		}
		return activeThreads;
	}

	/**
	 * Recycles every non-null cover; entries keep the recycled reference, which getView checks
	 * with isRecycled, and an exception moves on to the next entry.
	 */
	@Override
	public void recycle()
	{
		if (this.data != null)
		{
			for (Explore d : this.data)
			{
				if (d == null || d.getBitmapCover() == null)
					continue;
				try
				{
					d.getBitmapCover().recycle();
				} catch (Exception exception)
				{
					continue;
				}
			}
		}

	}
}
