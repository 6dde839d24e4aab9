/*
 * Drives the play screen of a freshly launched activity through what a user can do there: similar
 * streams, favourites, history, rating, the sleep timer, volume and the headset plug. Each test
 * starts from Launcher.startFresh and checks the outcome through the status text, icon resource
 * ids, the stream lists or the player's Robolectric shadow.
 */
package com.talvidex.radiobox;

import static com.talvidex.radiobox.Launcher.waitFor;
import static com.talvidex.radiobox.PlayTest.play;
import static com.talvidex.radiobox.PlayTest.status;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;

import com.talvidex.radiobox.business.HistoryBO;
import com.talvidex.radiobox.business.StreamBO;
import com.talvidex.radiobox.dto.Stream;
import com.talvidex.radiobox.engine.NativePlayService;
import com.talvidex.radiobox.listview.StreamListAdapterV2;
import com.talvidex.radiobox.runnable.PlayStreamSimilarExplodeRunnable;
import com.talvidex.radiobox.stub.StubStreamServer;
import com.talvidex.radiobox.ui.Screen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;


/**
 * What the play screen offers around playback, with the sample data and the stub stations.
 */
@RunWith(RobolectricTestRunner.class)
public class AroundPlayTest {

    private MainActivity main;

    @Before
    public void start() throws Exception {
        main = Launcher.startFresh();
    }

    private int icon(int id) {
        // Returns the resource id the ImageView's current drawable was created from, read through
        // its Robolectric shadow, so icons are compared by resource.
        return shadowOf(((ImageView) main.playView.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private Stream[] listed() throws InterruptedException {
        ListView list = (ListView) main.findViewById(R.id.allStreamViewList);
        // The rows arrive after the screen opens, so this waits until a StreamListAdapterV2 is set
        // before reading its streams.
        waitFor("the list", () -> list.getAdapter() instanceof StreamListAdapterV2);
        return ((StreamListAdapterV2) list.getAdapter()).getStreams();
    }

    @Test
    public void similarStreamsAreListedAndATapPlaysOne() throws Exception {
        main.createPlayView(new StreamBO(main).getStreamById(1));
        main.createSimilarStreamScreen();
        ListView list = (ListView) main.findViewById(R.id.allStreamViewList);
        // Item 0 is checked to be a Stream because the list can hold a non-stream row before the
        // similar streams arrive.
        waitFor("the similar streams", () -> list.getAdapter() != null && list.getAdapter().getItem(0) instanceof Stream);
        assertEquals(10, ((Stream) list.getAdapter().getItem(0)).getId());
        // Clicking row 0 with no view must open the play screen for stream 10.
        list.performItemClick(null, 0, 0);
        assertEquals(Screen.PLAY, main.getCurrentScreen());
        assertEquals(10, (int) main.streamId);
    }

    @Test
    public void similarStreamsFoundAfterLeavingKeepTheNextScreensList() throws Exception {
        main.createPlayView(new StreamBO(main).getStreamById(1));
        main.restoreLayout(Screen.HISTORY, null);
        ListView history = main.listview;
        // The runnable runs on the test thread after the history screen has replaced the play
        // screen; its result must not swap out the history list view.
        new PlayStreamSimilarExplodeRunnable(main).run();
        assertSame(history, main.listview);
    }

    @Test
    public void aStreamThatFailsAsksForASimilarOne() throws Exception {
        // With the stub stations stopped the stream cannot be reached, so playback reports the
        // error status.
        StubStreamServer.stop();
        try {
            main.createPlayView(new StreamBO(main).getStreamById(1));
            main.playView.findViewById(R.id.layoutPlayImagePlayV2).performClick();
            waitFor("the error", () -> main.getString(R.string.erro_tocar).equals(status(main)));
            // The prompt shown after the failure is the activity's sleepDialog instance.
            assertTrue(ShadowDialog.getLatestDialog() == main.sleepDialog);
            // the similar-streams service answers nothing, so the dialog closes again
            waitFor("the answer", () -> !main.sleepDialog.isShowing());
        } finally {
            // The stations are restarted even when an assertion fails, so later tests find them
            // running.
            Launcher.startStations();
        }
    }

    @Test
    public void aStarredStreamIsInTheFavouritesUntilUnstarred() throws Exception {
        main.createPlayView(new StreamBO(main).getStreamById(5));
        main.playView.findViewById(R.id.playFavoriteImageV2).performClick();
        assertEquals(R.drawable.favplaytrue, icon(R.id.playFavoriteImageV2));
        main.restoreLayout(Screen.FAVORITES, null);
        // Stream 5 must head the favourites after starring; the second click on the same icon
        // unstars it and the list is empty again.
        assertEquals(5, listed()[0].getId());

        main.createPlayView(new StreamBO(main).getStreamById(5));
        main.playView.findViewById(R.id.playFavoriteImageV2).performClick();
        main.restoreLayout(Screen.FAVORITES, null);
        assertEquals(0, listed().length);
    }

    @Test
    public void playedStreamsAreInTheHistoryNewestFirst() throws Exception {
        play(main, 1);
        play(main, 2);
        main.restoreLayout(Screen.HISTORY, null);
        Stream[] history = listed();
        // History is newest first: stream 2, played last, comes before stream 1.
        assertEquals(2, history[0].getId());
        assertEquals(1, history[1].getId());
        assertEquals(1, new HistoryBO(main).getHistory("1").length);
    }

    @Test
    public void aLikeStaysOnTheIcon() throws Exception {
        main.createPlayView(new StreamBO(main).getStreamById(3));
        main.playView.findViewById(R.id.playRatingGoodV2).performClick();
        assertEquals(R.drawable.ratinggoodon, icon(R.id.playRatingGoodV2));
        // Leaving for home and pressing back returns to the play view, where the like icon must
        // still be on; a further click turns it off.
        main.restoreLayout(Screen.HOME, null);
        main.onBackPressed();
        assertEquals(R.drawable.ratinggoodon, icon(R.id.playRatingGoodV2));
        main.playView.findViewById(R.id.playRatingGoodV2).performClick();
        assertEquals(R.drawable.ratinggoodoff, icon(R.id.playRatingGoodV2));
    }

    @Test
    public void theSleepTimerStopsPlaybackWhenItRunsOut() throws Exception {
        play(main, 1);
        main.playView.findViewById(R.id.playTimerIconV2).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 2 minutes
        assertEquals(R.drawable.timeron, icon(R.id.playTimerIconV2));
        Thread timer = main.sleepingThread;
        // Two rounds match the two chosen minutes; idleFor lets the timer thread and the main
        // looper advance before each interrupt.
        for (int minute = 0; minute < 2; minute++) {
            Launcher.idleFor(200);
            timer.interrupt(); // a minute goes by
        }
        // When the timer runs out the status becomes stopped and the icon goes back to the plain
        // timer.
        waitFor("stopped", () -> main.getString(R.string.parado).equals(status(main)));
        assertEquals(R.drawable.timer, icon(R.id.playTimerIconV2));
    }

    @Test
    public void aTimerReplacedInItsLastMinuteDoesNotStop() throws Exception {
        play(main, 1);
        main.playView.findViewById(R.id.playTimerIconV2).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Thread timer = main.sleepingThread;
        // One minute of the 2-minute timer is used up before a 10-minute timer replaces it.
        timer.interrupt();
        Launcher.idleFor(200);
        main.playView.findViewById(R.id.playTimerIconV2).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3); // 10 minutes
        // The old thread is woken for its last minute and joined for up to two seconds; playback
        // must still be on and the icon lit, so only the new timer may stop playback.
        timer.interrupt();
        timer.join(2000);
        Launcher.idleFor(300);
        assertEquals(main.getString(R.string.tocando), status(main));
        assertEquals(R.drawable.timeron, icon(R.id.playTimerIconV2));
    }

    @Test
    public void theVolumeBarAndMuteReachThePlayer() throws Exception {
        play(main, 1);
        // The MediaPlayer is read from NativePlayService's private player field by reflection so
        // its volume can be checked through the shadow.
        MediaPlayer player = ReflectionHelpers.getField(Launcher.services.get(NativePlayService.class), "player");
        SeekBar bar = (SeekBar) main.findViewById(R.id.playVolumeBarV2);
        // Progress 40 is expected to reach the player as a left volume of 0.4.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 40, true);
        Launcher.idleFor(100);
        assertEquals(0.4f, shadowOf(player).getLeftVolume(), 0.001);

        main.playView.findViewById(R.id.playVolumeImageV2).performClick();
        Launcher.idleFor(100);
        assertEquals(0f, shadowOf(player).getLeftVolume(), 0.001);
        // Unmuting restores the 0.4 set before muting, not full volume.
        main.playView.findViewById(R.id.playVolumeImageV2).performClick();
        Launcher.idleFor(100);
        assertEquals(0.4f, shadowOf(player).getLeftVolume(), 0.001);
    }

    @Test
    public void pullingTheHeadsetOutPauses() throws Exception {
        play(main, 1);
        // Plugging in (state 1) leaves playback on; unplugging (state 0) pauses it without
        // finishing the activity.
        main.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        Launcher.idleFor(100);
        assertEquals(main.getString(R.string.tocando), status(main));
        main.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        Launcher.idleFor(100);
        assertEquals(main.getString(R.string.pausado), status(main));
        assertFalse(main.isFinishing());
    }
}
