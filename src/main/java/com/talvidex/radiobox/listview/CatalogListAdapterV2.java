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
import com.talvidex.radiobox.business.StreamBO;
import com.talvidex.radiobox.dto.Catalog;
import com.talvidex.radiobox.dto.DoubleCatalog;
import com.talvidex.radiobox.dto.Stream;
import com.talvidex.radiobox.dto.StreamImageLink;
import com.talvidex.radiobox.engine.RadioBoxLog;
import com.talvidex.radiobox.services.StreamPlaylistServiceClient;

import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Each row shows two catalogs side by side: left is always present, right may be null. The adapter
 * registers with the activity as its ThreadAdapter so the background threads it starts can later
 * be stopped through killCurrentThreads.
 */
public class CatalogListAdapterV2 extends ArrayAdapter<DoubleCatalog> implements ThreadAdapter {
	int layoutResourceId;
	MainActivity context;
	DoubleCatalog[] data = null;
	/**
	 * Milliseconds between checks for a free slot.
	 */
	int threadSleep = 1200;
	List<Thread> threadList;
	/**
	 * One options object is shared by every decode, so a single requestCancelDecode reaches all of
	 * them.
	 */
	BitmapFactory.Options options;
	/**
	 * Decodes currently holding a slot. It is changed only through the synchronized methods below.
	 */
	int bitmapFactoryCount;
	/**
	 * Raised by killCurrentThreads and polled by the worker threads to stop early.
	 */
	boolean forceCancel;
	boolean leftClick;
	int threadMetadataFactoryCount;

	static class Holder {
		LinearLayout leftLinearLayout; // wrap whole left catalog in this
		TextView leftTxtDescription; // left Catalog Description
		TextView leftTxtAvailable; // left Catalog Availability
		ImageView leftMusicImage; // left Catalog image cover
		ImageView leftPlayImage; // left play button

		LinearLayout rightLinearLayout; // wrap whole right catalog in this
		TextView rightTxtDescription; // right Catalog Description
		TextView rightTxtAvailable; // right Catalog Availability
		ImageView rightMusicImage; // right Catalog image cover
		ImageView rightPlayImage; // right play button
	}

	public CatalogListAdapterV2(MainActivity context, int layoutResourceId, DoubleCatalog[] data) {
		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.data = data;
		threadList = new CopyOnWriteArrayList<Thread>();
		options = new BitmapFactory.Options();
		bitmapFactoryCount = 0;
		forceCancel = false;
		threadMetadataFactoryCount = 0;
		// Lets the activity reach killCurrentThreads and hasActiveThreads.
		context.setThreadAdapter(this);
	}

	// --------------------------------------------
	// Setters/Getters
	// --------------------------------------------

	public boolean isLeftClick() {
		return leftClick;
	}

	public void setLeftClick(boolean leftClick) {
		this.leftClick = leftClick;
	}

	/**
	 * Left play click -> play the selected stream of the catalog
	 * 
	 * @param v
	 */
	public void leftPlayClick(View v) {
		// Set before handling so isLeftClick reports the side of this click.
		leftClick = true;
		Catalog c = (Catalog) v.getTag();
		processPlayClick(c);
	}

	/**
	 * Right play click -> play the selected stream of the catalog
	 * 
	 * @param v
	 */
	public void rightPlayClick(View v) {
		leftClick = false;
		Catalog c = (Catalog) v.getTag();
		processPlayClick(c);
	}

	/**
	 * Plays the stream at the catalog's selected pivot. Any failure in the lookup or in opening
	 * the view is printed and the click is ignored.
	 */
	public void processPlayClick(Catalog c) {
		try {
			// get logic stream
			int pivot = c.getSelectedPivot();
			Stream s = c.getPivotStream()[pivot];
			// open the play view with the selected stream
			context.createPlayView(s);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Left click to catalog -> open new view
	 * 
	 * @param v
	 */
	public void leftCatalogClick(View v) {
		leftClick = true;
		Catalog catalog = (Catalog) v.getTag();
		context.onSelectedCatalog(catalog);
	}

	/**
	 * Right click to catalog -> open new view
	 * 
	 * @param v
	 */
	public void rightCatalogClick(View v) {
		leftClick = false;
		Catalog catalog = (Catalog) v.getTag();
		context.onSelectedCatalog(catalog);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View row = convertView;
		Holder holder = null;

		// first buildup
		if (row == null) {

			// creates layout
			LayoutInflater inflater = context.getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);

			// create holder
			holder = new Holder();
			holder.leftLinearLayout = (LinearLayout) row.findViewById(R.id.catalogListViewV2LeftLinearMainLayout);
			holder.leftTxtDescription = (TextView) row.findViewById(R.id.catalogListViewV2LeftDescription);
			holder.leftTxtAvailable = (TextView) row.findViewById(R.id.catalogListViewV2LeftAvailable);
			holder.leftMusicImage = (ImageView) row.findViewById(R.id.catalogListViewV2LeftImage);
			holder.leftPlayImage = (ImageView) row.findViewById(R.id.catalogListViewV2LeftPlayImage);

			holder.rightLinearLayout = (LinearLayout) row.findViewById(R.id.catalogListViewV2RightLinearMainLayout);
			holder.rightTxtDescription = (TextView) row.findViewById(R.id.catalogListViewV2RightDescription);
			holder.rightTxtAvailable = (TextView) row.findViewById(R.id.catalogListViewV2RightAvailable);
			holder.rightMusicImage = (ImageView) row.findViewById(R.id.catalogListViewV2RightImage);
			holder.rightPlayImage = (ImageView) row.findViewById(R.id.catalogListViewV2RightPlayImage);

			// ----------------------------------------
			// prepares click listeners
			// ----------------------------------------
			holder.leftLinearLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					leftCatalogClick(v);
				}
			});

			holder.rightLinearLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					rightCatalogClick(v);
				}
			});

			holder.leftPlayImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					leftPlayClick(v);
				}
			});

			holder.rightPlayImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					rightPlayClick(v);
				}
			});

			// ----------------------------------------
			// Associate holder with the view
			// ----------------------------------------
			row.setTag(holder);

		} else {
			holder = (Holder) row.getTag();
		}

		// ---------------------------------------
		// set left values
		// ---------------------------------------
		Catalog leftCatalog = data[position].getLeftCatalog();
		Catalog rightCatalog = data[position].getRightCatalog();

		holder.leftTxtDescription.setText(leftCatalog.getDescription());
		holder.leftTxtAvailable.setText(String.valueOf(leftCatalog.getAvailable()));
		// Status 0 means metadata has not been requested yet. Setting it to 1 right after starting
		// the thread keeps it to one thread per catalog, even though getView runs again for the
		// same position on every scroll.
		if (leftCatalog.getStatus() == 0) { // unknow
			// -----------------------------
			// start other thread to get the
			// cover image and store in another
			// thread
			// -----------------------------
			CatalogCoverRunnableGetMetaDataV2 catalogCoverRunnableGetMetaDataV2 = new CatalogCoverRunnableGetMetaDataV2(
					this.context, leftCatalog, position);
			Thread t = new Thread(catalogCoverRunnableGetMetaDataV2);
			// add to thread list
			threadList.add(t);
			t.setName("CatalogListAdaptarV2GetMetadataId" + leftCatalog.getId());
			t.start();
			// prevent to re-generate the cover image
			leftCatalog.setStatus(1);

		}

		// Covers may have been recycled by killCurrentThreads. Drawing a recycled bitmap throws,
		// so those are skipped.
		if (leftCatalog.getCover() != null) {
			if (leftCatalog.getCover().isRecycled() == false) {
				holder.leftMusicImage.setImageBitmap(leftCatalog.getCover());
				holder.leftMusicImage.setAdjustViewBounds(true);
				holder.leftMusicImage.setScaleType(ImageView.ScaleType.FIT_XY);
			}
		} else {
			// Clear the image so a reused row does not keep showing the previous catalog's cover.
			holder.leftMusicImage.setImageBitmap(null);
		}

		// The click handlers read the catalog back from these tags.
		holder.leftLinearLayout.setTag(leftCatalog);
		holder.leftPlayImage.setTag(leftCatalog);

		// ---------------------------------------
		// set right values
		// ---------------------------------------
		if (rightCatalog != null) {
			holder.rightTxtDescription.setText(rightCatalog.getDescription());
			holder.rightTxtAvailable.setText(String.valueOf(rightCatalog.getAvailable()));
			if (rightCatalog.getStatus() == 0) { // unknow
				// -----------------------------
				// start other thread to get the
				// cover image and store in another
				// thread
				// -----------------------------
				CatalogCoverRunnableGetMetaDataV2 catalogCoverRunnableGetMetaDataV2 = new CatalogCoverRunnableGetMetaDataV2(
						this.context, rightCatalog, position);
				Thread t = new Thread(catalogCoverRunnableGetMetaDataV2);
				// add to thread list
				threadList.add(t);
				t.setName("CatalogListAdaptarV2GetMetadataId" + rightCatalog.getId());
				t.start();
				// prevent to re-generate the cover image
				rightCatalog.setStatus(1);

			}

			if (rightCatalog.getCover() != null) {
				if (rightCatalog.getCover().isRecycled() == false) {
					holder.rightMusicImage.setImageBitmap(rightCatalog.getCover());
					holder.rightMusicImage.setAdjustViewBounds(true);
					holder.rightMusicImage.setScaleType(ImageView.ScaleType.FIT_XY);
				}
			} else {
				holder.rightMusicImage.setImageBitmap(null);
			}

			holder.rightLinearLayout.setTag(rightCatalog);
			holder.rightPlayImage.setTag(rightCatalog);
		}

		return row;
	}

	/**
	 * A slot is free while the count is 0 to 4, so up to five decodes are meant to run at once.
	 */
	private synchronized boolean hasAvailableBitmapFactory() {
		return (bitmapFactoryCount <= 4);
	}

	/**
	 * true takes a slot and false releases one. The method is synchronized because worker threads
	 * update the count concurrently.
	 */
	private synchronized void lockUnlockBitmapFactory(boolean lock) {

		if (lock) {
			bitmapFactoryCount++;
		} else {
			bitmapFactoryCount--;
		}
	}

	private synchronized boolean hasAvailableThreadMetadataFactory() {
		return (threadMetadataFactoryCount <= 4);
	}

	/**
	 * true takes a slot only if one is free, checking and counting in one step, and returns false
	 * when none is; false releases one.
	 */
	private synchronized boolean lockUnlockThreadMetadataFactory(boolean lock) {

		if (lock) {
			if (!hasAvailableThreadMetadataFactory()) {
				return false;
			}
			threadMetadataFactoryCount++;
		} else {
			threadMetadataFactoryCount--;
		}
		return true;
	}

	/**
	 * Waits for a decode slot, polling every threadSleep ms, then downloads and decodes the image.
	 * Returns null if cancelled while waiting or if decoding runs out of memory. An interrupted
	 * sleep throws to the caller.
	 */
	private Bitmap getBitmap(String imageUrl) throws Exception {
		// -----------------
		// Create stream
		// -----------------
		Bitmap bitmap = null;

		// will wait a bitmap create factory slot to be free
		while (hasAvailableBitmapFactory() == false) {

			RadioBoxLog.getInstance().log("CatalogAdapterV2 - Waiting bitmap" + imageUrl);

			Thread.sleep(threadSleep);

			// user finished the activity -> took too long to wait
			if (Thread.currentThread().isInterrupted() || forceCancel) {

				// user had canceled or too long time -> goodbye
				return null;

			}
		}

		lockUnlockBitmapFactory(true); // locks

		// ask if thread interrupted
		if (Thread.currentThread().isInterrupted() == false && forceCancel == false) {
			bitmap = null;
			try {
				// The shared options object lets killCurrentThreads abort this decode through
				// requestCancelDecode.
				bitmap = BitmapFactory.decodeStream((InputStream) new URL(imageUrl).getContent(), null, options);

			} catch (OutOfMemoryError e) {
				RadioBoxLog.getInstance().log("OutofMemory - warning");
				// trying to save memory
				System.gc();
			}

			lockUnlockBitmapFactory(false); // unlocks
		}

		return bitmap;
	}

	/**
	 * Loads the cover for the first catalog whose id matches, trying the first URL and then the
	 * second. The break stops the scan after one match. With fewer than two URLs the fallback's
	 * IndexOutOfBoundsException is caught and printed.
	 */
	private void updateCatalogCoverReference(int id, List<StreamImageLink> urlList) {

		boolean changed = false;

		// update catalog-id-reference
		for (DoubleCatalog c : data) {
			Catalog l = c.getLeftCatalog();
			Catalog r = c.getRightCatalog();

			if (l != null) {
				if (l.getId() == id) {

					try {
						Bitmap bitmap = getBitmap(urlList.get(0).getImageUrl());
						l.setCover(bitmap);
						changed = true;
						break;

					} catch (Exception e) {
						// ask if user canceled
						if (Thread.currentThread().isInterrupted() || forceCancel) {
							return;
						}
						// try to get second option
						try {
							Bitmap bitmap = getBitmap(urlList.get(1).getImageUrl());
							l.setCover(bitmap);
							changed = true;
							break;
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					}
				}
			}

			if (r != null) {
				if (r.getId() == id) {
					try {
						Bitmap bitmap = getBitmap(urlList.get(0).getImageUrl());
						r.setCover(bitmap);
						changed = true;
						break;

					} catch (Exception e) {
						// ask if user canceled
						if (Thread.currentThread().isInterrupted() || forceCancel) {
							return;
						}
						// try to get second option
						try {
							Bitmap bitmap = getBitmap(urlList.get(1).getImageUrl());
							r.setCover(bitmap);
							changed = true;
							break;
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					}
				}
			}

		}

		// ----------------------------
		// will only update the thread
		// if caller is not interrupted
		// ----------------------------
		if (changed && Thread.currentThread().isInterrupted() == false || forceCancel == true) {
			Runnable r = new Runnable() {
				@Override
				public void run() {
					notifyDataSetChanged(); // will reprint the screen
				}
			};

			// sends message to update the screen on the UI thread
			context.runOnUiThread(r);
		}
	}

	/**
	 * Steps run in this order: pending decodes are cancelled, threads are interrupted, covers are
	 * recycled, and only then is forceCancel raised for loops still polling. Each step has its own
	 * try so one failure does not skip the rest.
	 */
	@Override
	public void killCurrentThreads() {

		RadioBoxLog.getInstance().log("Start to kill the thread's");
		try {
			options.requestCancelDecode();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		try {
			// threadList is never cleared, so this also visits threads that have already finished.
			if (threadList != null && threadList.size() > 0) {
				for (Thread t : threadList) {
					if (t != null) {
						try {
							t.interrupt();
						} catch (Exception ex) {
							ex.printStackTrace();
						}

						try {
							t.stop();
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				}
			}
		} catch (Exception ex) {
			// do nothing
		}

		if (data != null) {
			// try to save memory by recycling catalog bitmap
			for (DoubleCatalog dc : data) {
				if (dc.getLeftCatalog() != null && dc.getLeftCatalog().getCover() != null) {
					dc.getLeftCatalog().getCover().recycle();
				}
				if (dc.getRightCatalog() != null && dc.getRightCatalog().getCover() != null) {
					dc.getRightCatalog().getCover().recycle();
				}
			}
		}

		// will unlock the get bitmap wait loop
		this.forceCancel = true;

	}

	/**
	 * True while any thread this adapter started is still alive.
	 */
	@Override
	public boolean hasActiveThreads() {
		if (threadList != null && threadList.size() > 0) {
			// any registered thread still running?
			for (Thread t : threadList) {
				if (t != null && t.isAlive()) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void recycle() {
	}

	/**
	 * Runnable started with the current music of the catalog; does nothing
	 */
	public class CatalogStatusRunnableGetCoverV2 implements Runnable {

		public int position;
		public String music;
		public Catalog catalog;

		public CatalogStatusRunnableGetCoverV2(Catalog catalog, String music, int position) {
			this.position = position;
			this.music = music;
			this.catalog = catalog;
		}

		@Override
		public void run() {
		}

	}

	/**
	 * Thread to get the current metadata of the selected catalog
	 * 
	 */
	public class CatalogCoverRunnableGetMetaDataV2 implements Runnable {
		public MainActivity mainActivity;
		public int position;
		public Catalog catalog;

		public CatalogCoverRunnableGetMetaDataV2(MainActivity mainActivity, Catalog catalog, int position) {
			this.mainActivity = mainActivity;
			this.position = position;
			this.catalog = catalog;
		}

		public void run() {

			// will wait until it takes a free metadata creation
			// factory slot
			while (lockUnlockThreadMetadataFactory(true) == false) {
				RadioBoxLog.getInstance().log("CatalogAdapterV2 - Waiting thread to" + catalog.getDescription());
				try {
					Thread.sleep(threadSleep);
				} catch (InterruptedException e) {
					// Interrupted while waiting: leave before taking a slot.
					return;
				}

				// user finished the activity -> took too long to wait
				if (Thread.currentThread().isInterrupted() || forceCancel) {
					// user had canceled or too long time -> goodbye
					return;
				}
			}

			// get the current playlist music using the first pivot

			boolean ok = false;

			String music = null;

			// select pivot name to get music
			StreamBO streamBO = new StreamBO(this.mainActivity);
			// Pivot streams are stored before any metadata call, so processPlayClick can find them
			// even if every metadata request fails.
			catalog.setPivotStream(streamBO.getStreamPivotByCatalog(catalog.getId(), null));
			streamBO.close();

			if (Thread.currentThread().isInterrupted() == false) {

				// try by first instance stream
				try {
					StreamPlaylistServiceClient spsc = new StreamPlaylistServiceClient();
					// If there are fewer pivots than the index used, the array access throws and
					// is treated like a failed request.
					music = spsc.getCurrentMetadata(catalog.getPivotStream()[0].getId());
					ok = true;
					// This index decides which stream processPlayClick plays.
					catalog.setSelectedPivot(0);
				} catch (Exception ex) {
				}

				if (Thread.currentThread().isInterrupted() == false && forceCancel == false) {

					// try by second instance stream
					if (ok == false || music == null || music.equals("")) {
						try {
							StreamPlaylistServiceClient spsc = new StreamPlaylistServiceClient();
							music = spsc.getCurrentMetadata(catalog.getPivotStream()[1].getId());
							ok = true;
							catalog.setSelectedPivot(1);
						} catch (Exception ex) {
							ok = false;
						}
					}

					if (Thread.currentThread().isInterrupted() == false && forceCancel == false) {

						// try by third instance stream
						if (ok == false || music == null || music.equals("")) {
							try {
								StreamPlaylistServiceClient spsc = new StreamPlaylistServiceClient();
								music = spsc.getCurrentMetadata(catalog.getPivotStream()[2].getId());
								ok = true;
								catalog.setSelectedPivot(2);
							} catch (Exception ex) {
								ok = false;
							}
						}

						if (Thread.currentThread().isInterrupted() == false && forceCancel == false) {

							if (ok == true && music != null && music.equals("") == false) {
								// -----------------------------
								// start other thread with the
								// current music of the catalog
								// -----------------------------
								CatalogStatusRunnableGetCoverV2 coverRunnable = new CatalogStatusRunnableGetCoverV2(catalog,
										music, position);
								Thread coverThread = new Thread(coverRunnable);
								coverThread.setName("CatalogStatusRunnableGetCoverV2MetadataId" + catalog.getId());
								// add to thread list
								threadList.add(coverThread);
								coverThread.start();
							}
							lockUnlockThreadMetadataFactory(false); // unlock metadata thread
						}
					}
				}
			}
		}
	}
}
