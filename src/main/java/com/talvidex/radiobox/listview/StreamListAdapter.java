/*
 * Shows an array of Stream objects as list rows with name, first-server bitrate, catalog
 * description, band and dial, a favourite toggle and a state-coloured background; a null entry
 * gets a placeholder row. When dispatchStreamStatusThread is true, binding a row in state 0 starts
 * a background probe of the first server URL. The probe reports back through
 * updateStreamStatusReference, which posts the refresh to the UI thread. Favourite taps are stored
 * through FavoritesBO, passed to the activity's invokeFunction and mirrored in the array by
 * updateArrayReference. killAllCurrentThreads sets disableThreads, then interrupts and stops live
 * probes.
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
import com.talvidex.radiobox.WebServiceFunction;
import com.talvidex.radiobox.business.FavoritesBO;
import com.talvidex.radiobox.dto.Stream;
import com.talvidex.radiobox.engine.InternetUtil;
import com.talvidex.radiobox.engine.RadioBoxLog;

import java.util.ArrayList;
import java.util.List;

public class StreamListAdapter extends ArrayAdapter<Object> {

    int layoutResourceId;
    MainActivity context;
    /**
     * May contain null entries; getView and both update methods check for null before touching an
     * element.
     */
    Stream data[] = null;
    List<Thread> threadList;
    boolean disableThreads;
    /**
     * Set only in the constructor; when false, getView starts no status probes and rows keep
     * whatever state their streams already hold.
     */
    boolean dispatchStreamStatusThread;

    public StreamListAdapter(MainActivity context, int layoutResourceId, Stream[] data, boolean dispatchStreamStatusThread) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
        this.dispatchStreamStatusThread = dispatchStreamStatusThread;
        this.threadList = new ArrayList<Thread>();
        this.disableThreads = false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        Holder holder = null;

        // A null convertView means a new row is inflated and its Holder built; otherwise the
        // Holder cached in the recycled row's tag is reused.
        if (row == null) {

            LayoutInflater inflater = context.getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);


            holder = new Holder();
            holder.mainlayout = (LinearLayout) row.findViewById(R.id.streamMainLayout);
            holder.txtStreamName = (TextView) row.findViewById(R.id.layoutStreamDescription);
            holder.txtStreamQuality = (TextView) row.findViewById(R.id.layoutStreamQuality);
            holder.txtCatalogDescription = (TextView) row.findViewById(R.id.layoutStreamCatalogName);
            holder.txtBandDial = (TextView) row.findViewById(R.id.layoutStreamBandDial);
            holder.favImage = (ImageView) row.findViewById(R.id.layoutStreamFavoriteImage);

            row.setTag(holder);
        } else {
            holder = (Holder) row.getTag();
        }

        // Null entries take the else branch and render as a placeholder row.
        if (data[position] != null) {
            // Re-tagging on each bind makes the click listener of a recycled row act on the stream
            // it now shows.
            holder.favImage.setTag(data[position]);
            holder.txtStreamName.setText(data[position].getStreamName());

            // Only the first server's bitrate is shown; with a null or empty server list the field
            // is blanked so a recycled row shows no old value.
            if (data[position].getListStreamServer() != null && data[position].getListStreamServer().size() > 0) {
                holder.txtStreamQuality.setText(data[position].getListStreamServer().get(0).getStreamQuality() + " Kbps");
            } else {
                holder.txtStreamQuality.setText("");
            }
            holder.txtCatalogDescription.setText(data[position].getCatalogDescription());
            // Band and dial are joined with a single space.
            holder.txtBandDial.setText(data[position].getBand() + " " + data[position].getDial());

            //0 e -1=branco, 1=verde, 2=vermelho e 3=amarelo
            if (data[position].getStreamState() == 1) {
                holder.mainlayout.setBackgroundColor(context.getResources().getColor(R.color.streamOnLine));
            } else if (data[position].getStreamState() == 2) {
                holder.mainlayout.setBackgroundColor(context.getResources().getColor(R.color.streamOffLine));
            } else if (data[position].getStreamState() == 3) {
                holder.mainlayout.setBackgroundColor(context.getResources().getColor(R.color.streamBusy));
            } else if (data[position].getStreamState() == 0 || data[position].getStreamState() == -1) {
                holder.mainlayout.setBackgroundColor(context.getResources().getColor(R.color.branco));
            }

            if (data[position].isFavorite()) {
                holder.favImage.setImageResource(R.drawable.favplaytrue);
            } else {
                holder.favImage.setImageResource(R.drawable.favplayfalse);
            }

            // Besides the local FavoritesBO change, each toggle calls invokeFunction with the
            // matching favourite function and the stream id; updateArrayReference then redraws the
            // list.
            holder.favImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FavoritesBO favoritesBO = new FavoritesBO(context);
                    Stream stream = (Stream) v.getTag();
                    boolean newStatus = !stream.isFavorite();
                    if (newStatus) {
                        favoritesBO.addFavorite(stream.getId());
                        context.invokeFunction(WebServiceFunction.STREAM_FAVORITE_TRUE, stream.getId(), 3);
                    } else {
                        favoritesBO.removeFavorite(stream.getId());
                        context.invokeFunction(WebServiceFunction.STREAM_FAVORITE_FALSE, stream.getId(), 3);
                    }
                    updateArrayReference(stream.getId(), newStatus);
                }
            });

            //atualiza a lista
            if (dispatchStreamStatusThread && disableThreads == false && data[position].getStreamState() == 0) {
                // A probe starts only when the constructor flag allows it, threads have not been
                // killed and the stream is still in state 0.
                Runnable r = new StreamStatusRunnable(data[position], position);
                Thread t = new Thread(r);
                threadList.add(t);
                // Setting -1 before the thread starts keeps later getView calls for this row from
                // starting a second probe, and the row still gets the state 0 colour.
                data[position].setStreamState(-1);
                t.start();
            }
        } else {
            // A placeholder string replaces the Stream in the tag, so no stale Stream stays
            // attached to the image.
            holder.favImage.setTag("----");
            // a reused row keeps no listener, icon or colour of the stream it showed before
            holder.favImage.setOnClickListener(null);
            holder.favImage.setImageDrawable(null);
            holder.mainlayout.setBackgroundColor(context.getResources().getColor(R.color.branco));
            holder.txtStreamName.setText("----");
            holder.txtStreamQuality.setText("----");
            holder.txtCatalogDescription.setText("----");
            holder.txtBandDial.setText("----");
        }

        return row;
    }

    /*
     * 0 e -1=branco, 1=verde, 2=vermelho e 3=amarelo
     */
    public void updateStreamStatusReference(Integer id, int status) {
        // Skips null slots; each non-null stream with a matching id gets the status.
        for (Stream stream : data) {

            if (stream != null) {
                if (stream.getId() == id) {
                    stream.setStreamState(status);
                }
            }
        }

        // This runs on probe threads, so notifyDataSetChanged is posted to the UI thread through
        // runOnUiThread rather than called here.
        Runnable r = new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();

            }
        };
        context.runOnUiThread(r);

    }

    public class StreamStatusRunnable implements Runnable {

        public int position;
        public Stream stream;

        public StreamStatusRunnable(Stream stream, int position) {
            this.position = position;
            this.stream = stream;
        }

        @Override
        public void run() {
            try {
                // Same 100 ms per position stagger, so row 3 waits 300 ms; an interrupt only ends
                // the sleep, and the probe below still runs.
                Thread.sleep((this.position) * 100);
            } catch (InterruptedException e) {
            }
            long start = System.currentTimeMillis();
            // 2 is kept when the fetch throws or returns a null or blank first line; a stream with
            // no servers passes an empty uri to the fetch.
            int ret = 2;
            try {
                String uri = "";
                if (this.stream.getListStreamServer() != null && this.stream.getListStreamServer().size() > 0) {
                    uri = this.stream.getListStreamServer().get(0).getStreamUrl();
                }
                String src = InternetUtil.getFirstLineSourceFromURI(uri);
                ret = (src != null && !src.trim().equals("")) ? 1 : 2;
            } catch (Exception e) {
            }
            if (ret == 1) {
                long end = System.currentTimeMillis();
                // A reply that arrived but took over 15000 ms becomes 3 instead of 1.
                if ((end - start) > 15000) {
                    ret = 3;
                }
            }
            // Only the write-back checks disableThreads, so a probe finishing after
            // killAllCurrentThreads discards its result.
            if (disableThreads == false) {
                StreamListAdapter.this.updateStreamStatusReference(this.stream.getId(), ret);
            }
        }
    }

    /**
     * Called from the click listener on the UI thread, so it notifies the adapter directly.
     */
    public void updateArrayReference(Integer id, boolean fav) {
        for (Stream stream : data) {
            if (stream != null) {
                if (stream.getId() == id) {
                    stream.setFavorite(fav);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * View holder cached in each row's tag so recycled rows skip the findViewById lookups.
     */
    static class Holder {

        LinearLayout mainlayout;
        TextView txtStreamName;
        TextView txtStreamQuality;
        TextView txtCatalogDescription;
        TextView txtBandDial;
        ImageView favImage;
    }

    /**
     * The flag is set first so finishing probes discard their results; each live thread is then
     * interrupted and stopped, and exceptions are swallowed so the loop goes on to the remaining
     * threads.
     */
    public void killAllCurrentThreads() {
        RadioBoxLog.getInstance().log("Start to kill the thread's");
        this.disableThreads = true;
        if (this.threadList != null && this.threadList.size() > 0) {
            for (Thread t : this.threadList) {
                if (t != null && t.isAlive()) {
                    try {
                        t.interrupt();
                        t.stop();
                    } catch (Exception e) {
                    }
                }
            }
        }
    }
}
