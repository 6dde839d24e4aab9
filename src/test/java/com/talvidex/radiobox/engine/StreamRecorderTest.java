package com.talvidex.radiobox.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talvidex.radiobox.Launcher;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class StreamRecorderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Keeps what the recorder reports. */
    static class Report implements RecordingListener {
        final CountDownLatch started = new CountDownLatch(1);
        final CountDownLatch ended = new CountDownLatch(1);
        volatile int size = -1;
        volatile String error;

        public void onRecordingStart(String url, String filename) {
            started.countDown();
        }

        public void onRecordingStop(int startDate, int startMoment, String url, String filename, int downloadedSize) {
            size = downloadedSize;
            ended.countDown();
        }

        public void onRecordingError(int startDate, int startMoment, String url, String filename, int downloadedSize, String error) {
            this.error = error;
            size = downloadedSize;
            ended.countDown();
        }
    }

    @Test
    public void stoppingEndsTheFileWithWhatWasDownloaded() throws Exception {
        Launcher.startStations();
        File file = new File(folder.getRoot(), "rec.mp3");
        Report report = new Report();
        StreamRecorder recorder = new StreamRecorder();
        recorder.startRecording("http://localhost:8765/stream/4", file.getPath(), report);
        assertTrue(report.started.await(10, TimeUnit.SECONDS));
        Thread.sleep(1500);
        recorder.stopRecording();
        assertTrue(report.ended.await(10, TimeUnit.SECONDS));
        assertEquals(null, report.error);
        assertTrue(report.size > 0);
        assertEquals(report.size, file.length());
    }

    @Test
    public void aServerThatDoesNotAnswerIsAnError() throws Exception {
        Report report = new Report();
        new StreamRecorder().startRecording("http://localhost:1/stream", new File(folder.getRoot(), "x.mp3").getPath(), report);
        assertTrue(report.ended.await(20, TimeUnit.SECONDS));
        assertTrue(report.error != null);
        assertEquals(0, report.size);
    }
}
