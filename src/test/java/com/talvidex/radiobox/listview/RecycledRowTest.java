/*
 * Builds rows with both stream list adapters. A row made for one position is then passed back as
 * convertView for another, as ListView does while scrolling, and the test checks the reused row.
 * Launcher.startFresh gives a new MainActivity before each test. The ListView serves only as the
 * parent argument of getView.
 */
package com.talvidex.radiobox.listview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talvidex.radiobox.Launcher;
import com.talvidex.radiobox.MainActivity;
import com.talvidex.radiobox.R;
import com.talvidex.radiobox.dto.Stream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A list row that the list hands back for another position shows that position's stream only.
 */
@RunWith(RobolectricTestRunner.class)
public class RecycledRowTest {

    private MainActivity main;
    private ListView parent;

    @Before
    public void start() throws Exception {
        main = Launcher.startFresh();
        parent = new ListView(main);
    }

    @Test
    public void aStreamRowReusedForAnUnprobedStreamOrAnEmptyEntry() {
        Stream online = new Stream(1);
        // Only the first stream gets state 1; the second keeps its default, so the reused row must
        // not keep the first stream's look.
        online.setStreamState(1);
        StreamListAdapter adapter = new StreamListAdapter(main, R.layout.stream_listview,
                new Stream[] { online, new Stream(2), null }, false);
        View row = adapter.getView(0, null, parent);
        adapter.getView(1, row, parent);
        // After reuse for the second stream, the main layout's background must be the branco color
        // again.
        assertEquals(main.getResources().getColor(R.color.branco),
                ((ColorDrawable) row.findViewById(R.id.streamMainLayout).getBackground()).getColor());

        // Position 2 holds null; clicking the favorite area of a row reused for that empty entry
        // must not throw.
        adapter.getView(2, row, parent);
        row.findViewById(R.id.layoutStreamFavoriteImage).performClick();
    }

    @Test
    public void aRowReusedFromAStreamWithoutLocationShowsTheNextOnesLocation() {
        Stream chicago = new Stream(2);
        chicago.setGeoCityDescr("Chicago");
        StreamListAdapterV2 adapter = new StreamListAdapterV2(main, R.layout.stream_listview_v2,
                new Stream[] { new Stream(1), chicago });
        View row = adapter.getView(0, null, parent);
        adapter.getView(1, row, parent);
        adapter.killCurrentThreads();
        TextView city = (TextView) row.findViewById(R.id.streamListAdapterV2GeoCity);
        // The first stream has no city, so its row may have hidden or shrunk the city view;
        // measuring shows that it has real height again for Chicago.
        city.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        assertEquals(View.VISIBLE, city.getVisibility());
        assertTrue(city.getMeasuredHeight() > 0);
    }
}
