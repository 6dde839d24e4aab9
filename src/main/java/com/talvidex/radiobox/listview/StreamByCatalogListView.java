/*
 * Shows an array of Stream objects as list rows with name, first-server bitrate, a favourite
 * toggle and a background colour for the stream's state. Binding a row whose state is 0 starts a
 * background thread that fetches the first server's URL. The same step marks the state -1, and the
 * thread later writes 1, 2 or 3 back through updateStreamStatusReference, which refreshes the list
 * on the UI thread. Tapping the favourite image saves the change through FavoritesBO and updates
 * the array via updateArrayReference. killAllCurrentThreads sets disableThreads and interrupts
 * live probes, so probes that check the flag afterwards write no result.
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
import com.talvidex.radiobox.business.FavoritesBO;
import com.talvidex.radiobox.dto.Stream;
import com.talvidex.radiobox.engine.InternetUtil;
import com.talvidex.radiobox.engine.RadioBoxLog;

import java.util.ArrayList;
import java.util.List;

public class StreamByCatalogListView extends ArrayAdapter<Object> {

    int layoutResourceId;
    MainActivity context;
    /**
     * Array shared by getView, the probe threads and both update methods; stream state and
     * favourite flag are changed in place on its elements.
     */
    Stream data[] = null;
    /**
     * Holds each probe thread started by getView so killAllCurrentThreads can interrupt the ones
     * still alive.
     */
    List<Thread> threadList;
    /**
     * Once killAllCurrentThreads sets it, getView starts no new probes and running probes skip
     * their work; nothing in this class sets it back to false.
     */
    boolean disableThreads;

    public StreamByCatalogListView(MainActivity context, int layoutResourceId, Stream[] data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
        this.threadList = new ArrayList<Thread>();
        this.disableThreads = false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        Holder holder = null;

        if (row == null) {

            LayoutInflater inflater = context.getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new Holder();
            holder.mainlayout = (LinearLayout) row.findViewById(R.id.streamByCatalogListViewMainLayout);
            holder.txtStreamName = (TextView) row.findViewById(R.id.layoutStreamByCatalogDescription);
            holder.txtStreamQuality = (TextView) row.findViewById(R.id.layoutStreamByCatalogQuality);
            holder.favImage = (ImageView) row.findViewById(R.id.layoutStreamByCatalogFavoriteImage);

            row.setTag(holder);
        } else {
            holder = (Holder) row.getTag();
        }

        // The Stream rides on the image's tag and is refreshed on each bind, so the click listener
        // of a recycled row acts on the stream it now shows.
        holder.favImage.setTag(data[position]);
        holder.txtStreamName.setText(data[position].getStreamName());

        // Only the first server's bitrate is shown; with a null or empty server list the field is
        // blanked so a recycled row shows no old value.
        if (data[position].getListStreamServer() != null && data[position].getListStreamServer().size() > 0) {
            holder.txtStreamQuality.setText(data[position].getListStreamServer().get(0).getStreamQuality() + " Kbps");
        } else {
            holder.txtStreamQuality.setText("");
        }

        if (data[position].isFavorite()) {
            holder.favImage.setImageResource(R.drawable.favplaytrue);
        } else {
            holder.favImage.setImageResource(R.drawable.favplayfalse);
        }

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

        // A new listener is attached on each bind; it flips the tagged stream's favourite flag,
        // stores the change and lets updateArrayReference redraw the list.
        holder.favImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FavoritesBO favoritesBO = new FavoritesBO(context);
                Stream stream = (Stream) v.getTag();
                boolean newStatus = !stream.isFavorite();
                if (newStatus) {
                    favoritesBO.addFavorite(stream.getId());
                } else {
                    favoritesBO.removeFavorite(stream.getId());
                }
                updateArrayReference(stream.getId(), newStatus);
            }
        });

        //atualiza a lista
        if (disableThreads == false && data[position].getStreamState() == 0) {
            // Only state 0 starts a probe; the position passed along sets the runnable's start
            // delay.
            Runnable r = new StreamStatusRunnable(data[position], position);
            Thread t = new Thread(r);
            threadList.add(t);
            // Setting -1 before the thread starts keeps later getView calls for this row from
            // starting a second probe while the first runs, and the row still gets the state 0
            // colour.
            data[position].setStreamState(-1);
            t.start();
        }


        return row;
    }

    /*
     * 0 e -1=branco, 1=verde, 2=vermelho e 3=amarelo
     */
    public void updateStreamStatusReference(Integer id, int status) {
        // Each element with a matching id gets the status, so duplicate ids are all updated.
        for (Stream stream : data) {
            if (stream.getId() == id) {
                stream.setStreamState(status);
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

    /**
     * Probe for a single stream, run on its own thread started from getView.
     */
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
                // Staggers probes by 100 ms per position, so row 7 waits 700 ms; an interrupt ends
                // the sleep early and is otherwise ignored.
                Thread.sleep((this.position) * 100);
            } catch (InterruptedException e) {
            }

            // Checked after the sleep, so a thread woken by killAllCurrentThreads skips the
            // network call.
            if (disableThreads == false) {
                long start = System.currentTimeMillis();
                // 2 is kept when the fetch throws or returns a null or blank first line; a stream
                // with no servers passes an empty uri to the fetch.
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
                // A reply that arrived but took over 15000 ms becomes 3 instead of 1, for example
                // a success after 16 seconds.
                if (ret == 1) {
                    long end = System.currentTimeMillis();
                    if ((end - start) > 15000) {
                        ret = 3;
                    }
                }
                if (disableThreads == false) {
                    StreamByCatalogListView.this.updateStreamStatusReference(this.stream.getId(), ret);
                }
            }
        }
    }

    /**
     * Called from the click listener on the UI thread, so it notifies the adapter directly.
     */
    public void updateArrayReference(Integer id, boolean fav) {
        for (Stream stream : data) {
            if (stream.getId() == id) {
                stream.setFavorite(fav);
            }
        }
        notifyDataSetChanged();
    }

    static class Holder {

        LinearLayout mainlayout;
        TextView txtStreamName;
        TextView txtStreamQuality;
        ImageView favImage;
    }

    /**
     * The flag is set before interrupting so threads woken from their sleep see it; exceptions
     * from interrupt are swallowed so the loop goes on to the remaining threads.
     */
    public void killAllCurrentThreads() {
        RadioBoxLog.getInstance().log("Start to kill the thread's");
        this.disableThreads = true;
        if (this.threadList != null && this.threadList.size() > 0) {
            for (Thread t : this.threadList) {
                if (t != null && t.isAlive()) {
                    try {
                        t.interrupt();
                    } catch (Exception e) {
                    }
                }
            }
        }
    }
}
