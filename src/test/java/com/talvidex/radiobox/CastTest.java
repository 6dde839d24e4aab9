/*
 * Moves a locally playing stream onto a cast device and back, driving MainActivity under
 * Robolectric. Each test starts the app fresh, plays stream 1 with PlayTest.play, then taps the
 * cast icon and picks row 0 of the device dialog. The rest is observed through MainActivity's
 * fields (isChromecastRouteSelected, mRemoteMediaPlayer, mApiClient) and the icon's drawable
 * resource, polled with Launcher.waitFor. Playing comes first so there is a stream to hand to the
 * device.
 */
package com.talvidex.radiobox;

import static com.talvidex.radiobox.Launcher.waitFor;
import static com.talvidex.radiobox.PlayTest.play;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ImageView;

import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.RemoteMediaPlayer;
import com.talvidex.radiobox.business.StreamRecordBO;
import com.talvidex.radiobox.engine.ChromecastService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;


/**
 * Casting a playing stream to the stand-in's cast device.
 */
@RunWith(RobolectricTestRunner.class)
public class CastTest {

    /**
     * Rebuilt before every test, so no test sees another's activity.
     */
    private MainActivity main;

    @Before
    public void start() throws Exception {
        // startFresh clears ScreenHistoryBO's static history by reflection before building, so
        // back navigation carries nothing over from an earlier test.
        main = Launcher.startFresh();
    }

    /**
     * Taps the cast icon and returns the most recently shown dialog, which the tap is expected to
     * have opened.
     */
    private AlertDialog castIcon() {
        main.findViewById(R.id.horzScrollAppChromecastImage).performClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private int iconImage() {
        // getCreatedFromResId gives the resource id the icon's drawable was made from, so it can
        // be compared with R.drawable.chromecast_on or chromecast_off.
        return shadowOf(((ImageView) main.findViewById(R.id.horzScrollAppChromecastImage)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void thePlayingStreamMovesToTheDeviceWhichIsPausedResumedAndStopped() throws Exception {
        play(main, 1);
        AlertDialog devices = castIcon();
        assertEquals("Living Room TV (Chromecast)", devices.getListView().getAdapter().getItem(0));
        // Row 0 is the only device this test relies on; clicking it selects the route.
        shadowOf(devices).clickOnItem(0);
        // Each waitFor runs the main looper in 50 ms steps and throws an AssertionError naming the
        // wait after 20 s.
        waitFor("the cast session", () -> main.isChromecastRouteSelected);
        waitFor("the stream on the device", () -> main.mRemoteMediaPlayer.getMediaInfo() != null);
        // The device must get the same address and catalog title that were playing locally.
        assertEquals("http://localhost:8765/stream/1/;", main.mRemoteMediaPlayer.getMediaInfo().getContentId());
        assertEquals("Lakeshore Pop 24", main.mRemoteMediaPlayer.getMediaInfo().getMetadata().getString(MediaMetadata.KEY_TITLE));
        // The instance comes from Launcher.services, where hostPlayback created and bound it.
        assertTrue(Launcher.services.get(ChromecastService.class) != null && ChromecastService.isRunning());
        waitFor("playing on the device", () -> main.mRemoteMediaPlayer.getPlayerState() == RemoteMediaPlayer.PLAYER_STATE_PLAYING);
        assertEquals(R.drawable.chromecast_on, iconImage());
        waitFor("the playing status", () -> main.getString(R.string.tocando).equals(PlayTest.status(main)));

        // The play button toggles, so the first click pauses and the second resumes.
        main.playView.findViewById(R.id.layoutPlayImagePlayV2).performClick();
        waitFor("paused on the device", () -> main.mRemoteMediaPlayer.getPlayerState() == RemoteMediaPlayer.PLAYER_STATE_PAUSED);
        main.playView.findViewById(R.id.layoutPlayImagePlayV2).performClick();
        waitFor("playing on the device", () -> main.mRemoteMediaPlayer.getPlayerState() == RemoteMediaPlayer.PLAYER_STATE_PLAYING);
        main.playView.findViewById(R.id.layoutPlayImageStopV2).performClick();
        // Stop leaves the remote player IDLE, not paused.
        waitFor("stopped on the device", () -> main.mRemoteMediaPlayer.getPlayerState() == RemoteMediaPlayer.PLAYER_STATE_IDLE);
    }

    @Test
    public void aRecordingWhileCastingTakesThePlayingStreamAndEndsWhenPlayStartsAgain() throws Exception {
        play(main, 1);
        shadowOf(castIcon()).clickOnItem(0);
        waitFor("the stream on the device", () -> main.mRemoteMediaPlayer.getMediaInfo() != null);
        waitFor("the playing status", () -> main.getString(R.string.tocando).equals(PlayTest.status(main)));
        main.playView.findViewById(R.id.playRecordV2).performClick();
        // About 2 s of recording; at 128 kbit/s (16000 bytes per second) that is roughly 32000
        // bytes.
        Launcher.idleFor(2000);
        main.playService(true); // as the play screen's autostart does
        waitFor("the recording", () -> new StreamRecordBO(main).getStreamRecords("").length == 1);
        // More than 10000 bytes, about 0.6 s of audio, shows stream data was actually written.
        assertTrue(new File(new StreamRecordBO(main).getStreamRecords("")[0].file).length() > 10000);
    }

    @Test
    public void unselectingTheDeviceEndsTheSession() throws Exception {
        play(main, 1);
        shadowOf(castIcon()).clickOnItem(0);
        waitFor("the cast session", () -> main.isChromecastRouteSelected);
        // Picking the selected device a second time unselects it.
        shadowOf(castIcon()).clickOnItem(0); // stop casting
        assertFalse(main.isChromecastRouteSelected);
        // Unselecting also drops the API client, not just the flag.
        assertEquals(null, main.mApiClient);
        assertEquals(R.drawable.chromecast_off, iconImage());
    }
}
