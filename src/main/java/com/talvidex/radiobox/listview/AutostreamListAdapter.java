/*
 * Backs a list of auto streams, where each row shows a stream's name, its style, the song now
 * playing and, when one is loaded, a cover image. The constructor starts two background threads.
 * One reads ICY metadata for each stream and fills in its current song. The other polls the shared
 * datasetChanged flag, posts notifyDataSetChanged to the UI thread, and starts a cover thread for
 * each stream whose state is 0. Cover threads share a counter, guarded by synchronized methods,
 * that caps how many downloads run at once; each stores its bitmap and raises datasetChanged.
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
import com.talvidex.radiobox.dto.AutoStream;
import com.talvidex.radiobox.engine.IcyStreamMeta;
import com.talvidex.radiobox.engine.RadioBoxLog;
import com.talvidex.radiobox.util.BitmapUtil;

import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class AutostreamListAdapter extends ArrayAdapter<Object> {
    /**
     * Row layout, passed to ArrayAdapter and inflated in getView for each new row.
     */
    int layoutResourceId;
    MainActivity context;

    /**
     * The same array handed to ArrayAdapter; getView reads it by position and both background
     * runnables iterate over it, so all of them see in place changes to its elements.
     */
    AutoStream data[] = null;

    /**
     * Milliseconds a cover thread sleeps between attempts to take a download slot.
     */
    int threadSleep = 1200;

    boolean dispatchCoverThread;
    /**
     * CopyOnWriteArrayList, so killAllCurrentThreads can iterate while the inspector thread is
     * still adding cover threads, without a ConcurrentModificationException.
     */
    List<Thread> threadList;

    boolean disableThreads;

    /**
     * Number of cover downloads holding a slot right now; it changes only inside the synchronized
     * lockUnlockThreadCoverFactory.
     */
    int threadCoverFactoryCount;
    /**
     * Upper bound on concurrent cover downloads, compared against threadCoverFactoryCount.
     */
    int threadLimit;

    /**
     * Public cancel switch. Once true, the inspector loop exits, waiting cover threads return,
     * getView hides covers, and new threads are no longer recorded in threadList.
     */
    public AtomicBoolean forceCancel;

    /** To check if datasourc has changed */
    boolean datasetChanged;

    BitmapFactory.Options options;


    public AutostreamListAdapter ( MainActivity context ,
                                   int layoutResourceId ,
                                   AutoStream[] data ,
                                   boolean dispatchCoverThread ) {
        super ( context , layoutResourceId , data );
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
        this.dispatchCoverThread = dispatchCoverThread;
        this.threadList = new CopyOnWriteArrayList<Thread> ( );
        this.disableThreads = false;
        this.threadCoverFactoryCount = 0;
        this.threadLimit = 3;

        this.forceCancel = new AtomicBoolean ( false );

        // Starts true so the inspector's first pass refreshes the list. The music and cover
        // threads set it; the inspector clears it after posting a refresh.
        datasetChanged = true;

        options = new BitmapFactory.Options ( );

        // forceCancel was just created false, so this thread is always recorded before it starts.
        Thread datasetInspectorThread = new Thread ( new AutoStreamListAdapterDatasetInspectorRunnable ( ) );
        datasetInspectorThread.setName ( "StreamListAdapterDatasetInspectorRunnable"
                                         + System.currentTimeMillis ( ) );
        if ( ! forceCancel.get ( ) ) {
            this.threadList.add ( datasetInspectorThread );
        }
        datasetInspectorThread.start ( );


        // The music thread makes a single pass over data and then ends; it is not polled again.
        Thread musicThread = new Thread ( new AutoStreamListAdapterDatasetMusicRunnable ( ) );
        musicThread.setName ( "AutoStreamListAdapterDatasetMusicRunnable"
                              + System.currentTimeMillis ( ) );
        if ( ! forceCancel.get ( ) ) {
            this.threadList.add ( musicThread );
        }
        musicThread.start ( );
    }

    @Override
    public View getView ( int position , View convertView , ViewGroup parent ) {
        View row = convertView;

        Holder holder = null;

        // A view is inflated only when there is no recycled one. The Holder stored in the tag
        // saves the findViewById lookups when a row is reused.
        if ( row == null ) {
            LayoutInflater inflater = context.getLayoutInflater ( );
            row = inflater.inflate ( layoutResourceId , parent , false );

            holder = new Holder ( );
            holder.mainlayout = (LinearLayout) row
                    .findViewById ( R.id.autostreamlistviewMainLayout );
            holder.txtName = (TextView) row
                    .findViewById ( R.id.autostreamlistviewName );
            holder.txtDescription = (TextView) row
                    .findViewById ( R.id.autostreamlistviewDescription );
            holder.txtMusic = (TextView) row
                    .findViewById ( R.id.autostreamlistviewCurrentMusic );
            holder.coverImg = (ImageView) row
                    .findViewById ( R.id.autostreamlistviewImageCover );
            row.setTag ( holder );
        } else {
            holder = (Holder) row.getTag ( );
        }

        // For a null element the row is returned unchanged, so a recycled row keeps what it showed
        // before.
        if ( this.data[position] != null ) {

            holder.txtName.setText ( this.data[position].description );
            holder.txtDescription.setText ( this.data[position].style );
            holder.txtMusic.setText ( this.data[position].getCurrentMusic ( ) );

            // The cover is shown only when not cancelled and the bitmap exists and is not
            // recycled. Otherwise the image is GONE and the left padding grows from 3 to 20, so
            // the text does not touch the edge.
            if ( ! forceCancel.get ( ) && this.data[position].bitmap != null
                 && ! this.data[position].bitmap.isRecycled ( ) ) {
                holder.coverImg.setVisibility ( View.VISIBLE );
                // The width and height come from the same dimension resource, so the cover is
                // square. The float pixel value is truncated by the int cast.
                holder.coverImg.getLayoutParams ( ).height = (int) ( this.context
                        .getResources ( )
                        .getDimension ( R.dimen.stream_cover_small ) );
                holder.coverImg.getLayoutParams ( ).width = (int) ( this.context
                        .getResources ( )
                        .getDimension ( R.dimen.stream_cover_small ) );
                holder.coverImg.setAdjustViewBounds ( true );
                holder.coverImg.setScaleType ( ImageView.ScaleType.FIT_XY );
                holder.coverImg.setImageBitmap ( this.data[position].bitmap );
                holder.mainlayout.setPadding ( 3 ,
                        holder.mainlayout.getPaddingTop ( ) ,
                        holder.mainlayout.getPaddingRight ( ) ,
                        holder.mainlayout.getPaddingBottom ( ) );
            } else {
                holder.mainlayout.setPadding ( 20 ,
                        holder.mainlayout.getPaddingTop ( ) ,
                        holder.mainlayout.getPaddingRight ( ) ,
                        holder.mainlayout.getPaddingBottom ( ) );
                holder.coverImg.setVisibility ( View.GONE );
            }
        }

        return row;
    }

    static class Holder {
        TextView txtName;
        TextView txtDescription;
        TextView txtMusic;
        ImageView coverImg;
        LinearLayout mainlayout;
    }

    /**
     * Whether another cover download may run now
     */
    private synchronized boolean hasAvailableThreadCoverFactory ( ) {
        // True while the count is below threadLimit. With the limit of 3, counts 0 through 2 pass.
        return ( threadCoverFactoryCount < threadLimit );
    }

    /**
     * Every lock taken in AutoStreamStatusRunnableGetCover is released at the end of its run. The
     * release is still reached when the download fails, because both Exception and
     * OutOfMemoryError are caught before it. A lock checks for a free slot and takes it in one
     * step, and returns false when none is free.
     */
    private synchronized boolean lockUnlockThreadCoverFactory ( boolean lock ) {

        // Both the check and the increment run under the adapter's monitor, so two cover threads
        // cannot both take the last slot.
        if ( lock ) {
            if ( ! hasAvailableThreadCoverFactory ( ) ) {
                return false;
            }
            threadCoverFactoryCount ++;
        } else {
            // Nothing bounds this at zero; the count stays correct only if each unlock follows a
            // lock that returned true.
            threadCoverFactoryCount --;
        }
        return true;
    }

    /**
     * Each live thread is interrupted first, which ends the sleeping loops, and then stopped.
     * Exceptions are swallowed so every remaining thread is still reached.
     */
    public void killAllCurrentThreads ( ) {

        RadioBoxLog.getInstance ( ).log ( "Start to kill the thread's" );

        this.disableThreads = true;

        if ( this.threadList != null && this.threadList.size ( ) > 0 ) {
            for ( Thread t : this.threadList ) {
                if ( t != null && t.isAlive ( ) ) {
                    try {
                        t.interrupt ( );
                        t.stop ( );
                    } catch ( Exception e ) {
                    }
                }
            }
        }
    }

    /**
     * Reads the current song of each stream from its ICY metadata
     */
    public class AutoStreamListAdapterDatasetMusicRunnable implements Runnable {

        @Override
        public void run ( ) {

            String url;
            IcyStreamMeta icyMeta;

            // The streams are read one after another on this single thread, with no check for
            // interruption or forceCancel between them.
            for ( AutoStream as : data ) {
                try {
                    if ( as.streamUrl != null && as.streamUrl.size ( ) > 0 ) {
                        // Only the first stream URL is queried for metadata.
                        url = as.streamUrl.get ( 0 ).getStreamUrl ( );
                        icyMeta = new IcyStreamMeta ( new URL ( url ) );
                        if ( icyMeta != null ) {
                            @SuppressWarnings ( "unused" ) String icyStreamMetaAuthor = icyMeta
                                    .getArtist ( );
                            @SuppressWarnings ( "unused" ) String icyStreamMetaTitle = icyMeta
                                    .getTitle ( );

                            // Stored as title then artist; for example, title "Song" and artist
                            // "Band" give "Song - Band". A failure for one stream is caught below
                            // and does not stop the rest.
                            as.currentMusic = icyMeta.getTitle ( ) + " - "
                                              + icyMeta.getArtist ( );

                            datasetChanged = true;
                        }
                    }

                } catch ( Exception ers ) {
                    if ( ParamGeral.printLog ) {
                        ers.printStackTrace ( );
                    }
                }
            }
        }
    }

    /**
     * Refreshes the list when the data changed and starts cover downloads
     */
    public class AutoStreamListAdapterDatasetInspectorRunnable implements Runnable {

        @Override
        public void run ( ) {

            // Counts consecutive passes with nothing to refresh, and resets whenever a refresh is
            // posted.
            int blocker = 0;

            while ( ! forceCancel.get ( ) && ! Thread.currentThread ( ).isInterrupted ( ) ) {

                if ( datasetChanged ) {
                    blocker = 0;
                    Runnable uiUpdate = new Runnable ( ) {
                        public void run ( ) {
                            notifyDataSetChanged ( );
                        }
                    };
                    context.runOnUiThread ( uiUpdate );
                    // The refresh runs later on the UI thread; the flag is cleared here once the
                    // refresh is posted.
                    datasetChanged = false;
                } else {
                    // An idle pass sleeps 200 ms here plus 1800 ms below, so about 2 s per pass.
                    blocker ++;
                    try {
                        Thread.sleep ( 200 );
                    } catch ( Exception ers ) {
                    }
                }

                // After 201 idle passes in a row, about 201 × 2 s ≈ 402 s, the inspector ends for
                // good. Changes made after that no longer trigger a refresh.
                if ( blocker > 200 ) {
                    RadioBoxLog.getInstance ( ).log (
                            "AutoStreamStatusRunnableGetCover BLOCKER RETURN" );
                    break;
                }

                // The slot check is made once, before the loop, and does not reserve anything.
                // Every stream with state 0 gets a thread in this pass; for example, 10 streams
                // with no slots in use start 10 threads, 3 download and 7 keep polling for a slot.
                if ( hasAvailableThreadCoverFactory ( ) ) {
                    for ( AutoStream stream : data ) {

                        if ( stream != null ) {

                            // State 0 marks a stream with no cover thread yet. It is set to -1
                            // right after the start, so later passes skip it.
                            if ( stream.state == 0 ) {

                                AutoStreamStatusRunnableGetCover coverRunnable = new AutoStreamStatusRunnableGetCover (
                                        stream );
                                Thread coverThread = new Thread ( coverRunnable );
                                coverThread.setName ( "AutoStreamStatusRunnableGetCover"
                                                      + stream.getId ( ) );
                                if ( ! forceCancel.get ( ) ) {
                                    threadList.add ( coverThread );
                                }
                                coverThread.start ( );

                                // Atualiza status
                                stream.state = -1;

                            }
                        }
                    }
                }

                RadioBoxLog.getInstance ( ).log (
                        "StreamgAdapterV2 - Waiting datasetThread" );

                try {
                    // An interrupt during this sleep ends the inspector at once.
                    Thread.sleep ( 1800L );
                } catch ( InterruptedException ex ) {
                    return;
                }

                /** Last check that can interrups the method */
                if ( forceCancel.get ( ) ) {
                    // Cancellation during the sleep ends the loop before the next refresh or cover
                    // dispatch.
                    break;
                }
            }
        }
    }

    /**
     * Loads one stream's cover, taking it from the BitmapUtil cache keyed by stream id when
     * present, and downloading and caching it otherwise.
     */
    public class AutoStreamStatusRunnableGetCover implements Runnable {

        public AutoStream stream;

        public AutoStreamStatusRunnableGetCover ( AutoStream stream ) {
            this.stream = stream;
        }

        /**
         * Polls every threadSleep ms (1200) until it takes a free slot. It returns without taking a
         * slot if interrupted or cancelled while waiting.
         */
        @Override
        public void run ( ) {

            /**
             * 'Trava' a thread caso o limite de threads esteja atingido
             */
            while ( ! lockUnlockThreadCoverFactory ( true ) ) {
                RadioBoxLog.getInstance ( ).log ( "AUTOStreamgAdapterV2 - Waiting thread to metadata" + stream.description );

                try {
                    Thread.sleep ( threadSleep );
                } catch ( InterruptedException e ) {
                    return;
                }

                // Checked after each sleep, so a cancellation is noticed within about one
                // threadSleep period.
                if ( Thread.currentThread ( ).isInterrupted ( ) || forceCancel.get ( ) ) {
                    return;
                }
            }

            Bitmap coverBitmap = null;

            try {
                // A cached bitmap avoids another network fetch when the same stream id comes up
                // again.
                if ( BitmapUtil.containsAutoStreamBitmap ( stream.id ) ) {
                    coverBitmap = BitmapUtil.getAutoStreamBitmap ( stream.id );
                } else {
                    // URL.getContent is cast to an InputStream and decoded with the shared
                    // options. Any failure lands in the catch blocks with coverBitmap still null.
                    coverBitmap = BitmapFactory.decodeStream(
                            (InputStream) new URL ( stream.coverImg )
                                    .getContent ( ) , null , options );
                    BitmapUtil.saveAutoStreamBitmap ( stream.id , coverBitmap );
                }
            } catch ( Exception exception ) {
                RadioBoxLog.getInstance ( ).log (
                        String.valueOf ( exception.getLocalizedMessage ( ) ) );
            } catch ( OutOfMemoryError ers ) {
                RadioBoxLog.getInstance ( ).log (
                        "OutofMemory - warning" );
                // Only asks the runtime to collect garbage; the stream keeps no cover and
                // execution continues to the release below.
                System.gc ( );
            }

            // The stream and the refresh flag change only on success, so a failed download leaves
            // the old bitmap, if any, in place.
            if ( coverBitmap != null ) {
                stream.bitmap = coverBitmap;
                datasetChanged = true;
            }

            // Frees the slot so a cover thread that is polling can take it on its next attempt.
            lockUnlockThreadCoverFactory ( false );
        }
    }

}
