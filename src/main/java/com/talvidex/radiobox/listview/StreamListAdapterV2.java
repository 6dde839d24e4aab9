/*
 * Shows a list of radio streams and fills in each row's cover image and current song from
 * background threads. On construction the adapter starts an inspector thread that polls the stream
 * array every 1.8 s. For each stream still in state 0 it starts a cover thread, and each cover
 * thread then starts a metadata thread. Workers write results into the shared Stream objects and
 * raise datasetChanged, which the inspector turns into notifyDataSetChanged on the UI thread.
 * Three counters, compared against threadLimit, pace the workers. Any worker stops once
 * forceCancel is set or its thread is interrupted, and killCurrentThreads sets that flag, recycles
 * the covers and interrupts the tracked threads.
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
import com.talvidex.radiobox.R;
import com.talvidex.radiobox.ThreadAdapter;
import com.talvidex.radiobox.dto.PlaylistCoverDTO;
import com.talvidex.radiobox.dto.Stream;
import com.talvidex.radiobox.dto.StreamImageLink;
import com.talvidex.radiobox.engine.RadioBoxLog;
import com.talvidex.radiobox.services.StreamImageLinkServiceClient;
import com.talvidex.radiobox.services.StreamPlaylistServiceClient;
import com.talvidex.radiobox.util.BitmapUtil;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class StreamListAdapterV2 extends ArrayAdapter<Object> implements ThreadAdapter {

	/**
	 * Usage levels accepted by the four-argument constructor and mapped there to threadLimit
	 * values 1, 3 and 6.
	 */
	public static final int THREAD_LOW_USAGE = 1;
	public static final int THREAD_MEDIUM_USAGE = 2;
	public static final int THREAD_HIGH_USAGE = 3;
	
	int layoutResourceId;
	MainActivity context;
	/**
	 * The array that the row methods and workers read; it can be replaced through setStreams, and
	 * trailing null slots are allowed.
	 */
	Stream data[] = null;
	/**
	 * Every thread started while forceCancel was still false, kept so killCurrentThreads and
	 * hasActiveThreads can walk them; the copy-on-write list lets them iterate while other threads
	 * add.
	 */
	List<Thread> threadList;
	/**
	 * One decode options object shared by all downloads, so that a single requestCancelDecode in
	 * killCurrentThreads reaches any decode in progress.
	 */
	BitmapFactory.Options options;
	
	/**
	 * Number of callers currently inside a bitmap load; each is compared against threadLimit
	 * before it proceeds.
	 */
	int bitmapFactoryCount;
	int threadMetadataFactoryCount;
	int threadCoverFactoryCount;
	/**
	 * Stays 0 when threadUsage is none of the three constants, so each gate then passes only while
	 * its counter is 0.
	 */
	int threadLimit;
	
	/**
	 * Set by worker threads after they change a stream and cleared by the inspector once it has
	 * posted a refresh; it starts true so the first pass refreshes the list.
	 */
	boolean datasetChanged;
    
	// Variaveis relacionadas a estabilidade da aplicacao
	int threadSleep = 1200;
	/**
	 * Shared stop flag checked by every loop and worker; once true, nothing clears it, so the
	 * adapter cannot resume and a new instance is needed.
	 */
	public AtomicBoolean forceCancel = new AtomicBoolean(false);
	
	public StreamListAdapterV2(MainActivity context, int layoutResourceId, Stream[] data) {

		// Defaults to medium usage, which gives a threadLimit of 3.
		this(context, layoutResourceId, data, THREAD_MEDIUM_USAGE);
	}
	
	public StreamListAdapterV2(MainActivity context, int layoutResourceId, Stream[] data, int threadUsage) {
		super(context, layoutResourceId, data);
		
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.data = data;
		this.threadList = new CopyOnWriteArrayList<Thread>();
		
		options = new BitmapFactory.Options();
		
		bitmapFactoryCount = 0;
		threadCoverFactoryCount = 0;
		threadMetadataFactoryCount = 0;
		
		// Registers this adapter with the activity, which can then reach killCurrentThreads,
		// hasActiveThreads and recycle through the ThreadAdapter interface.
		context.setThreadAdapter(this);
		
		if (threadUsage == StreamListAdapterV2.THREAD_LOW_USAGE){
			threadLimit = 1;
		}else if (threadUsage == StreamListAdapterV2.THREAD_MEDIUM_USAGE){
			threadLimit = 3;
		}else if (threadUsage == StreamListAdapterV2.THREAD_HIGH_USAGE){
			threadLimit = 6;
		}
		
		datasetChanged = true;
		// The inspector is the entry point of all background work; cover and metadata threads are
		// spawned only from it and from the cover threads.
		Thread inspectorThread = new Thread(new StreamListAdapterDatasetInspectorRunnable());
		inspectorThread.setName("StreamListAdapterDatasetInspectorRunnable" + System.currentTimeMillis());
		
		if (!this.forceCancel.get())
			this.threadList.add(inspectorThread);

		inspectorThread.start();
	}
	
	@Override
	public int getCount() {
		// a last page is padded with nulls after its streams
		int count = 0;
		// Stops at the first null, so [a, b, null, null] gives 2, an empty array gives 0, and a
		// null in the middle hides every stream after it.
		while (count < data.length && data[count] != null) {
			count++;
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		// Reads the current array, not the one handed to the superclass, so setStreams changes
		// what rows show without touching ArrayAdapter's own storage.
		return data[position];
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		Holder holder = null;
		
		// A new row gets a Holder of its child views stored as the tag; a recycled row reuses that
		// Holder and skips the findViewById calls.
		if(row == null)
		{
			LayoutInflater inflater = context.getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);
			
			holder = new Holder();
            holder.mainlayout = (LinearLayout) row.findViewById(R.id.streamMainLayoutV2);
            holder.imageCoverView = (ImageView) row.findViewById(R.id.streamListAdapterV2ImageCoverView);
            holder.imageMusicIcon = (ImageView) row.findViewById(R.id.streamListAdapterV2MusicImageIcon);
            holder.txtStreamName = (TextView) row.findViewById(R.id.streamListAdapterV2Description);
            holder.txtLastMusicName = (TextView) row.findViewById(R.id.streamListAdapterV2MusicName);
            holder.txtQuality = (TextView) row.findViewById(R.id.streamListAdapterV2Quality);
            holder.txtCatalog = (TextView) row.findViewById(R.id.streamListAdapterV2Catalog);
            holder.txtBandDial = (TextView) row.findViewById(R.id.streamListAdapterV2BandDial);
            holder.txtGeoCity = (TextView) row.findViewById(R.id.streamListAdapterV2GeoCity);
            holder.musicNamelayout = (LinearLayout) row.findViewById(R.id.streamListAdapterV2MusicDescriptionLayout);
            holder.mainDetailLayout = (LinearLayout) row.findViewById(R.id.streamListAdapterV2MainDetailLayout);
            
			row.setTag(holder);
		}else{
			holder = (Holder) row.getTag();
		}
		
		if (data[position] != null){
			
			holder.txtStreamName.setText(data[position].getStreamName());
			
			// Only the first server's quality is shown, for example 128 becomes "128 Kbps".
			if (data[position].getListStreamServer() != null && data[position].getListStreamServer().size() > 0)
				holder.txtQuality.setText(data[position].getListStreamServer().get(0).getStreamQuality() + " Kbps");
			else
				holder.txtQuality.setText("");
			
			holder.txtCatalog.setText(data[position].getCatalogDescription());
			holder.txtLastMusicName.setText(data[position].getLastMusicInfo());
			holder.txtBandDial.setText(data[position].getBand() + " " + data[position].getDial());
			
			boolean containsGeoLocation = false;
			
			String locationDescr = data[position].getLocationDescr();
			if (locationDescr.length() >0){
				holder.txtGeoCity.setText(locationDescr);
				// a reused row may have hidden it for a stream without location
				holder.txtGeoCity.setVisibility(View.VISIBLE);
				holder.txtGeoCity.setMaxHeight(Integer.MAX_VALUE);
				containsGeoLocation = true;
			}else{
				// Collapsing the view also zeroes its height, which is why the visible branch
				// resets the maximum height.
				holder.txtGeoCity.setVisibility(View.GONE);
				holder.txtGeoCity.setHeight(0);
			}
			
			if (data[position].getLastMusicInfo() == null || data[position].getLastMusicInfo().equals("")){
				holder.musicNamelayout.setVisibility(View.GONE);
				holder.imageMusicIcon.setVisibility(View.GONE);
			}
			else{ 
				holder.musicNamelayout.setVisibility(View.VISIBLE);
				holder.imageMusicIcon.setVisibility(View.VISIBLE);
			}
			
			// States 1, 2 and 3 pick online, offline and busy colours; 0 (not yet queued) and -1
			// (queued by the inspector) share the plain colour, and any other value keeps whatever
			// colour the recycled row had.
			if (data[position].getStreamState() == 1){
				holder.mainlayout.setBackgroundColor(context.getResources().getColor(R.color.streamOnLine));

			}else if (data[position].getStreamState() == 2){
				holder.mainlayout.setBackgroundColor(context.getResources().getColor(R.color.streamOffLine));
			}else if (data[position].getStreamState() == 3){
				holder.mainlayout.setBackgroundColor(context.getResources().getColor(R.color.streamBusy));
			}else if (data[position].getStreamState() == 0 || data[position].getStreamState() == -1){
				holder.mainlayout.setBackgroundColor(context.getResources().getColor(R.color.branco));
			}
		
			// Set cover para a musica
			if (!forceCancel.get() && data[position].getLastMusicCoverUrl() != null && !data[position].getLastMusicCoverUrl().equals("") 
					&& data[position].getBitmapCover() != null){
				
				holder.imageCoverView.setVisibility(View.VISIBLE);
				
				// Covers recycled by recycle() are skipped here, because drawing a recycled bitmap
				// is not allowed on Android.
				if (!data[position].getBitmapCover().isRecycled()){
					// Rows that show a city line are taller, so they get the large cover size
					// instead of the small one.
					if (containsGeoLocation){
						holder.imageCoverView.getLayoutParams().height = (int) context.getResources().getDimension(R.dimen.stream_cover_large);
						holder.imageCoverView.getLayoutParams().width = (int) context.getResources().getDimension(R.dimen.stream_cover_large);
					}
					else{	
						holder.imageCoverView.getLayoutParams().height = (int) context.getResources().getDimension(R.dimen.stream_cover_small);
						holder.imageCoverView.getLayoutParams().width = (int) context.getResources().getDimension(R.dimen.stream_cover_small);
					}
					
					holder.imageCoverView.setAdjustViewBounds(true);
					holder.imageCoverView.setScaleType(ImageView.ScaleType.FIT_XY);
					holder.imageCoverView.setImageBitmap(data[position].getBitmapCover());
					// With a cover the detail column sits close to it (left padding 3); without
					// one it gets left padding 20 instead.
					holder.mainDetailLayout.setPadding(3, holder.mainDetailLayout.getPaddingTop(), 
							holder.mainDetailLayout.getPaddingRight(), holder.mainDetailLayout.getPaddingBottom());
				
				}else{
					holder.mainDetailLayout.setPadding(20, holder.mainDetailLayout.getPaddingTop(), 
							holder.mainDetailLayout.getPaddingRight(), holder.mainDetailLayout.getPaddingBottom());
					holder.imageCoverView.setVisibility(View.GONE);
				}
			}else{
				holder.mainDetailLayout.setPadding(20, holder.mainDetailLayout.getPaddingTop(), 
						holder.mainDetailLayout.getPaddingRight(), holder.mainDetailLayout.getPaddingBottom());
				holder.imageCoverView.setVisibility(View.GONE);
			}
		}
	
		return row;
	}
		
    /**
     * Updates every stream with this id in the current array, then asks the inspector for a
     * refresh unless the worker is stopping.
     */
    private void updateStreamLastMusicReference(int id, String music){
    	
    	// Atualiza dataset
    	for(Stream stream : this.data){
			if (stream != null && stream.getId() == id){
				stream.setLastMusicInfo(music);
			}
		}

    	if (!Thread.currentThread().isInterrupted() && !this.forceCancel.get())
    		this.datasetChanged = true;
    	
    }
    
    private synchronized boolean hasAvailableBitmapFactory(){
    	// The gate passes while the count is at most threadLimit: with a limit of 3, a caller that
    	// sees 3 still proceeds and raises it to 4. Check and increment are separate synchronized
    	// calls, so two callers can pass on the same count.
    	return bitmapFactoryCount <= threadLimit;
    }
    
    /**
     * true takes a slot and false releases one; every path that takes a slot has to release it, or
     * later callers wait for good.
     */
    private synchronized void lockUnlockBitmapFactory(boolean operation){
    	if (operation)
    		bitmapFactoryCount++;
    	else
    		bitmapFactoryCount--;
    }
    
    private synchronized boolean hasAvailableThreadCoverFactory(){
    	return threadCoverFactoryCount <= threadLimit;
    }
    
    private synchronized void lockUnlockThreadCoverFactory(boolean operation){
    	if (operation)
    		threadCoverFactoryCount++;
    	else
    		threadCoverFactoryCount--;
    }
    
    private synchronized boolean hasAvailableThreadMetadataFactory(){
    	return threadMetadataFactoryCount <= threadLimit;
    }
    
    private synchronized void lockUnlockThreadMetadataFactory(boolean operation){
    	if (operation)
    		threadMetadataFactoryCount++;
    	else
    		threadMetadataFactoryCount--;
    }
    
    /**
     * Polls every 400 ms for a bitmap slot and returns null if cancelled while waiting; otherwise
     * it decodes the image at imageUrl with the shared options. An OutOfMemoryError yields null
     * after asking for a GC, and the finally block frees the slot on the decode paths.
     */
    private Bitmap getBitmap(int streamId, boolean isCover, String imageUrl) throws Exception{

    	// Validar thread workers
    	Bitmap bitmap = null;		
    	while(!hasAvailableBitmapFactory()){
			RadioBoxLog.getInstance().log("StreamAdapterV2 - Waiting bitmap" + imageUrl);
			Thread.sleep(400);
			
			if (Thread.currentThread().isInterrupted() || this.forceCancel.get())
				return bitmap;
		}
		lockUnlockBitmapFactory(true);
		
		if (!Thread.currentThread().isInterrupted() && !this.forceCancel.get()){
			
			bitmap = null;
			try{
				// The URL's content is cast to an InputStream; if it is not one, the cast throws
				// and the caller's catch handles it.
				bitmap = BitmapFactory.decodeStream((InputStream) new URL(imageUrl).getContent(), null, options);
			}catch(OutOfMemoryError e){
				RadioBoxLog.getInstance().log("OutofMemory - warning");
				System.gc();
			}finally{
				lockUnlockBitmapFactory(false);
			}
		}
		
		return bitmap;
    }
    
    /**
     * Works like getBitmap, but loads the image that BitmapUtil keeps under the stream id instead
     * of downloading it.
     */
    private Bitmap getLocalBitmap(int streamId) throws Exception{

    	// Validate thread workers
    	Bitmap bitmap = null;		
		while(!hasAvailableBitmapFactory()){
			RadioBoxLog.getInstance().log("StreamAdapterV2 - Waiting local bitmap" + streamId);
			Thread.sleep(400);
			
			if (Thread.currentThread().isInterrupted() || this.forceCancel.get())
				return bitmap;
		}
		
		lockUnlockBitmapFactory(true);	
		if (!Thread.currentThread().isInterrupted() && !this.forceCancel.get()){
			bitmap = null;
						
			try{
				bitmap = BitmapUtil.getBitmap(streamId);
			}catch(OutOfMemoryError e){
				RadioBoxLog.getInstance().log("OutofMemory - warning");
				System.gc();
			}
			
			lockUnlockBitmapFactory(false);
		}
		
		return bitmap;
    }
    
    /**
     * The "localfile" marker fills the cover URL so that getView's non-empty URL check passes for
     * cached logos as well.
     */
    private void updateStreamLocalLogo(int streamId, Bitmap bitmap){
    	
    	// Atualiza dataset
    	for(Stream stream : this.data){
			if (stream != null && stream.getId() == streamId){
				stream.setLastMusicCoverUrl("localfile");
				
				try{
					if (Thread.currentThread().isInterrupted() || this.forceCancel.get())
						return;
					stream.setBitmapCover(bitmap);
				}catch(Exception ers){
					ers.printStackTrace();
				}catch(OutOfMemoryError e){
					e.printStackTrace();
				}
			}
		}

    	if (!Thread.currentThread().isInterrupted() && !this.forceCancel.get())
    		this.datasetChanged = true;
    }
    
    private void updateStreamLastMusicCoverReference(int id, boolean isCover, String imageUrl){
    	
    	// Under low memory nothing is changed and no refresh is requested.
    	if (context != null && context.isLowMemory != null && context.isLowMemory.get()){
    		RadioBoxLog.getInstance().log("Low memory, stoping thread");
    	}else{
    	
	    	// Atualiza dataset
	    	for(Stream stream : this.data){
				if (stream != null && stream.getId() == id){
					stream.setLastMusicCoverUrl(imageUrl);
					
					try{
						if (Thread.currentThread().isInterrupted() || this.forceCancel.get())
							return;
						// The download happens inside the loop, so a duplicate id in the array
						// would fetch and pass on the image once per match.
						Bitmap bitmap = getBitmap(id, isCover, imageUrl);
						// The downloaded bitmap is handed to BitmapUtil under the stream id, which
						// is what BitmapUtil.containsBitmap checks on a later cover run before it
						// downloads again.
						BitmapUtil.saveBitmap(id, bitmap);
						stream.setBitmapCover(bitmap);
					}catch(Exception ers){
						ers.printStackTrace();
					}catch(OutOfMemoryError e){
						e.printStackTrace();
					}
				}
			}
	
	    	if (!Thread.currentThread().isInterrupted() && !this.forceCancel.get())
	    		this.datasetChanged = true;
    	}
    	
    }
    
    private List<StreamImageLink> getStreamImageFromWeb(Stream stream, String text, boolean isMusic){
    	
    	List<StreamImageLink> urlList = new ArrayList<StreamImageLink>();
    	
    	return urlList;
    }
  
    public Stream[] getStreams(){
    	return this.data;
    }
    
    public void setStreams(Stream[] s){
    	this.data = s;
    }
    
    /**
     * Caches a row's child views so getView reaches them through the row tag rather than by
     * searching again.
     */
    static class Holder
    {
    	LinearLayout mainlayout;
    	ImageView imageCoverView;
    	ImageView imageMusicIcon;
        TextView txtStreamName;
        TextView txtLastMusicName;
        TextView txtQuality;
        TextView txtCatalog;
        TextView txtBandDial;
        TextView txtGeoCity;
        LinearLayout musicNamelayout;
        LinearLayout mainDetailLayout;
    }
    
    /**
     * Runs until cancelled, interrupted or idle: each pass posts a refresh if one is pending, then
     * starts cover work for streams still in state 0, then sleeps 1.8 s.
     */
    public class StreamListAdapterDatasetInspectorRunnable implements Runnable{

		@Override
		public void run() {
			
			int blocker = 0;
			while (!forceCancel.get() && !Thread.currentThread().isInterrupted()) {
				
				if (datasetChanged) {
					
					blocker = 0;
					Runnable r = new Runnable(){
						public void run() {
							notifyDataSetChanged();
						}
					};
					
					context.runOnUiThread(r);
					datasetChanged = false;
				}else{
					// Counts passes in a row with no pending refresh; any refresh resets it.
					blocker++;
				}
				
				// After 21 idle passes in a row (about 38 s of sleeps) the inspector exits, and no
				// new streams are queued until another adapter starts one.
				if (blocker > 20){
					RadioBoxLog.getInstance().log("StreamStatusRunnableGetCoverRunnableId BLOCK RETURN");
					break;
				}
				
				try{
					if(hasAvailableThreadCoverFactory()){
						for(Stream s : data){
							
							// Low memory ends the whole inspector, not just the current scan.
							if (context != null && context.isLowMemory != null && context.isLowMemory.get()){
					    		RadioBoxLog.getInstance().log("Low memory, stoping thread");
					    		return;
							}

							if (s != null && s.getStreamState() == 0){
								StreamStatusRunnableGetCover coverRunnable = new StreamStatusRunnableGetCover(s);
								Thread coverThread = new Thread(coverRunnable);
								coverThread.setName("StreamStatusRunnableGetCoverRunnableId" + s.getId());
								
								if (!forceCancel.get())
									threadList.add(coverThread);
								
								coverThread.start();
								// Marking the stream -1 right after starting its thread keeps the
								// next pass from queueing it again; -1 still paints as a plain
								// row.
								s.setStreamState(-1);
							}
						}
					}
				}catch(OutOfMemoryError er){
				
					RadioBoxLog.getInstance().error(er.getLocalizedMessage());
				}
					
				RadioBoxLog.getInstance().log("StreamgAdapterV2 - Waiting datasetThread");
				try {
					// Interrupting this sleep ends the inspector at once.
					Thread.sleep(1800);
				} catch (InterruptedException e) {
					return;
				}
				
				if (forceCancel.get())
					break;
			}
		}
    }
    
    /**
     * Runs once per stream after its cover step: it waits for a metadata slot, asks the playlist
     * service for the current song and cover URL, and writes whatever it gets back into the
     * dataset.
     */
    public class StreamStatusRunnableGetCoverV2 implements Runnable{

		public Stream stream;

		public StreamStatusRunnableGetCoverV2(Stream stream){
			this.stream = stream;
		}

		public void run(){
			
			while(!hasAvailableThreadMetadataFactory()){
				RadioBoxLog.getInstance().log("StreamgAdapterV2 - Waiting thread to metadata" + stream.getStreamName());
				try {
					Thread.sleep(threadSleep);
				} catch (InterruptedException e) {
					return;
				}
				
				if (Thread.currentThread().isInterrupted() || forceCancel.get())
					return;
			}
			
			lockUnlockThreadMetadataFactory(true);
			
			if (context != null && context.isLowMemory != null && context.isLowMemory.get()){
	    		RadioBoxLog.getInstance().log("Low memory, stoping thread");
	    	}else{
	    	
				// Obtem o titulo e capa da musica
				boolean ok = false;
				PlaylistCoverDTO dto = null;
				try{
					StreamPlaylistServiceClient spsc = new StreamPlaylistServiceClient();
					// Any exception from the service leaves ok false and dto null; both branches
					// below test ok first, so a failed call changes nothing.
					dto = spsc.getCurrentMetadataWithCover(stream.getId());
					ok = true;
				}catch(Exception e){
				}
				
				if (!Thread.currentThread().isInterrupted() && !forceCancel.get()){
					
					if (context != null && context.isLowMemory != null && context.isLowMemory.get()){
			    		RadioBoxLog.getInstance().log("Low memory, stoping thread");
					}else{
										
						// Obtem as imagens da musica
						if (ok && dto.getSong() != null && !dto.getSong().equals("") 
								&& dto.getCoverImageUrl() != null && !dto.getCoverImageUrl().equals("")){
							
							updateStreamLastMusicReference(stream.getId(), dto.getSong());
							updateStreamLastMusicCoverReference(stream.getId(), true, dto.getCoverImageUrl());
							
						}else if (ok && dto.getSong() != null && !dto.getSong().equals("")){
	
							updateStreamLastMusicReference(stream.getId(), dto.getSong());
							List<StreamImageLink> urlList = getStreamImageFromWeb(stream, dto.getSong(), true);
							
							if (urlList != null && urlList.size() > 0)
								updateStreamLastMusicCoverReference(stream.getId(), true, urlList.get(0).getImageUrl());
						}
					}
				}
			}
			lockUnlockThreadMetadataFactory(false);
		}
	}
    
    /**
     * Takes a cover slot, then sets the stream's logo from BitmapUtil if one is held for the id,
     * otherwise from the first link the image-link service returns, otherwise from the web search,
     * and finally starts the metadata thread for the same stream.
     */
    public class StreamStatusRunnableGetCover implements Runnable{

		public Stream stream;

		public StreamStatusRunnableGetCover(Stream stream){
			this.stream = stream;
		}

		public void run(){
			
			// Polls every threadSleep (1.2 s) for a cover slot; an interrupt or cancellation while
			// waiting ends the thread without taking one.
			while(!hasAvailableThreadCoverFactory()){
				RadioBoxLog.getInstance().log("StreamgAdapterV2 - Waiting thread to metadata" + stream.getStreamName());
				try {
					Thread.sleep(threadSleep);
				} catch (InterruptedException e) {
					return;
				}
				
				if (Thread.currentThread().isInterrupted() || forceCancel.get())
					return;
			}
			
			lockUnlockThreadCoverFactory(true);
			
			if (context != null && context.isLowMemory != null && context.isLowMemory.get()){
	    		RadioBoxLog.getInstance().log("Low memory, stoping thread");
	    	}else{
	    	
				if (BitmapUtil.containsBitmap(stream.getId())){
					
					try{
						// getLocalBitmap returns null when cancelled or out of memory, which is
						// logged as "not found" and leaves the stream without a cover.
						Bitmap bitmap = getLocalBitmap(stream.getId());
						if (bitmap != null)
							updateStreamLocalLogo(stream.getId(), bitmap);
						else
							RadioBoxLog.getInstance().log("Bitmap nao localizado");
					}catch(Exception e){
						RadioBoxLog.getInstance().log(e.getMessage());
					}
					
				}else{
				          
					StreamImageLinkServiceClient client = new StreamImageLinkServiceClient();
					
					List<StreamImageLink> urlList = client.getLinkImagesByStream(stream.getId());
					
					if (urlList != null && urlList.size() > 0){
						
						if (Thread.currentThread().isInterrupted() || forceCancel.get())
							return;
						
						// Only the first returned link is used; it is downloaded and set as the
						// cover with isCover false.
						updateStreamLastMusicCoverReference(stream.getId(), false, urlList.get(0).getImageUrl());
						
					}else{
						
						// Busca a imagem web
						urlList = getStreamImageFromWeb(stream, stream.getStreamName(), false);
						
						if (urlList != null && urlList.size() > 0){
							
							if (Thread.currentThread().isInterrupted() || forceCancel.get())
								return;
							
							updateStreamLastMusicCoverReference(stream.getId(), false, urlList.get(0).getImageUrl());
						}
					}
				}
				
				if (context != null && context.isLowMemory != null && context.isLowMemory.get()){
		    		RadioBoxLog.getInstance().log("Low memory, stoping thread");
		    	}else{
		    		// The metadata thread is started even when no cover was found, so the song
		    		// name can still appear.
		    		StreamStatusRunnableGetCoverV2 metadataRunnable = new StreamStatusRunnableGetCoverV2(stream);
					Thread metadataThread = new Thread(metadataRunnable);
					metadataThread.setName("StreamStatusRunnableGetCoverV2RunnableId" + stream.getId());
					
					if (!forceCancel.get())
						threadList.add(metadataThread);
					
					metadataThread.start();
		    	}
	    	}
			// The cover slot is released at the end of the run, after any metadata thread has
			// been started, so cover and metadata work for a stream do not overlap in slot accounting.
			lockUnlockThreadCoverFactory(false);
		}
    }
    
    public void killAllCurrentThreads(){
    	this.killCurrentThreads();
    }
    
    @Override
	public void killCurrentThreads(){
		RadioBoxLog.getInstance().log("Start to kill the thread's");
		
		this.forceCancel.set(true);
		
		try{
			options.requestCancelDecode();
		}catch(Exception ers){
			ers.printStackTrace();
		}
		
		// After this, covers still attached to streams are recycled; getView checks isRecycled
		// before drawing them.
		this.recycle();
		
		if (this.threadList != null && this.threadList.size() > 0){
			Iterator<Thread> iterator = threadList.iterator();
			
			while(iterator.hasNext()){
				
				try{
					Thread t = iterator.next();
				
					if (t != null && t.isAlive()){
						
						try {
							t.interrupt();
							t.stop();	
						} catch (Exception e) {	}
					}
				}catch(ConcurrentModificationException er){
				}
			}
		}
	}

    @Override
	public boolean hasActiveThreads(){
		
		this.forceCancel.set(true);
		
		if (this.threadList != null && this.threadList.size() > 0){
			Iterator<Thread> iterator = threadList.iterator();
			
			while(iterator.hasNext()){
				
				try{
					Thread t = iterator.next();
				
					if (t != null && t.isAlive())
						return true;
					
				}catch(ConcurrentModificationException er){
				}
			}
		}
		
		return false;
	}
     
    @Override
	public void recycle(){

    	if (this.data != null){
	    	for(Stream s : this.data){
	    		if (s != null && s.getBitmapCover() != null){
	    			try{
	    				s.getBitmapCover().recycle();
	    			}catch(Exception ers){}
	    		}
	    	}
    	}
    }
    
    /**
     * Sends a song title, the stream id and the first image URL to the playlist service's
     * setMetadataCover; urlList must hold at least one entry, or get(0) throws.
     */
    public class PlaylistCoverUpdateRunnable implements Runnable{

		public String music;
		public Stream stream;
		public List<StreamImageLink> urlList;

		public PlaylistCoverUpdateRunnable(String music, Stream stream, List<StreamImageLink> urlList){
			this.music = music;
			this.stream = stream;
			this.urlList = urlList;
		}

		public void run(){
			StreamPlaylistServiceClient streamPlaylistServiceClient = new StreamPlaylistServiceClient();
			streamPlaylistServiceClient.setMetadataCover(music, stream.getId(), urlList.get(0).getImageUrl());
		}
	}
}
