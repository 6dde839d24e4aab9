/*
 * Plays catalog streams through the play screen and the playback service, using the stations
 * started by Launcher. play opens the what's-hot list, taps the row with the wanted id, presses
 * play and waits for the playing status. The other tests then drive pause, stop, now-playing
 * titles, the ad banner, returning to the screen, the notification's stop action, failing
 * addresses and the URL tab. Every state is read from the play view's status text or from
 * NativePlayService's MediaPlayer, polled with Launcher.waitFor. play and status are static so
 * CastTest can reuse them.
 */
package com.talvidex.radiobox;

import static com.talvidex.radiobox.Launcher.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.talvidex.radiobox.business.AdsBO;
import com.talvidex.radiobox.business.StreamBO;
import com.talvidex.radiobox.business.StreamPlaylistBO;
import com.talvidex.radiobox.dto.CustomUrl;
import com.talvidex.radiobox.dto.Stream;
import com.talvidex.radiobox.engine.NativePlayService;
import com.talvidex.radiobox.listview.StreamListAdapterV2;
import com.talvidex.radiobox.ui.Screen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;


/**
 * Playing a catalog stream from the sample data through the play service, with the stub stations.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayTest {

    /**
     * Reassigned before each test by startFresh.
     */
    private MainActivity main;

    @Before
    public void start() throws Exception {
        // Clears the static screen history before building the activity, so back navigation starts
        // empty.
        main = Launcher.startFresh();
    }

    private String status() {
        return status(main);
    }

    /**
     * The status line of the current play view; it holds strings such as R.string.tocando,
     * pausado, parado and erro_tocar.
     */
    static String status(MainActivity main) {
        return ((TextView) main.playView.findViewById(R.id.playStatusV2)).getText().toString();
    }

    /**
     * Instance shortcut for the static play.
     */
    private void play(int streamId) throws InterruptedException {
        play(main, streamId);
    }

    /** Taps the stream in the what's-hot list, then play. */
    static void play(MainActivity main, int streamId) throws InterruptedException {
        // The what's-hot list is filled later, so the wait lasts until its adapter is a
        // StreamListAdapterV2.
        main.restoreLayout(Screen.WHATSHOT, null);
        ListView list = (ListView) main.findViewById(R.id.allStreamViewList);
        waitFor("the list", () -> list.getAdapter() instanceof StreamListAdapterV2);
        Stream[] streams = ((StreamListAdapterV2) list.getAdapter()).getStreams();
        int row = 0;
        // Linear search for the row with the id; an id not in the list runs past the end and
        // throws ArrayIndexOutOfBoundsException.
        while (streams[row].getId() != streamId) {
            row++;
        }
        // The click switches to the PLAY screen at once, so the assertion needs no wait.
        list.performItemClick(null, row, row);
        assertEquals(Screen.PLAY, main.getCurrentScreen());
        main.playView.findViewById(R.id.layoutPlayImagePlayV2).performClick();
        // Playing begins asynchronously and is seen through the status text.
        waitFor("playing", () -> main.getString(R.string.tocando).equals(status(main)));
    }

    @Test
    public void aStreamPlaysPausesAndStops() throws Exception {
        play(1);
        // The same button pauses a playing stream.
        main.playView.findViewById(R.id.layoutPlayImagePlayV2).performClick();
        waitFor("paused", () -> main.getString(R.string.pausado).equals(status()));
        main.playView.findViewById(R.id.layoutPlayImageStopV2).performClick();
        waitFor("stopped", () -> main.getString(R.string.parado).equals(status()));
    }

    @Test
    public void nowPlayingShowsTheStreamsTitle() throws Exception {
        play(1);
        TextView music = (TextView) main.playView.findViewById(R.id.playMetadataCurrentMusicV2);
        // The title arrives by polling the stream's metadata, so it is awaited.
        waitFor("the title", () -> music.getText().toString().endsWith(" - Stub Artist 1"));
        String title = music.getText().toString();

        // Shows the saved titles of the playing stream; the title on screen ends row 0.
        main.renderPlaylistByStream();
        assertTrue(((ListView) main.findViewById(R.id.allStreamViewList)).getAdapter().getItem(0).toString().endsWith(title));

        // another stream's screen stops this one: no title is read, shown or saved any more
        StreamPlaylistBO saved = new StreamPlaylistBO(main);
        // Row count for stream 1 before switching, to prove later that nothing more was saved.
        int rows = saved.getPlaylistByStream(1).length;
        // Opening stream 5's screen stops stream 1.
        main.createPlayView(new StreamBO(main).getStreamById(5));
        Launcher.idleFor(11000); // longer than the reader's period
        // The title field is cleared, and neither stream gains saved titles during the 11 s wait.
        assertEquals("", music.getText().toString());
        assertEquals(0, saved.getPlaylistByStream(5).length);
        assertEquals(rows, saved.getPlaylistByStream(1).length);
    }

    @Test
    public void theAdBannerShowsOnlyWhereTheChecksLetIt() throws Exception {
        // BANNER_INSIDE puts an AdView inside the play view.
        main.adsBannerType = AdsBO.BANNER_INSIDE;
        main.createPlayView(new StreamBO(main).getStreamById(1));
        assertTrue(main.playView.findViewById(R.id.adView) instanceof AdView);

        // The play view is cleared so the next build is made with isNoAdsVersion set, and then
        // holds no adView.
        main.playView = null;
        main.isNoAdsVersion = true;
        main.createPlayView(new StreamBO(main).getStreamById(1));
        assertEquals(null, main.playView.findViewById(R.id.adView));
    }

    @Test
    public void comingBackShowsTheStreamStillPlaying() throws Exception {
        play(1);
        // Home and then back return to PLAY with the status still playing, read at once with no
        // wait.
        main.restoreLayout(Screen.HOME, null);
        main.onBackPressed();
        assertEquals(Screen.PLAY, main.getCurrentScreen());
        assertEquals(main.getString(R.string.tocando), status());

        // An intent with ServiceCall "1", like one coming from the notification, brings back the
        // PLAY screen.
        Intent fromNotification = new Intent(main, MainActivity.class).putExtra("ServiceCall", "1");
        main.restoreLayout(Screen.HOME, null);
        main.onNewIntent(fromNotification);
        assertEquals(Screen.PLAY, main.getCurrentScreen());
        waitFor("the service's status", () -> main.getString(R.string.tocando).equals(status()));
    }

    @Test
    public void theNotificationsStopStopsIt() throws Exception {
        play(1);
        Service service = Launcher.services.get(NativePlayService.class);
        waitFor("the notification", () -> shadowOf(service).getLastForegroundNotification() != null);
        // The notification's text extra is the stream's catalog title.
        assertEquals("Lakeshore Pop 24", shadowOf(service).getLastForegroundNotification().extras.getString("android.text"));
        // FLAG_NO_CREATE returns the existing PendingIntent with request code 5 and a matching
        // intent, or null if there is none, in which case shadowOf fails.
        PendingIntent stop = PendingIntent.getService(main, 5,
                new Intent(main, NativePlayService.class).setAction(NativePlayService.SERVICECMD), PendingIntent.FLAG_NO_CREATE);
        // Delivers the stop intent to the service the way the system would.
        service.onStartCommand(shadowOf(stop).getSavedIntent(), 0, 1);
        waitFor("stopped", () -> main.getString(R.string.parado).equals(status()));
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void anAddressWhoseServerDoesNotAnswerEndsInTheErrorStatus() throws Exception {
        // Nothing listens on port 1, so Launcher's media-info provider throws and prepare fails,
        // which leads to the error status.
        main.renderCustomUrlPlayView(new CustomUrl(1, "Nobody home", "http://localhost:1/stream", 0, 0));
        main.playView.findViewById(R.id.layoutPlayImagePlayV2).performClick();
        waitFor("the error", () -> main.getString(R.string.erro_tocar).equals(status()));
    }

    @Test
    public void anAacAddressPickedOnTheUrlTabStillStops() throws Exception {
        // A custom address ending in .aac, served by the local stations on port 8765.
        main.renderCustomUrlPlayView(new CustomUrl(1, "Aac", "http://localhost:8765/stream/3.aac", 0, 0));
        main.playView.findViewById(R.id.layoutPlayImagePlayV2).performClick();
        waitFor("playing", () -> main.getString(R.string.tocando).equals(status()));
        ListView servers = (ListView) main.playView.findViewById(R.id.playStreamServerListView);
        // The URL tab's address list is filled asynchronously.
        waitFor("the address", () -> servers.getAdapter() != null && servers.getAdapter().getCount() > 0);
        servers.performItemClick(null, 0, 0);
        Service service = Launcher.services.get(NativePlayService.class);
        // NativePlayService's private player field is read by reflection once it is set.
        waitFor("the player", () -> ReflectionHelpers.getField(service, "player") != null);
        MediaPlayer player = ReflectionHelpers.getField(service, "player");
        waitFor("playing", player::isPlaying);
        main.playView.findViewById(R.id.layoutPlayImageStopV2).performClick();
        // Stop must reach the same MediaPlayer that was chosen on the URL tab.
        waitFor("the player stopped", () -> !player.isPlaying());
    }

    @Test
    public void theUrlTabListsThePlaylistsAddresses() throws Exception {
        // Stream 2's playlist addresses fill the URL tab.
        play(2);
        ListView servers = (ListView) main.playView.findViewById(R.id.playStreamServerListView);
        waitFor("the addresses", () -> servers.getAdapter() != null && servers.getAdapter().getCount() > 0);
        // Picking an address plays it, and the status returns to playing.
        servers.performItemClick(null, 0, 0);
        waitFor("playing", () -> main.getString(R.string.tocando).equals(status()));
    }
}
