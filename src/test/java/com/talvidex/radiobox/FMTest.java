/*
 * Opens the FM entry through MainActivity.restoreLayout(Screen.FM) and checks what follows for
 * each combination of wired headset and build brand. The headset flag is set on the app's
 * AudioManager and the brand through ShadowBuild. When either is unsuitable, an error toast
 * appears and the activity falls back to LOCAL_RADIO. On a samsung brand with a headset, an
 * FMActivity intent is started. The last test builds that activity from the intent and walks it
 * through scan, play, seek, tune and stop, checking FMService's foreground notification after each
 * step.
 */
package com.talvidex.radiobox;

import static com.talvidex.radiobox.Launcher.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talvidex.radiobox.fm.FMService;
import com.talvidex.radiobox.ui.Screen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;


/**
 * FM radio from the home list, on the host's audio manager and build, with the stand-in tuner.
 */
@RunWith(RobolectricTestRunner.class)
public class FMTest {

    /**
     * Reassigned before each test by startFresh.
     */
    private MainActivity main;

    @Before
    public void start() throws Exception {
        main = Launcher.startFresh();
    }

    /**
     * Toggles the wired-headset flag that the FM entry reads through AudioManager.
     */
    private void headset(boolean on) {
        ((AudioManager) main.getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(on);
    }

    /**
     * Reads a TextView on the FM screen as a plain string.
     */
    private String text(FMActivity fm, int id) {
        return ((TextView) fm.findViewById(id)).getText().toString();
    }

    @Test
    public void withoutAHeadsetTheHeadphoneErrorAndLocalRadio() throws Exception {
        headset(false);
        main.restoreLayout(Screen.FM, null);
        // The toast is posted, so the wait runs the main looper until it shows.
        waitFor("the error", () -> main.getString(R.string.fm_headphone_error).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Screen.LOCAL_RADIO, main.getCurrentScreen());
    }

    @Test
    public void onADeviceWithoutTheTunerTheHardwareErrorAndLocalRadio() throws Exception {
        headset(true);
        // A headset is present here, so the "generic" brand alone leads to the hardware error.
        ShadowBuild.setBrand("generic");
        main.restoreLayout(Screen.FM, null);
        waitFor("the error", () -> main.getString(R.string.FMRadioHardwareError).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Screen.LOCAL_RADIO, main.getCurrentScreen());
    }

    @Test
    public void onASamsungTheFmScreenScansSeeksTunesAndPlays() throws Exception {
        headset(true);
        ShadowBuild.setBrand("samsung");
        main.restoreLayout(Screen.FM, null);
        // Robolectric does not launch started activities; it queues their intents. peek leaves the
        // intent in the queue and the next call takes it.
        waitFor("the FM screen", () -> shadowOf(main.getApplication()).peekNextStartedActivity() != null);
        Intent opened = shadowOf(main.getApplication()).getNextStartedActivity();
        assertEquals(FMActivity.class.getName(), opened.getComponent().getClassName());
        // Built from the started intent so FMActivity sees the same extras.
        FMActivity fm = Robolectric.buildActivity(FMActivity.class, opened).setup().get();

        fm.findViewById(R.id.fmPlayerScan).performClick();
        ListView channels = (ListView) fm.findViewById(R.id.fmPlayerListAvailableChannels);
        // Scanning fills the channel list asynchronously; exactly 5 stations are expected.
        waitFor("the stations", () -> channels.getAdapter() != null && channels.getAdapter().getCount() == 5);

        fm.findViewById(R.id.fmPlayerPlay).performClick();
        // Remembered so the seek can be detected as a change of frequency.
        String first = text(fm, R.id.fmPlayerFrequency);
        // The FMService instance that Launcher.hostPlayback created and bound to the app.
        FMService service = (FMService) Launcher.services.get(FMService.class);
        waitFor("the notification", () -> shadowOf(service).getLastForegroundNotification() != null);

        fm.findViewById(R.id.fmPlayerSeekUp).performClick();
        waitFor("the next station", () -> !first.equals(text(fm, R.id.fmPlayerFrequency)));
        ((EditText) fm.findViewById(R.id.fmPlayerTuneFrequency)).setText("99.9");
        fm.findViewById(R.id.fmPlayerTune).performClick();
        waitFor("99.9", () -> text(fm, R.id.fmPlayerFrequency).contains("99.9"));
        // The notification's ticker follows the tuned frequency.
        waitFor("the notification's 99.9", () -> shadowOf(service).getLastForegroundNotification().tickerText.toString().contains("99.9"));
        // The notification's content intent carries the frequency in "ServiceFrequency", so
        // opening the screen from it restores 99.9.
        Intent reopen = shadowOf(shadowOf(service).getLastForegroundNotification().contentIntent).getSavedIntent();
        assertTrue(reopen.getStringExtra("ServiceFrequency").contains("99.9"));

        fm.findViewById(R.id.fmPlayerStop).performClick();
        // Stop takes the service out of the foreground, which removes the notification.
        waitFor("the notification removed", () -> shadowOf(service).isForegroundStopped());
    }
}
