/*
 * Exercises StreamRecorder against real sockets in three cases: a normal stop, a port with no
 * server, and a connection that is reset mid-stream. Each test waits, with a timeout, on the
 * Report listener's latches. It then checks the error text, the byte count the recorder reported
 * and the length of the file written.
 */
package com.talvidex.radiobox.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talvidex.radiobox.Launcher;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class StreamRecorderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Keeps what the recorder reports. */
    static class Report implements RecordingListener {
        /**
         * Released by onRecordingStart; only the stop test waits on it before stopping.
         */
        final CountDownLatch started = new CountDownLatch(1);
        final CountDownLatch ended = new CountDownLatch(1);
        /**
         * Starts at -1 so that a missing stop or error callback cannot pass for a zero-byte
         * recording. It is volatile because the callbacks and the test may run on different
         * threads.
         */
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
        // Lets the recorder download for a while, so the file holds some bytes before the stop.
        Thread.sleep(1500);
        recorder.stopRecording();
        assertTrue(report.ended.await(10, TimeUnit.SECONDS));
        assertEquals(null, report.error);
        assertTrue(report.size > 0);
        // Checked after the stop callback, so the file must already hold every byte the recorder
        // counted.
        assertEquals(report.size, file.length());
    }

    @Test
    public void aServerThatDoesNotAnswerIsAnError() throws Exception {
        Report report = new Report();
        // Nothing normally listens on port 1 of localhost, so the connection fails and must end in
        // onRecordingError with zero bytes.
        new StreamRecorder().startRecording("http://localhost:1/stream", new File(folder.getRoot(), "x.mp3").getPath(), report);
        assertTrue(report.ended.await(20, TimeUnit.SECONDS));
        assertTrue(report.error != null);
        assertEquals(0, report.size);
    }

    @Test
    public void aStreamThatDropsKeepsWhatWasRecorded() throws Exception {
        File file = new File(folder.getRoot(), "drop.mp3");
        // Port 0 lets the system pick a free port, read back below with getLocalPort.
        ServerSocket server = new ServerSocket(0);
        new Thread(() -> {
            try {
                for (int i = 0; i < 2; i++) { // a second connection answers with no data
                    Socket s = server.accept();
                    BufferedReader request = new BufferedReader(new InputStreamReader(s.getInputStream()));
                    // Skips the request headers up to the blank line that ends them.
                    while (!request.readLine().isEmpty()) {
                    }
                    s.getOutputStream().write("HTTP/1.0 200 OK\r\n\r\n".getBytes());
                    if (i == 0) { // 4096 bytes, then the connection is reset
                        s.getOutputStream().write(new byte[4096]);
                        // Waits until the recorder has written all 4096 bytes, so the reset cannot
                        // cut off data still in flight.
                        while (file.length() < 4096) {
                            Thread.sleep(10);
                        }
                        // Lingering with a zero timeout makes close send a TCP reset instead of a
                        // normal end of stream.
                        s.setSoLinger(true, 0);
                    }
                    s.close();
                }
            } catch (Exception e) {
                // the test ends the server
            }
        }).start();
        Report report = new Report();
        new StreamRecorder().startRecording("http://localhost:" + server.getLocalPort() + "/stream", file.getPath(), report);
        assertTrue(report.ended.await(20, TimeUnit.SECONDS));
        // The server socket is closed only after the recorder has reported; this also ends the
        // accept loop through its exception.
        server.close();
        assertTrue(report.error != null);
        // An error must be reported, while the 4096 bytes already received stay both in the count
        // and in the file.
        assertEquals(4096, report.size);
        assertEquals(4096, file.length());
    }
}
