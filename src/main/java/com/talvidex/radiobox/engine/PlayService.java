/*
 * Runs radio playback in an Android service, through MediaPlayer or the AACPlayer decoder, chosen
 * per stream by streamAuto. Clients send commands as Messenger messages to IncomingHandler;
 * intents and broadcasts carrying a "status" extra, including the notification buttons, go through
 * processStatus. A play request fills listStreamUrl. On the MediaPlayer path,
 * ServiceExplodedAndPlayRunnable first expands playlist URLs. A worker thread then tries each URL
 * in order, and on failure continues from the entry after lastTry. Replies go to mClient, which is
 * taken from replyTo by MSG_PLAY and by message 999. Recording uses StreamRecorder, whose
 * RecordingListener callbacks fail over through the same URL list.
 */
package com.talvidex.radiobox.engine;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.talvidex.radiobox.MainActivity;
import com.talvidex.radiobox.ParamGeral;
import com.talvidex.radiobox.R;
import com.talvidex.radiobox.business.StreamRecordBO;
import com.talvidex.radiobox.parser.PlaylistParser;
import com.spoledge.aacdecoder.AACPlayer;
import com.spoledge.aacdecoder.PlayerCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements RecordingListener so each StreamRecorder created here reports start, stop and error
 * back to onRecordingStart, onRecordingStop and onRecordingError.
 */
public class PlayService extends Service implements RecordingListener {

    ArrayList<Messenger> mClients = new ArrayList<Messenger>();
    int mValue = 0;
    /**
     * Message codes IncomingHandler handles alongside the Status codes.
     */
    static final int MSG_PLAY = 1;
    static final int MSG_STOP = 2;
    /**
     * Action shared by the receiver registered in onCreate and the notification button intents;
     * both routes end in processStatus with the intent's "status" extra.
     */
    public static final String SERVICECMD = "com.talvidex.radiobox.engine.servicecommand";
    /**
     * Its Handler is created with the service, so client messages run on the service's main
     * thread.
     */
    final Messenger mMessenger = new Messenger(new IncomingHandler());
    /**
     * Static, so isRunning() can be asked without a service instance; set in onCreate and cleared
     * in onDestroy.
     */
    private static boolean isRunning = false;
    /**
     * Set by every stop path and cleared by a new play or server switch; initStartPlayRadioType2
     * starts nothing while it is true.
     */
    private boolean forceStop = false;
    private boolean isRecording = false;
    /**
     * Candidate stream URLs in failover order; ServiceExplodedAndPlayRunnable replaces it with the
     * playlist-expanded list.
     */
    private ArrayList<String> listStreamUrl;
    private MediaPlayer player;
    private String streamName;
    /**
     * Reply target for every send helper; set only from msg.replyTo in MSG_PLAY and message 999.
     */
    private Messenger mClient;
    /**
     * The worker last started by a play method or by resume on the decoder path.
     */
    private Thread thread;
    /**
     * Taken from MSG_PLAY. It is also the foreground notification id, and it is offset into the
     * record key in finishRecordSendMessage.
     */
    private Integer streamId;
    /**
     * Last URL a play loop or recording retry used; failover resumes at the entry after it.
     */
    private String lastTry;
    /**
     * lastWhat and lastExtra keep the codes of the latest MediaPlayer onError, reported once no
     * URL is left.
     */
    private int lastWhat;
    private int lastExtra;
    private NotificationManager nm;
    /**
     * Holds Status.PLAY, PAUSE or STOP as sent by sendStatus.
     */
    private int currentStatus;
    private StreamRecorder streamRecorder;
    /**
     * When true, every URL counts as a local file and playback reports file position and duration.
     */
    private boolean streamLocalFile;
    /**
     * Last buffering percent sent, so repeated callbacks with the same value are not resent; reset
     * to 0 on each new play.
     */
    private int lastSendPercent;
    /**
     * True routes pause, resume, volume and teardown to aacPlayer; false routes them to player.
     */
    private boolean streamAuto;
    private AACPlayer aacPlayer;
    /**
     * Message of the latest decoder exception, sent with Status.ERROR when the AAC list runs out.
     */
    private String lastError;
    private Intent binderIntent;

    @Override
    public IBinder onBind(final Intent intent) {
        binderIntent = intent;
        return mMessenger.getBinder();
    }

    /**
     * Handles commands from onStartCommand and mIntentReceiver. A status matching no case still
     * ends in sendStatus. STOP tells the UI before the service ends; DESTROY_SERVICE ends it
     * silently.
     */
    public void processStatus(int status) {
        switch (status) {
            case Status.STOP:
                RadioBoxLog.getInstance().log("Service STOP.");
                // An active recording is ended before the player is torn down.
                if (isRecording)
                    stopRecording();
                // Blocks initStartPlayRadioType2 from starting a new stream during shutdown.
                forceStop = true;
                currentStatus = Status.STOP;
                stopService();
                // Sending STOP also sets currentStatus to STOP before sendStatus reports it.
                sendMessageToUI(Status.STOP);
                // destroyService runs stopService a second time; with players already null, each
                // failing call in it is caught.
                destroyService();
                break;
            case Status.DESTROY_SERVICE:
                RadioBoxLog.getInstance().log("Service STOP NO UI.");
                forceStop = true;
                currentStatus = Status.STOP;
                stopService();
                destroyService();
                break;
            case Status.PAUSE:
                pause();
                currentStatus = Status.PAUSE;
                break;
            case Status.RESUME:
                currentStatus = Status.PLAY;
                resume();
                break;
        }
        sendStatus();
    }

    /**
     * Shows the notification with the play button, then pauses. The decoder has no pause here, so
     * it is stopped and resume replays lastTry from the start.
     */
    private void pause() {
        showNotification(true, true);
        if (!streamAuto) {
            try {
                player.pause();
            } catch (Exception ers) {
                RadioBoxLog.getInstance().error(ers.getMessage());
            }
        } else {
            aacPlayer.stop();
        }
    }

    /**
     * MediaPlayer continues from its paused position; the decoder gets a fresh play of lastTry.
     */
    private void resume() {
        showNotification(true, false);
        if (!streamAuto) {
            try {
                player.start();
            } catch (Exception ers) {
                RadioBoxLog.getInstance().error(ers.getMessage());
            }
        } else {
            // the decoder's play lasts as long as the stream, so it runs on a worker thread
            thread = new Thread(new Runnable() {
                public void run() {
                    try {
                        aacPlayer.play(lastTry);
                    } catch (Exception ers) {
                        RadioBoxLog.getInstance().error(ers.getMessage());
                    }
                }
            });
            thread.start();
        }
    }

    /**
     * Records the first URL in listStreamUrl. Each call replaces streamRecorder, the recorder
     * stopRecording acts on.
     */
    private void startRecord(String filename) {
        streamRecorder = new StreamRecorder();
        streamRecorder.startRecording(listStreamUrl.get(0), filename, this);
    }

    /**
     * Used by onRecordingError to retry the recording on a given URL.
     */
    private void startRecord(String filename, String url) {
        streamRecorder = new StreamRecorder();
        streamRecorder.startRecording(url, filename, this);
    }

    /**
     * Any exception here, including from a recorder never created, is only logged.
     */
    private void stopRecording() {
        try {
            streamRecorder.stopRecording();
        } catch (Exception ers) {
            RadioBoxLog.getInstance().error(ers.getLocalizedMessage());
        }
    }

    private boolean getIsLocalFile(String streamUrl) {
        return streamUrl.startsWith("//") || streamUrl.toLowerCase().startsWith("file") || streamUrl.startsWith("/storage") || streamLocalFile;
    }

    /**
     * Applies the same volume to both channels, and only on the MediaPlayer path; under the
     * decoder the value is ignored.
     */
    private void updateVolumeOnMediaPlayer(float volume) {
        if (!streamAuto)
            if (player != null)
                try {
                    player.setVolume(volume, volume);
                } catch (Exception ers) {
                    ers.printStackTrace();
                }
    }

    /**
     * Releases playback and asks the system to stop the service, which then runs onDestroy.
     */
    private void destroyService() {
        RadioBoxLog.getInstance().log("Service Destroy.");
        stopService();
        stopSelf();
    }

    /**
     * Releases the active player, not the service. Each MediaPlayer call has its own try, so one
     * that throws in the current state does not keep release from running.
     */
    public void stopService() {
        RadioBoxLog.getInstance().log("Finalizando stream");
        if (!streamAuto) {
            try {
                player.reset();
            } catch (Exception e) {
            }
            try {
                player.pause();
            } catch (Exception e) {
            }
            try {
                player.stop();
            } catch (Exception e) {
            }
            try {
                player.release();
            } catch (Exception e) {
            }
            try {
                if (thread != null)
                    thread.interrupt();
            } catch (Exception e) {
            }
            try {
                if (thread != null)
                    thread.stop();
            } catch (Exception e) {
            }
            // Nulling the reference makes the next MediaPlayer play path build a new player.
            player = null;

        } else {
            try {
                aacPlayer.stop();
            } catch (Exception e) {
            }
            // A null aacPlayer makes a running AAC play loop return before trying another URL.
            aacPlayer = null;
        }
        // Removes the foreground notification together with the foreground state.
        stopForeground(true);
    }

    /**
     * Plays through the AAC decoder. The URLs from the start index onward are tried in turn on a
     * worker thread until one's play returns. playerException calls this again with continueList true, so a
     * failing URL hands over to the one after lastTry.
     */
    public void initStartPlayAACRadio(final boolean continueList) {
        // A new decoder is created on every call, including each failover from playerException.
        try {
            aacPlayer = new AACPlayer(playerCallback);
        } catch (UnsatisfiedLinkError ele) {
            // A native-library load failure is only logged.
            RadioBoxLog.getInstance().log(ele.getMessage());
        }
        thread = new Thread(new Runnable() {
            public void run() {
                Looper.prepare();
                boolean mainOk = true;
                int c = 0;
                // Start index c is one past lastTry's position. Example: list [A,B,C] with lastTry
                // B gives c = 2, so only C is tried; a lastTry not in the list leaves c = 0 and
                // the whole list is retried.
                if (continueList) {
                    for (int i = 0; i < listStreamUrl.size(); i++) {
                        if (lastTry != null && listStreamUrl.get(i).equals(lastTry)) {
                            c = i + 1;
                            break;
                        }
                    }
                }
                // With lastTry as the last entry, or an empty list, nothing is left to try.
                if (c >= listStreamUrl.size())
                    mainOk = false;
                if (!mainOk)
                    sendMessageToUI(Status.ERROR, lastError);
                else
                    for (int i = 0; i < listStreamUrl.size(); i++) {
                        if (c <= i) {
                            String streamUrl = listStreamUrl.get(i);
                            // Recorded before play so a later playerException continues past this
                            // URL.
                            lastTry = streamUrl;

                            // aacPlayer becomes null when stopService runs meanwhile, which ends
                            // the loop.
                            if (aacPlayer == null)
                                return;
                            aacPlayer.stop();
                            if (streamUrl != null) {
                                try {
                                    // play returns when the stream is stopped or over; a decoder
                                    // failure moves on through playerException
                                    aacPlayer.play(streamUrl);
                                    break;
                                } catch (Exception ers) {
                                    // A play that throws is logged, and the loop moves on to the
                                    // next URL.
                                    RadioBoxLog.getInstance().error(ers.getLocalizedMessage());
                                }
                            }
                        }
                    }
            }
        });

        thread.setPriority(Thread.MAX_PRIORITY);
        thread.start();
        // The playing notification appears right away, while the worker is still connecting.
        showNotification(false);
    }

    /**
     * Plays through MediaPlayer, trying URLs from the start index until one prepares and starts.
     * onError calls this again with continueList true, so a failing stream hands over to the next.
     * After the last one, sendMessageToUIError reports lastWhat and lastExtra.
     */
    public void initStartPlayRadio(final boolean continueList) {
        // The previous player is released before a new one replaces it.
        if (player != null)
            player.release();
        try {
            player = new MediaPlayer();
        } catch (UnsatisfiedLinkError ele) {
            RadioBoxLog.getInstance().log(ele.getMessage());
            // On a native link error, construction is tried once more.
            player = new MediaPlayer();
        }
        thread = new Thread(new Runnable() {
            public void run() {
                // Toast.makeText needs a Looper on the calling thread, so the worker prepares one;
                // loop is never run.
                Looper.prepare();
                boolean mainOk = true;
                int c = 0;
                if (continueList) {
                    for (int i = 0; i < listStreamUrl.size(); i++) {
                        if (lastTry != null && listStreamUrl.get(i).equals(lastTry)) {
                            c = i + 1;
                            break;
                        }
                    }
                }
                // A start index past the end means the loop tries nothing, and the error below is
                // sent.
                if (c >= listStreamUrl.size())
                    mainOk = false;
                for (int i = 0; i < listStreamUrl.size(); i++) {
                    if (c <= i) {
                        String streamUrl = listStreamUrl.get(i);
                        lastTry = streamUrl;
                        boolean isOk = true;
                        try {
                            // reset brings a reused player back to idle so setDataSource is
                            // allowed again; a player nulled by stopService gives the caught
                            // NullPointerException.
                            player.reset();
                        } catch (NullPointerException e) {
                        }
                        if (streamUrl != null) {
                            try {
                                Map<String, String> headers = new HashMap<String, String>();
                                headers.put("User-Agent", "iTunes");

                                player.setDataSource(getApplicationContext(), Uri.parse(streamUrl));

                                final boolean isLocalFile = getIsLocalFile(streamUrl);
                                if (!isLocalFile) {
                                    player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                                        @Override
                                        public void onBufferingUpdate(MediaPlayer mp, int percent) {
                                            // Values of 0 or less and 100 or more count as
                                            // playing; values in between are sent only when
                                            // changed. Example: 10, 10, 35, 100 sends 10, then 35,
                                            // then Status.PLAY.
                                            if (percent <= 0 || percent >= 100) {
                                                lastSendPercent = 0;
                                                sendMessageToUI(Status.PLAY);
                                            } else if (percent != lastSendPercent) {
                                                sendMessageToUIBufferingPercent(percent);
                                                lastSendPercent = percent;
                                                RadioBoxLog.getInstance().log("Buffering " + percent);
                                            }
                                        }
                                    });

                                    player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                                        @Override
                                        public boolean onInfo(MediaPlayer mp, int what, int extra) {
                                            RadioBoxLog.getInstance().log("RADIO STREAM END - MUST RESTART BUFFERING?" + what + " - " + extra + " - is");
                                            // The end of a rebuffering pause is reported to the UI
                                            // as Status.RESTART.
                                            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {

                                                RadioBoxLog.getInstance().log("RADIO STREAM END - MUST RESTART BUFFERING");
                                                sendMessageToUI(Status.RESTART);
                                            }
                                            return false;
                                        }
                                    });
                                    player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                                        @Override
                                        public boolean onError(MediaPlayer mp, int what, int extra) {
                                            RadioBoxLog.getInstance().log("RADIO STREAM ERROR - " + what + " - " + extra);
                                            // Keeps the codes for the final report, then fails
                                            // over by re-entering with continueList true, which
                                            // releases this player and starts a new worker.
                                            lastWhat = what;
                                            lastExtra = extra;
                                            initStartPlayRadio(true);
                                            return false;
                                        }
                                    });
                                } else {
                                    // Finishing a local file notifies the UI and drops the
                                    // foreground notification; the player is kept and the service
                                    // keeps running.
                                    player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                        @Override
                                        public void onCompletion(MediaPlayer paramMediaPlayer) {
                                            RadioBoxLog.getInstance().log("PLAY LOCL FINISH");
                                            sendMessageToUI(Status.PLAY_LOCAL_FINISH);
                                            stopForeground(true);
                                        }
                                    });
                                }
                                // prepare blocks this worker, not the main thread, while a network
                                // stream connects and buffers.
                                player.prepare();
                            } catch (Exception e) {
                                // A failed prepare marks this URL failed and shows the exception
                                // text as a Toast.
                                isOk = false;
                                Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                            // Runs whatever prepare did. The chosen URL is sent to the activity
                            // before start.
                            try {
                                if (streamLocalFile)
                                    sendLocalFileMetadata(true);
                                sendStreamServerValueToActivity(streamUrl);
                                player.start();
                            } catch (Exception ers) {
                                isOk = false;
                                Toast.makeText(getApplicationContext(), ers.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                            // mainOk reflects only the last URL tried; the first one that starts
                            // ends the loop.
                            mainOk = isOk;
                            if (isOk) {
                                break;
                            }
                        }

                    }
                }
                if (!mainOk) {
                    // Sent when the list ran out. lastWhat and lastExtra hold the latest onError
                    // codes, or 0 if none was seen yet.
                    sendMessageToUIError(lastWhat, lastExtra);
                }

            }
        });

        thread.setPriority(Thread.MAX_PRIORITY);
        thread.start();
        showNotification(false);
    }

    /**
     * Plays only the first URL, with asynchronous prepare and start in onPrepared. An error here
     * stops and destroys the service instead of failing over.
     */
    public void initStartPlayRadioType2() {
        // Releases the current player and interrupts the previous worker before starting again.
        stopService();
        if (thread != null) {
            try {
                thread.interrupt();
            } catch (Exception e) {
            }
        }
        // Skipped after a stop request, so a shutdown is not undone.
        if (!forceStop) {
            thread = new Thread(new Runnable() {
                public void run() {

                    Looper.prepare();
                    String streamUrl = listStreamUrl.get(0);

                    RadioBoxLog.getInstance().log("MediaPlayer - INIT-TYPE2");

                    player = new MediaPlayer();
                    if (streamUrl != null) {
                        try {
                            if (player == null)
                                player = new MediaPlayer();
                            Map<String, String> headers = new HashMap<String, String>();
                            headers.put("User-Agent", "iTunes");
                            player.setDataSource(getApplicationContext(), Uri.parse(streamUrl));
                            player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                                @Override
                                public void onBufferingUpdate(MediaPlayer mp, int percent) {
                                    // Same throttle as in initStartPlayRadio, but every callback
                                    // is logged, including unchanged values.
                                    if (percent <= 0 || percent >= 100) {
                                        lastSendPercent = 0;
                                        sendMessageToUI(Status.PLAY);
                                    } else if (percent != lastSendPercent) {
                                        sendMessageToUIBufferingPercent(percent);
                                        lastSendPercent = percent;
                                    }
                                    RadioBoxLog.getInstance().log("Buffering " + percent);
                                }
                            });

                            player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                                @Override
                                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                                    if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {

                                        RadioBoxLog.getInstance().log("RADIO STREAM END - MUST RESTART BUFFERING");
                                        sendMessageToUI(Status.RESTART);
                                    }
                                    return false;
                                }
                            });
                            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                                @Override
                                public boolean onError(MediaPlayer mp, int what, int extra) {
                                    RadioBoxLog.getInstance().log("RADIO STREAM ERROR");
                                    // An error ends playback: release, report the codes as STOP,
                                    // then stop the service.
                                    stopService();
                                    sendMessageToUIError(what, extra);
                                    destroyService();
                                    return false;
                                }
                            });
                            player.setVolume(1f, 1f);
                        } catch (IllegalArgumentException e) {
                            // Setup failures reach the UI as Status.MESSAGE with the exception
                            // text, and execution still goes on to prepareAsync.
                            sendMessageToUI(Status.MESSAGE, e.getMessage());

                            RadioBoxLog.getInstance().log("ERRO " + e.getLocalizedMessage());
                        } catch (IllegalStateException e) {
                            sendMessageToUI(Status.MESSAGE, e.getMessage());
                            RadioBoxLog.getInstance().log("ERRO " + e.getLocalizedMessage());
                        } catch (IOException e) {
                            sendMessageToUI(Status.MESSAGE, e.getMessage());

                            RadioBoxLog.getInstance().log("ERRO " + e.getLocalizedMessage());
                        }
                        try {
                            // Returns at once; start happens in onPrepared.
                            player.prepareAsync();
                        } catch (Exception e) {
                            sendMessageToUI(Status.MESSAGE, e.getMessage());
                            RadioBoxLog.getInstance().log("ERRO" + e.getMessage());
                        }
                        sendMessageToUIBufferingPercent(0);
                        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                RadioBoxLog.getInstance().log("MediaPlayer Playing");
                                player.start();
                                sendMessageToUI(Status.PLAY);
                            }
                        });

                        sendMessageToUIBufferingPercent(0);
                    }
                }
            });

            thread.start();
            showNotification(false);
        }
    }

    /**
     * The percent goes in the Bundle as a string under "percent"; a RemoteException is dropped.
     */
    private void sendMessageToUIBufferingPercent(int percent) {
        try {
            Message msg = Message.obtain(null, Status.BUFFERING);
            Bundle b = new Bundle();
            b.putString("percent", String.valueOf(percent));
            msg.setData(b);
            mClient.send(msg);
        } catch (RemoteException e) {
        }
    }

    /**
     * Errors reach the UI as Status.STOP carrying "what" and "extra", and currentStatus becomes
     * STOP.
     */
    private void sendMessageToUIError(int what, int extra) {
        try {
            currentStatus = Status.STOP;
            Message msg = Message.obtain(null, Status.STOP);
            Bundle b = new Bundle();
            b.putInt("what", what);
            b.putInt("extra", extra);
            msg.setData(b);
            mClient.send(msg);
        } catch (RemoteException e) {
        }
    }

    /**
     * Generic message carrying a text under "msg".
     */
    private void sendMessageToUI(int intvaluetosend, String msgS) {
        try {
            Message msg = Message.obtain(null, intvaluetosend);
            Bundle b = new Bundle();
            b.putString("msg", msgS);
            msg.setData(b);
            mClient.send(msg);
        } catch (RemoteException e) {
        }
    }

    /**
     * Only PLAY and STOP change currentStatus; a send with no client yet throws a
     * NullPointerException, which is logged.
     */
    private void sendMessageToUI(int intvaluetosend) {
        try {
            if (intvaluetosend == Status.PLAY)
                currentStatus = Status.PLAY;
            else if (intvaluetosend == Status.STOP)
                currentStatus = Status.STOP;

            Message msg = Message.obtain(null, intvaluetosend);
            mClient.send(msg);

        } catch (RemoteException e) {
            RadioBoxLog.getInstance().error(e.getMessage());
        } catch (NullPointerException n) {
            RadioBoxLog.getInstance().error(n.getMessage());
        }
    }

    /**
     * Reads the duration and position in milliseconds from MediaPlayer, narrowed to int. clean is
     * true when a file starts and false after a seek.
     */
    public void sendLocalFileMetadata(boolean clean) {
        RadioBoxLog.getInstance().log("sendLocalFileMetadata");
        long duration = player.getDuration();
        long position = player.getCurrentPosition();
        int dParam = (int) duration;
        int pParam = (int) position;
        try {
            Message msg = Message.obtain(null, Status.RECORD_METADATA_VALUE);
            Bundle b = new Bundle();
            b.putInt("position", pParam);
            b.putInt("duration", dParam);
            b.putBoolean("clean", clean);
            msg.setData(b);
            mClient.send(msg);
        } catch (RemoteException e) {
        }
    }

    /**
     * Sent when the decoder starts a local file, since that path reports no position.
     */
    public void sendHideMetadata() {
        RadioBoxLog.getInstance().log("sendLocalFileMetadata");
        try {
            Message msg = Message.obtain(null, Status.RECORD_METADATA_HIDE);
            Bundle b = new Bundle();
            msg.setData(b);
            mClient.send(msg);
        } catch (RemoteException e) {
        }
    }

    /**
     * The receiver registered here is unregistered in onDestroy.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        RadioBoxLog.getInstance().log("MyService - Service Started.");
        isRunning = true;
        IntentFilter commandFilter = new IntentFilter();
        commandFilter.addAction(SERVICECMD);
        registerReceiver(mIntentReceiver, commandFilter);
    }

    /**
     * Notification buttons arrive here through createPendingIntent; a missing "status" extra
     * becomes 0. START_STICKY lets the system restart the service with a null intent, which is
     * skipped.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            Integer status = intent.getIntExtra("status", 0);
            RadioBoxLog.getInstance().log("Service mIntentReceiver " + status);
            processStatus(status);
        }
        return START_STICKY;
    }

    public static boolean isRunning() {
        return isRunning;
    }

    /**
     * Stops the worker and releases the player before the base class and the receiver are torn
     * down.
     */
    @Override
    public void onDestroy() {
        // Cancel the persistent notification.

        if (thread != null)
            try {
                thread.stop();
            } catch (Exception e) {
            }
        stopService();
        super.onDestroy();
        unregisterReceiver(mIntentReceiver);
        // nm is set only by showNotification, so the cancel is guarded.
        try {
            nm.cancel(R.string.service_started);
        } catch (Exception e) {
        }

        RadioBoxLog.getInstance().log("MyService - Service Stopped");
        isRunning = false;
    }

    /**
     * Show a notification while this service is running.
     */
    private void showNotification(boolean updated) {
        showNotification(updated, false);
    }

    /**
     * Builds the notification and makes the service foreground with it. isPaused picks whether the
     * play or the pause button shows. Tapping it opens MainActivity with extras describing the
     * current playback.
     */
    private void showNotification(boolean updated, boolean isPaused) {
        nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The PendingIntent to launch our activity if the user selects this notification
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("ServiceCall", "1");
        intent.putExtra("recording", isRecording);
        if (streamLocalFile) {
            intent.putExtra("StreamLocalFile", "1");
            intent.putExtra("id", streamId);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // setFlags overwrites the three flags added above with the same three flags.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // Request code 0 with FLAG_UPDATE_CURRENT makes each rebuild refresh the extras of the
        // same PendingIntent.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder status = new NotificationCompat.Builder(this);
        status.setContentTitle(getText(R.string.service_label));
        status.setContentText(streamName);
        status.setContentIntent(contentIntent)
                .setWhen(0);
        status.setSmallIcon(R.drawable.rc3);

        Notification notification = status.build();

        // The custom layout is applied only from API 14 on; older versions keep the default
        // content.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            notification = buildExpandedView(notification, updated, isPaused);
        }

        // streamId doubles as the foreground notification id; null becomes 1.
        if (streamId == null)
            streamId = 1;

        startForeground(streamId, notification);
    }

    /**
     * Replaces the notification's collapsed content with the notification_small layout wired by
     * setupContentView.
     */
    @SuppressLint("NewApi")
    private Notification buildExpandedView(Notification notification, boolean updateNotification, boolean isPaused) {
        RadioBoxLog.getInstance().log("Creating notificatopn expaded");
        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notification_small);
        RemoteViews expandedView = new RemoteViews(getPackageName(), R.layout.notification_expanded);
        setupContentView(contentView, updateNotification, isPaused);

        notification.contentView = contentView;
        return notification;
    }

    /**
     * PendingIntent identity ignores extras, so each button gets its own requestCode (2 to 5) to
     * keep its status from overwriting the others.
     */
    private PendingIntent createPendingIntent(int requestCode, int command) {
        Intent i = new Intent(this, PlayService.class);
        i.setAction(PlayService.SERVICECMD);
        i.putExtra("status", command);
        return PendingIntent.getService(this, requestCode, i, 0);
    }

    /**
     * Close sends DESTROY_SERVICE, which stops silently; stop sends STOP, which tells the UI
     * first.
     */
    private void setupContentView(RemoteViews rv, boolean updateNotification, boolean isPaused) {
        rv.setOnClickPendingIntent(R.id.notificationSmallPlayImage, createPendingIntent(2, Status.RESUME));
        rv.setOnClickPendingIntent(R.id.notificationSmallPauseImage, createPendingIntent(3, Status.PAUSE));

        if (isPaused) {
            rv.setViewVisibility(R.id.notificationSmallPauseImage, View.GONE);
            rv.setViewVisibility(R.id.notificationSmallPlayImage, View.VISIBLE);
        } else {
            rv.setViewVisibility(R.id.notificationSmallPlayImage, View.GONE);
            rv.setViewVisibility(R.id.notificationSmallPauseImage, View.VISIBLE);
        }

        rv.setTextViewText(R.id.notificationSmallNameTextview, streamName);
        rv.setOnClickPendingIntent(R.id.notificationSmallCloseImage, createPendingIntent(4, Status.DESTROY_SERVICE));
        rv.setOnClickPendingIntent(R.id.notificationSmallStopImage, createPendingIntent(5, Status.STOP));
    }

    /**
     * Wires the expanded layout with the same request codes as the small view, so both sets of
     * buttons share PendingIntents.
     */
    private void setupExpandedContentView(RemoteViews rv, boolean updateNotification, boolean isPaused) {
        if (isPaused) {
            rv.setViewVisibility(R.id.notificationExpandedPauseImage, View.GONE);
            rv.setViewVisibility(R.id.notificationExpandedPlayImage, View.VISIBLE);
        } else {
            rv.setViewVisibility(R.id.notificationExpandedPlayImage, View.GONE);
            rv.setViewVisibility(R.id.notificationExpandedPauseImage, View.VISIBLE);
        }

        rv.setTextViewText(R.id.notificationExpandedNameTextview, streamName);
        rv.setTextViewText(R.id.notificationExpandedMetadataTextview, "");
        rv.setOnClickPendingIntent(R.id.notificationExpandedPlayImage, createPendingIntent(2, Status.RESUME));
        rv.setOnClickPendingIntent(R.id.notificationExpandedPauseImage, createPendingIntent(3, Status.PAUSE));
        rv.setOnClickPendingIntent(R.id.notificationExpandedCloseImage, createPendingIntent(4, Status.DESTROY_SERVICE));
        rv.setOnClickPendingIntent(R.id.notificationExpandedStopImage, createPendingIntent(5, Status.STOP));
    }

    /*
     * Handler of incoming messages from clients.
     */
    class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case PlayService.MSG_PLAY:
                    // A play while paused resumes the current stream; the new bundle and replyTo
                    // are ignored.
                    if(currentStatus == Status.PAUSE) {
                        if(listStreamUrl != null && streamName != null)
                            RadioBoxLog.getInstance().log("SERVICE PLAY - RESUME" + listStreamUrl.toString() + ":" + streamName);
                        resume();
                    }else {
                        RadioBoxLog.getInstance().log("Service PLAY");
                        mClient = msg.replyTo;
                        Bundle params = msg.getData();
                        // getInt gives 0 when the bundle has no streamId.
                        streamId = params.getInt("streamId");
                        listStreamUrl = new ArrayList<>();
                        // Reads keys streamUrl1 to streamUrl19 and stops at the first missing one.
                        // Example: streamUrl1, streamUrl2 and streamUrl4 yield two URLs.
                        for (int i = 1; i < 20; i++) {
                            if (!params.containsKey("streamUrl" + i))
                                break;
                            listStreamUrl.add(params.getString("streamUrl" + i));
                        }
                        streamName = params.getString("streamName");
                        streamLocalFile = params.getBoolean("streamLocalFile");
                        streamAuto = params.getBoolean("streamAuto");

                        if (listStreamUrl.size() == 1) {
                            if (listStreamUrl.get(0).toLowerCase().endsWith("aac")) {
                                streamAuto = true;
                            } else {
                                streamAuto = false;
                            }
                        }
                        // A running recording belongs to the old stream, so it is stopped and the
                        // per-stream flags reset.
                        if (isRecording)
                            stopRecording();
                        forceStop = false;
                        isRecording = false;
                        lastSendPercent = 0;
                        // The decoder plays the list as given; the MediaPlayer path first expands
                        // playlists on its own thread.
                        if(streamAuto)
                            initStartPlayAACRadio(false);
                        else
                            new Thread(new ServiceExplodedAndPlayRunnable()).start();
                    }
                    // Set at once, before any stream has connected.
                    currentStatus = Status.PLAY;
                    break;
                // Code 999 only replaces the reply Messenger.
                case 999:
                    mClient = msg.replyTo;
                    break;
                // Same steps as Status.STOP in processStatus, without the final sendStatus.
                case PlayService.MSG_STOP:
                    RadioBoxLog.getInstance().log("Service STOP.");
                    if (isRecording)
                        stopRecording();
                    forceStop = true;
                    currentStatus = Status.STOP;
                    stopService();
                    sendMessageToUI(Status.STOP);
                    destroyService();
                    break;
                // Ignored as a message; only processStatus acts on this code.
                case Status.DESTROY_SERVICE:
                    break;
                // Stops without telling the UI and leaves currentStatus unchanged.
                case Status.STOP_NO_UI:
                    RadioBoxLog.getInstance().log("Service STOP NO UI.");
                    forceStop = true;
                    stopService();
                    destroyService();
                    break;
                case Status.RECORD_START:
                    RadioBoxLog.getInstance().log("Service RECORD START");
                    isRecording = true;
                    String filename = msg.getData().getString("filename");
                    // Records listStreamUrl's first entry under the filename from the bundle.
                    startRecord(filename);
                    break;
                case Status.RECORD_STOP:
                    isRecording = false;
                    RadioBoxLog.getInstance().log("Service RECORD STOP");
                    stopRecording();
                    break;
                case Status.PAUSE:
                    RadioBoxLog.getInstance().log("Service PAUSE");
                    pause();
                    currentStatus = Status.PAUSE;
                    break;
                case Status.RESUME:
                    RadioBoxLog.getInstance().log("SERVICE RESUME");
                    resume();
                    currentStatus = Status.PLAY;
                    break;
                case Status.RECORD_METADATA_SET:
                    Bundle recordMetadataSet = msg.getData();
                    // Seeks the MediaPlayer to the given millisecond position, then reports the
                    // new position with clean false.
                    player.seekTo(recordMetadataSet.getInt("position"));
                    sendLocalFileMetadata(false);
                    break;
                case Status.VOLUME:
                    Bundle volumeMetadataSet = msg.getData();
                    float volume = volumeMetadataSet.getFloat("volume");
                    updateVolumeOnMediaPlayer(volume);
                    break;
                // Switches to a chosen server, always on MediaPlayer. Setting lastTry to the entry
                // before it makes continueList start exactly there: in [A,B,C], choosing C gives
                // position 2 and lastTry B, so C is tried first. Position 0 or not found starts
                // from A.
                case Status.STREAM_SERVER_LIST_SET:
                    RadioBoxLog.getInstance().log("Service STREAM_SERVER_LIST_SET.");
                    Bundle streamSet = msg.getData();
                    String streamUrl = streamSet.getString("streamUrl");
                    int position = -1;
                    if (listStreamUrl != null) {
                        for (int i = 0; i < listStreamUrl.size(); i++) {
                            if (streamUrl.equals(listStreamUrl.get(i))) {
                                position = i;
                                break;
                            }
                        }
                        if (isRecording)
                            stopRecording();
                        stopService();
                        forceStop = false;
                        isRecording = false;
                        lastSendPercent = 0;
                        streamAuto = false;
                        if (position > 0) {
                            lastTry = listStreamUrl.get(position - 1);
                            initStartPlayRadio(true);
                        } else {
                            initStartPlayRadio(false);
                        }
                    }
                    break;
                case Status.STATUS_GET:
                    RadioBoxLog.getInstance().log("SERVICE STATUS GET");
                    // Replies with currentStatus and the recording flag.
                    sendStatus();
                    break;

                default:
                    super.handleMessage(msg);
            }
        }
    }

    @Override
    public void onRecordingStart(String url, String filename) {
        // Tells the UI a recording is running.
        sendMessageToUI(Status.IS_RECORDING);
    }

    @Override
    public void onRecordingStop(int startDate, int startMoment, String url, String filename, int downloadedSize) {
        // A normal end is reported as RECORD_STOP with an empty error text.
        finishRecordSendMessage(startDate, startMoment, url, filename, downloadedSize, false, "");
    }

    // Retries the recording with the next stream url; reports the error when none is left.
    @Override
    public void onRecordingError(int startDate, int startMoment, String url, String filename, int downloadedSize, String error) {
        boolean presentError = false;

        int nextSend = 0;
        // With a single URL there is nothing to fail over to.
        if (listStreamUrl.size() >= 2) {
            int position = -1;
            for (int i = 0; i < listStreamUrl.size(); i++) {
                // Matches case-insensitively. Example: [A,B,C] failing on B retries C; failing on
                // C, or on a URL not in the list, reports the error.
                if (url.equalsIgnoreCase(listStreamUrl.get(i))) {
                    position = i;
                    break;
                }
            }
            if (position < 0) {
                presentError = true;
            } else {
                if (listStreamUrl.size() == position + 1) {
                    presentError = true;
                } else {
                    nextSend = position + 1;
                }
            }
        } else {
            presentError = true;
        }
        if (presentError)
            finishRecordSendMessage(startDate, startMoment, url, filename, downloadedSize, true, error);
        else {
            // lastTry is shared with playback failover, so a recording retry also moves where
            // playback would resume.
            lastTry = listStreamUrl.get(nextSend);
            startRecord(filename, lastTry);
        }
    }

    /**
     * Tells the activity which URL MediaPlayer is about to start.
     */
    private void sendStreamServerValueToActivity(String streamUrl) {
        try {
            Message msg = Message.obtain(null, Status.STREAM_SERVER_LIST_GET);
            Bundle b = new Bundle();
            b.putString("streamUrl", streamUrl);
            msg.setData(b);
            mClient.send(msg);
        } catch (RemoteException e) {
        }
    }

    /**
     * Any exception, including a missing client, is only logged.
     */
    private void sendStatus() {
        try {
            Message msg = Message.obtain(null, Status.STATUS_GET);
            Bundle b = new Bundle();
            b.putInt("status", currentStatus);
            b.putBoolean("recording", isRecording);
            msg.setData(b);
            mClient.send(msg);
        } catch (RemoteException e) {
            RadioBoxLog.getInstance().error(e.getLocalizedMessage());
        } catch (Exception en) {
            RadioBoxLog.getInstance().error(en.getLocalizedMessage());
        }
    }

    /**
     * Message 13 reports a failed recording and 14 a finished one. When sending fails, such as
     * when no client is set or its process is gone, the record is saved
     * directly under streamId + 1000000, so stream 7 is stored as 1000007.
     */
    public void finishRecordSendMessage(int startDate, int startMoment, String url, String filename, int size, boolean isError, String error) {
        int msgCode;
        // isError picks RECORD_ERROR over RECORD_STOP.
        if (isError)
            msgCode = Status.RECORD_ERROR;
        else
            msgCode = Status.RECORD_STOP;
        try {
            Message msg = Message.obtain(null, msgCode);
            Bundle b = new Bundle();
            b.putInt("startDate", startDate);
            b.putInt("startMoment", startMoment);
            b.putString("url", url);
            b.putString("filename", filename);
            b.putInt("size", size);
            b.putBoolean("isError", isError);
            b.putString("error", error);
            msg.setData(b);
            mClient.send(msg);
        } catch (Exception e) {
            try {
                StreamRecordBO streamRecordBO = new StreamRecordBO(getApplicationContext());
                streamRecordBO.saveRecord(streamId + 1000000, filename, startDate, startDate, startMoment, startMoment);
            } catch (Exception s) {
                // Errors while saving are printed only when ParamGeral.printLog is set.
                if (ParamGeral.printLog)
                    s.printStackTrace();
            }
        }
    }

    /**
     * Broadcasts with the SERVICECMD action take the same processStatus route as onStartCommand.
     */
    private BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Integer status = intent.getIntExtra("status", 0);
            RadioBoxLog.getInstance().log("Service mIntentReceiver " + status);
            processStatus(status);
        }
    };

    /**
     * Expands playlists: an entry ending in pls, asx or m3u, in any case, is replaced by the URLs
     * the parser returns; others are kept and nulls dropped. Example: [x.pls giving A and B, C]
     * becomes [A,B,C]. "live.m3u8" is kept as it is.
     */
    public class ServiceExplodedAndPlayRunnable implements Runnable {
        @Override
        public void run() {
            ArrayList<String> explodedList = new ArrayList<>();
            for (String sServer : listStreamUrl) {
                if (sServer != null) {
                    if (
                            sServer.toLowerCase().endsWith("pls") ||
                                    sServer.toLowerCase().endsWith("asx") ||
                                    sServer.toLowerCase().endsWith("m3u")
                            ) {
                        try {
                            PlaylistParser parser = PlaylistParser.getInstance(getApplicationContext(), sServer);
                            if (parser != null) {
                                final List<String> list = parser.getUrls();
                                for (String l : list)
                                    explodedList.add(l);
                            }
                        } catch (Exception e) {
                            RadioBoxLog.getInstance().error(e.getMessage());
                        }
                    } else {
                        explodedList.add(sServer);
                    }
                }
            }

            // From here on, failover, recording and server switching all use the expanded URLs.
            listStreamUrl = explodedList;

            RadioBoxLog.getInstance().log("ServiceExplodedAndPlayRunnable" + listStreamUrl.toString() + ":" + streamName);

            // Called on this runnable's thread, which in turn starts the playback worker.
            initStartPlayRadio(false);
        }
    }

    /**
     * Callbacks from AACPlayer; playerException drives the decoder's URL failover.
     */
    private PlayerCallback playerCallback = new PlayerCallback() {

        @Override
        public void playerStarted() {
            sendMessageToUI(Status.PLAY);
            // A local file on the decoder path has no position reporting, so the UI hides its
            // metadata.
            if (streamLocalFile)
                sendHideMetadata();
        }

        @Override
        public void playerPCMFeedBuffer(boolean isPlaying, int bufSizeMs, int bufCapacityMs) {
        }


        @Override
        public void playerStopped(int perf) {
            sendMessageToUI(Status.STOP);
        }

        @Override
        public void playerException(final Throwable t) {
            // Kept for the Status.ERROR report sent once no URL is left.
            lastError = t.getLocalizedMessage();
            RadioBoxLog.getInstance().error(t.getLocalizedMessage());
            // Builds a new decoder and continues with the URL after lastTry.
            initStartPlayAACRadio(true);
        }

        @Override
        public void playerMetadata(String key, String value) {
        }

        public void playerAudioTrackCreated(AudioTrack atrack) {
        }
    };
}
