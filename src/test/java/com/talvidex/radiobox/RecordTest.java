/*
 * Robolectric tests for recording. A stream is recorded from its play screen, and the saved rows
 * and files are then read back through StreamRecordBO, listed, filtered, deleted and played.
 * Several tests talk to RecordService directly through a Messenger. They send message 12 with a
 * resource id, resource type and duration in its Bundle, then check the rows that appear. Each
 * test gets its activity from Launcher.startFresh in start, and the record helper relies on that:
 * it expects exactly one row after one recording, so rows left by another test would break it.
 */
package com.talvidex.radiobox;

import static com.talvidex.radiobox.Launcher.waitFor;
import static com.talvidex.radiobox.PlayTest.play;
import static com.talvidex.radiobox.PlayTest.status;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talvidex.radiobox.business.StreamRecordBO;
import com.talvidex.radiobox.business.UserCustomStreamBO;
import com.talvidex.radiobox.dto.StreamRecord;
import com.talvidex.radiobox.engine.NativePlayService;
import com.talvidex.radiobox.engine.RecordService;
import com.talvidex.radiobox.engine.StreamRecorder;
import com.talvidex.radiobox.ui.Screen;
import com.talvidex.radiobox.util.StreamFileUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Recording a sample stream from the stub stations, the recordings and playing one.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordTest {

    private MainActivity main;

    @Before
    public void start() throws Exception {
        main = Launcher.startFresh();
    }

    /**
     * Called with an empty filter, and the tests expect it to return each saved recording, so its
     * length serves as the count of rows.
     */
    private StreamRecord[] records() {
        return new StreamRecordBO(main).getStreamRecords("");
    }

    /** Records stream 1 for about two seconds from its play screen. */
    private StreamRecord record() throws InterruptedException {
        play(main, 1);
        main.playView.findViewById(R.id.layoutPlayImagePlayV2); // playing
        // The first click on the record button starts recording stream 1; the second, after about
        // two seconds of idling, stops it and should save a file and a row.
        main.playView.findViewById(R.id.playRecordV2).performClick();
        Launcher.idleFor(2000);
        main.playView.findViewById(R.id.playRecordV2).performClick();
        // The row is saved some time after the stop click returns, so the test waits until exactly
        // one row exists before reading it.
        waitFor("the recording", () -> records().length == 1);
        return records()[0];
    }

    @Test
    public void recordingThePlayingStreamSavesAFileAndARow() throws Exception {
        StreamRecord sr = record();
        assertEquals(1, sr.streamId);
        // More than 10000 bytes shows that stream data was written, not just an empty file.
        assertTrue(new File(sr.file).length() > 10000);
        // Recording must not interrupt playback: the status still reads the playing text.
        assertEquals(main.getString(R.string.tocando), status(main));
    }

    @Test
    public void theRecordingsListFiltersAndItsMenuDeletes() throws Exception {
        StreamRecord sr = record();
        main.restoreLayout(Screen.RECORD_LIST, null);
        // The recording list reuses the countryListView id.
        ListView list = (ListView) main.findViewById(R.id.countryListView);
        waitFor("the recordings", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // A short idle lets the list lay out its rows, so getChildAt(0) returns a view to read.
        Launcher.idleFor(100);
        assertEquals("Lakeshore Pop 24", ((TextView) list.getChildAt(0).findViewById(R.id.layoutStreamRecordListViewStreamName)).getText().toString());
        assertFalse(((TextView) list.getChildAt(0).findViewById(R.id.layoutStreamRecordListViewRecordSize)).getText().toString().isEmpty());

        // each filter waits for its own answer, so no older search can answer after it
        String[] filters = { "nothing like it", "recorded " + sr.startDate, "nothing like it", "lakeshore" };
        for (int i = 0; i < filters.length; i++) {
            ((EditText) main.findViewById(R.id.listviewHeaderSearchEdit)).setText(filters[i]);
            // rows is i % 2. Filters at even indexes match nothing and expect 0 rows; those at odd
            // indexes expect 1, for example i = 1 with the start date. Alternating 0 and 1 means
            // each wait must see a change from the previous filter.
            int rows = i % 2;
            waitFor(filters[i], () -> list.getAdapter().getCount() == rows);
        }

        main.renderRecordListMoreScreen(sr);
        // Item 1 of the recording's more menu deletes it; afterwards both the row and its file
        // must be gone.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(0, records().length);
        assertFalse(new File(sr.file).exists());
    }

    @Test
    public void aRecordsNameLosesItsAccentsAndAFilterPassesARemovedStream() {
        // getRandomFilename strips the accents from the name, so "Rádio Câmara" must appear as
        // "/Radio Camara" in the path.
        assertTrue(StreamFileUtil.getRandomFilename("Rádio Câmara", false).contains("/Radio Camara"));
        // A row for stream id 99999, which has no station; searching "lakeshore" must still return
        // normally, with zero rows.
        new StreamRecordBO(main).saveRecord(99999, "gone.mp3", 20261217, 20261217, 100, 200);
        assertEquals(0, new StreamRecordBO(main).getStreamRecords("lakeshore").length);
    }

    @Test
    public void aRecordingPlaysWithItsSeekBar() throws Exception {
        StreamRecord sr = record();
        // Stops the live stream first, so the next play click starts the recording.
        main.playView.findViewById(R.id.layoutPlayImageStopV2).performClick();
        main.renderRecordPlayView(sr);
        main.playView.findViewById(R.id.layoutPlayImagePlayV2).performClick();
        SeekBar bar = (SeekBar) main.playView.findViewById(R.id.playRecordSeekBar);
        // A positive max and a positive progress show that the player reported a length and has
        // moved past the start.
        waitFor("the seek bar", () -> bar.getMax() > 0 && bar.getProgress() > 0);
        assertEquals(main.getString(R.string.tocando), status(main));
        // the notification opens this recording, not what played before
        Intent open = shadowOf(shadowOf(Launcher.services.get(NativePlayService.class)).getLastForegroundNotification().contentIntent).getSavedIntent();
        assertEquals(sr.recordId, open.getIntExtra("id", 0));

        // The service's private player field is read by reflection, so the seek can be checked
        // against the MediaPlayer itself.
        MediaPlayer player = ReflectionHelpers.getField(Launcher.services.get(NativePlayService.class), "player");
        // Calls the seek bar's listener as if the user had dragged it to half of max, with
        // fromUser true.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, bar.getMax() / 2, true);
        Launcher.idleFor(200);
        // Example: with max 20000 the seek goes to 10000, and after 200 ms of idling the position
        // must be at least 10000.
        assertTrue(player.getCurrentPosition() >= bar.getMax() / 2);
    }

    @Test
    public void aPlayAlarmForTheStreamBeingRecordedEndsTheRecordingAndTheOldPlayer() throws Exception {
        play(main, 1);
        // The recording is started but not stopped by a click; the alarm below has to end it.
        main.playView.findViewById(R.id.playRecordV2).performClick();
        Launcher.idleFor(1000);
        // Kept from before the alarm, to check afterwards that this player reached END and is not
        // left running beside the new one.
        MediaPlayer first = ReflectionHelpers.getField(Launcher.services.get(NativePlayService.class), "player");
        main.onNewIntent(new Intent(main, MainActivity.class).putExtra("schedule", "1")); // plays the last stream, 1
        // The unstopped recording is saved as one row once the play alarm ends it.
        waitFor("the recording", () -> records().length == 1);
        waitFor("playing", () -> main.getString(R.string.tocando).equals(status(main)));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
    }

    @Test
    public void recordServiceRecordsAStreamForItsDuration() throws Exception {
        // onBind(null) gives the service's binder; wrapping it in a Messenger sends messages to
        // its handler the way a client would.
        Messenger service = new Messenger(Launcher.services.get(RecordService.class).onBind(null));
        Bundle b = new Bundle();
        b.putInt("resource_id", 4); // auto stream 4
        b.putInt("resource_type", 5);
        // Type 5 with id 4 selects auto stream 4; duration 2 is how long to record, in the units
        // the service defines.
        b.putInt("duration", 2);
        Message msg = Message.obtain(null, 12);
        msg.setData(b);
        service.send(msg);
        waitFor("the recording", () -> records().length == 1);
        StreamRecord sr = records()[0];
        // Auto streams are stored with their id offset by 1000000, so auto stream 4 becomes
        // 1000004.
        assertEquals(1000004, sr.streamId);
        assertEquals("Ambient Oasis", sr.stream.getStreamName());
        assertTrue(new File(sr.file).length() > 10000);
    }

    /**
     * Builds the same message 12 as the test above, with type, id and duration in its Bundle.
     */
    private static Message recordRequest(int type, int id, int duration) {
        Bundle b = new Bundle();
        b.putInt("resource_id", id);
        b.putInt("resource_type", type);
        b.putInt("duration", duration);
        Message msg = Message.obtain(null, 12);
        msg.setData(b);
        return msg;
    }

    @Test
    public void aRecordRequestThatCannotRecordEndsWithNothingRecorded() throws Exception {
        Messenger service = new Messenger(Launcher.services.get(RecordService.class).onBind(null));
        List<Integer> replies = new ArrayList<>();
        // Replies arrive on the main looper, and only their what codes are kept.
        Messenger client = new Messenger(new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                replies.add(msg.what);
            }
        });
        // A custom URL on localhost port 1, where nothing is expected to answer.
        int deadStation = new UserCustomStreamBO(main).insertSimple("http://localhost:1/stream").getId();
        // a missing stream, custom URL and auto stream, then a station that does not answer
        for (int[] request : new int[][] { { 1, 999 }, { 3, 999 }, { 5, 999 }, { 3, deadStation } }) {
            Message msg = recordRequest(request[0], request[1], 2);
            msg.replyTo = client;
            service.send(msg);
        }
        // Four requests give four replies, each with code 2: every failure is reported to replyTo
        // and no row is saved.
        waitFor("the replies", () -> replies.size() == 4);
        assertEquals(List.of(2, 2, 2, 2), replies);
        assertEquals(0, records().length);
    }

    @Test
    public void aSecondRecordingKeepsOnWhenTheFirstsDurationEnds() throws Exception {
        RecordService recordService = (RecordService) Launcher.services.get(RecordService.class);
        Messenger service = new Messenger(recordService.onBind(null));
        service.send(recordRequest(5, 4, 2)); // auto stream 4, Ambient Oasis
        // The second request, for auto stream 5 with duration 60, arrives while the first is still
        // recording.
        service.send(recordRequest(5, 5, 60));
        waitFor("the first recording", () -> records().length == 1);
        // The first saved file is the Ambient Oasis recording of stream 4, and its name includes
        // the station's name.
        assertTrue(records()[0].file.contains("Ambient"));
        // The service's streamRecorder field now holds the second recorder, which must still be
        // recording after the first one's duration has ended.
        StreamRecorder second = ReflectionHelpers.getField(recordService, "streamRecorder");
        assertFalse(second.isStopRecording());
        // Calling processStatus(2) is what lets the second recording finish and be saved.
        recordService.processStatus(2);
        waitFor("the second recording", () -> records().length == 2);
        // With two rows, index 0 is the newer one, stream 1000005.
        assertEquals(1000005, records()[0].streamId);
    }
}
