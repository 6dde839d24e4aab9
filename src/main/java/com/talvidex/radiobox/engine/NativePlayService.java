/*
 * Runs a bound Android service that plays an internet radio stream or a local file in the
 * background and reports its state to one client through Messages. Commands come in two ways:
 * bound clients send them through IncomingHandler, and notification buttons send status codes
 * through onStartCommand or the broadcast receiver into processStatus. Playback uses either the
 * AAC decoder player (streamAuto) or MediaPlayer, and each starts a worker thread that walks
 * listStreamUrl from the first entry or from the entry after lastTry, so a failing server falls
 * over to the next one. currentStatus, isRecording, forceStop, lastTry and the player fields are
 * shared by the handler, the worker threads and the player callbacks.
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
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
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
 * Implements RecordingListener so the StreamRecorder made in startRecord reports start, stop and
 * error back here, and those events are forwarded to the client.
 */
public class NativePlayService extends Service implements RecordingListener {
	ArrayList<Messenger> mClients = new ArrayList<Messenger>();
	int mValue = 0;
	/**
	 * Message codes shared with the client, which must use the same numbers. MSG_PLAY has the same
	 * value as UI_MEDIA_PLAYER_OPERATION_PLAY (1), and MSG_STOP the same as UI_STOP (2), so one
	 * number is both the incoming request and the outgoing state.
	 */
	static final int MSG_PLAY = 1;
	static final int MSG_STOP = 2;
	private static final int UI_BUFFERING_PERCENT = 3;
	private static final int UI_ERROR = 4;
	private static final int UI_PREPARE_ERROR = 7;
	private static final int UI_FINISH_MUST_RESTART_BUFFERING = 10;
	private static final int UI_SERVICE_STOP_NO_UI = 11;
	private static final int UI_MEDIA_VOLUME = 8;
	private static final int UI_START_RECORD = 12;
	private static final int UI_STOP_RECORD = 14;
	private static final int UI_LOCAL_FILE_FINISH = 16;
	private static final int UI_LOCAL_FILE_METADATA = 18;
	private static final int UI_RECEIVE_RECORD_FINISH_ERROR = 13;
	private static final int UI_RECEIVE_RECORD_FINISH_SUCCESS = 14;
	private static final int UI_REGISTER_CLIENT = 999;
	private static final int UI_START_RECORD_NO_UI_COMMUNICATION = 15;
	private static final int UI_RECORD_SET_METADATA = 19;
	private static final int UI_STREAM_SERVER_LIST_SET = 21;
	private static final int UI_STREAM_SERVER_VALUE = 22;
	private static final int UI_STATUS = 25;
	private static final int UI_PAUSE = 23;
	private static final int UI_RESUME = 24;
	/**
	 * Static so callers can ask through isRunning() without binding; onCreate sets it and
	 * onDestroy clears it.
	 */
	private static boolean isRunning = false;
	private NotificationManager nm;

	/**
	 * Set from the MSG_PLAY bundle. It also serves as the foreground notification id, and
	 * showNotification defaults it to 1 while it is null.
	 */
	private Integer streamId;
	private String streamName;
	private boolean streamLocalFile;
	/**
	 * Chooses the engine: true means the AAC decoder player, false means MediaPlayer. pause,
	 * resume, stopService and updateVolumeOnMediaPlayer all branch on it.
	 */
	private boolean streamAuto;

	/**
	 * The reply Messenger from the latest MSG_PLAY or UI_REGISTER_CLIENT, and the only target of
	 * outgoing messages. It is null until one of those arrives; sendMessageToUI(int) and
	 * sendStatus log the resulting exception.
	 */
	private Messenger mClient;
	/**
	 * The MediaPlayer for the non-AAC path. stopService sets it to null, and the worker loops
	 * check for null to learn that playback was stopped from elsewhere.
	 */
	private MediaPlayer player;

	/**
	 * Holds only the most recently started worker thread. stopService and onDestroy interrupt or
	 * stop it.
	 */
	private Thread thread;
	/**
	 * Its binder is what onBind returns. The handler is created on the thread that builds the
	 * service, so commands run there one at a time.
	 */
	final Messenger mMessenger = new Messenger(new IncomingHandler());

	/**
	 * Error codes from the last MediaPlayer onError, reported with UI_STOP once every URL has
	 * failed. Both stay 0 if no error callback fired.
	 */
	private int lastWhat;
	private int lastExtra;
	/**
	 * Candidate URLs in failover order. ServiceExplodedAndPlayRunnable may replace the list with
	 * one where playlist files are expanded.
	 */
	private ArrayList<String> listStreamUrl;

	private StreamRecorder streamRecorder;


	/**
	 * Class for interacting with the main interface of the service.
	 */
	class IncomingHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PLAY:
				// While paused, a play request resumes the current stream and ignores the bundle
				// it carries; the new stream data is read only in other states.
				if(currentStatus != UI_PAUSE){
					RadioBoxLog.getInstance().log("Service PLAY");
					mClient = msg.replyTo;
					Bundle params = msg.getData();
					// Bundle.getInt returns 0 when the key is missing, so streamId is never null
					// after this line.
					streamId = params.getInt("streamId");

					listStreamUrl = new ArrayList<String>();
					// Reads the keys streamUrl1 to streamUrl19 and stops at the first missing key.
					// For example, keys 1, 2 and 4 give two URLs, and the fourth is never read.
					for (int i = 1; i < 20; i++) {
						if(params.containsKey("streamUrl" + i)){	
							listStreamUrl.add(params.getString("streamUrl"
									+ i));
						}else{
							break;
						}
					}

					streamName = params.getString("streamName");
					streamLocalFile = params.getBoolean("streamLocalFile");

					streamAuto = params.getBoolean("streamAuto");

					// With exactly one URL the engine is chosen by suffix: a URL ending in "aac"
					// (any case) sets streamAuto true, anything else sets it false. With two or
					// more URLs the bundle's streamAuto value stands.
					if (listStreamUrl.size() == 1) {
						if (listStreamUrl.get(0).toLowerCase().endsWith("aac")) {
							streamAuto = true;
						} else {
							streamAuto = false;
						}
					}
					// Per-session flags are reset before starting, so an earlier stop or recording
					// does not carry over; a running recording is ended first.
					if (isRecording) {
						stopRecording();
					}
					forceStop = false;
					isRecording = false;
					lastSendPercent = 0;
					// The AAC path plays the list as it is. The MediaPlayer path first expands
					// playlist entries on a new thread, which then calls
					// initStartPlayRadio(false).
					if (streamAuto){
						initStartPlayAACRadio(false);
					}else{
						new Thread(new ServiceExplodedAndPlayRunnable()).start();
					}
				}else{
					RadioBoxLog.getInstance().log("SERVICE PLAY - RESUME" + listStreamUrl.toString() + ":" + streamName);
					resume();
				}
				// Set right away, before the stream connects; later failures change it through
				// sendMessageToUI or sendMessageToUIError.
				currentStatus = UI_MEDIA_PLAYER_OPERATION_PLAY;
				break;
			// The recorder records lastTry, the URL the worker loop last tried, not a URL from
			// this message.
			case UI_START_RECORD:
				RadioBoxLog.getInstance().log("Service RECORD START");
				isRecording = true;
				String filename = msg.getData().getString("filename");
				startRecord(filename);
				break;
			case UI_STOP_RECORD:
				isRecording = false;
				RadioBoxLog.getInstance().log("Service RECORD STOP");
				stopRecording();
				break;
			// Switches to a chosen server by finding its index in listStreamUrl. If the URL is not
			// in the list, position stays -1 and playback restarts from the first entry.
			case UI_STREAM_SERVER_LIST_SET:
				RadioBoxLog.getInstance().log("Service STREAM_SERVER_LIST_SET.");
				String streamUrl = msg.getData().getString("streamUrl");
				int position = -1;

				if (listStreamUrl != null) {
					for (int i = 0; i < listStreamUrl.size(); i++) {
						if (streamUrl.equals(listStreamUrl.get(i))) {
							position = i;
							break;
						}
					}

					if (isRecording) {
						stopRecording();
					}

					// Releases the current player before a new one is built, so two players do not
					// play at once.
					stopService();
					forceStop = false;
					isRecording = false;
					lastSendPercent = 0;
					// the chosen server plays through MediaPlayer
					streamAuto = false;

					// To start at index p, lastTry is set to the entry before it, because
					// continueList resumes just after lastTry. For example, with [a, b, c] and c
					// chosen, position is 2, lastTry becomes b, and the loop starts at c. Position
					// 0 starts from the top.
					if (position > 0) {
						lastTry = listStreamUrl.get(position - 1);
						initStartPlayRadio(true);
					} else {
						initStartPlayRadio(false);
					}
				}
				break;
			// Sets forceStop and tears down without sending UI_STOP to the client and without
			// ending a recording.
			case UI_SERVICE_STOP_NO_UI:
				RadioBoxLog.getInstance().log("Service STOP NO UI.");
				forceStop = true;

				stopService();
				destroyService();
				break;
			// This code gets no action through the Messenger; the notification close button
			// reaches processStatus instead.
			case UI_STOP_NO_UI_COMMUNICATION:
				break;
			// A full stop: ends any recording, tells the client UI_STOP, then calls stopSelf
			// through destroyService.
			case UI_STOP:
				RadioBoxLog.getInstance().log("Service STOP.");
				if (isRecording) {
					stopRecording();
				}

				forceStop = true;		
				currentStatus = UI_STOP;
				stopService();
				sendMessageToUI(UI_STOP);
				destroyService();
				break;
			case UI_PAUSE:
				RadioBoxLog.getInstance().log("Service PAUSE");
				pause();
				currentStatus = UI_PAUSE;
				break;
			case UI_RESUME:
				RadioBoxLog.getInstance().log("SERVICE RESUME");
				resume();
				currentStatus = UI_MEDIA_PLAYER_OPERATION_PLAY;
				break;

			case UI_MEDIA_VOLUME:
				Bundle volumeValue = msg.getData();
				float volume = volumeValue.getFloat("volume");
				updateVolumeOnMediaPlayer(volume);
				break;
			// Seeks the player to the client's position in milliseconds, then reports the new
			// position with clean set to false. It uses player directly, so a MediaPlayer must
			// exist.
			case UI_RECORD_SET_METADATA:
				Bundle recordMetadataSet = msg.getData();
				player.seekTo(recordMetadataSet.getInt("position"));
				sendLocalFileMetadata(false);
				break;
			// Only records the reply Messenger, so a client can receive updates without starting
			// playback.
			case UI_REGISTER_CLIENT:
				mClient = msg.replyTo;
				break;
			// Replies with the current status and recording flag through sendStatus.
			case UI_SERVICE_GET_STATUS:
				RadioBoxLog.getInstance().log("SERVICE STATUS GET");
				sendStatus();
				break;
			default:
				super.handleMessage(msg);
			}
		}
	}

	/**
	 * Keeps the binding intent and hands out the Messenger binder; from then on every command from
	 * a bound client goes through IncomingHandler.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		binderIntent = intent;
		return mMessenger.getBinder();
	}

	private Intent binderIntent;

	/**
	 * The URL last tried by a worker loop. It sets where failover resumes, and it is also the
	 * source for recordings and for the AAC resume.
	 */
	private String lastTry;

	/**
	 * A new decoder is made on each initStartPlayAACRadio call; stopService sets it to null.
	 */
	private AACPlayer aacPlayer;

	private boolean isRecording = false;

	/**
	 * Message from the last decoder exception, sent with UI_ERROR once the list runs out.
	 */
	private String lastError;

	/**
	 * Turns decoder events into client messages. playerException restarts with continueList true,
	 * so each failure moves on to the next URL until the list is used up.
	 */
	private PlayerCallback playerCallback = new PlayerCallback() {
		@Override
		public void playerStarted() {
			sendMessageToUI(UI_MEDIA_PLAYER_OPERATION_PLAY);
		}

		@Override
		public void playerPCMFeedBuffer(boolean isPlaying,
				int audioBufferSizeMs, int audioBufferCapacityMs) {
		}

		@Override
		public void playerStopped(int perf) {
			sendMessageToUI(UI_STOP);
		}

		@Override
		public void playerException(Throwable t) {
			lastError = t.getLocalizedMessage();
			RadioBoxLog.getInstance().error(t.getLocalizedMessage());
			initStartPlayAACRadio(true);
		}

		@Override
		public void playerMetadata(String key, String value) {
		}

		@Override
		public void playerAudioTrackCreated(AudioTrack audioTrack) {
		}
	};
	/**
	 * Set by user stop requests and cleared by a new play or server switch;
	 * initStartPlayRadioType2 starts nothing while it is set.
	 */
	private boolean forceStop = false;

	/**
	 * Last buffering percent sent, used to skip repeats; it returns to 0 when buffering ends or a
	 * new session starts.
	 */
	private int lastSendPercent;

	/**
	 * Holds UI_INIT (0) at first, then UI_MEDIA_PLAYER_OPERATION_PLAY, UI_PAUSE or UI_STOP, as
	 * sendStatus reports it.
	 */
	private int currentStatus;

	/**
	 * Entry point for notification button codes arriving through onStartCommand or the broadcast
	 * receiver. It always ends with sendStatus, even for a code it does not handle such as
	 * UI_INIT. Close, unlike stop, neither ends a recording nor sends UI_STOP.
	 */
	public void processStatus(int what){
		switch (what) {
		case UI_STOP_NO_UI_COMMUNICATION:
			RadioBoxLog.getInstance().log("Service STOP NO UI.");
			forceStop = true;	
			currentStatus = UI_STOP;
			stopService();
			destroyService();
			break;
		case UI_STOP:
			RadioBoxLog.getInstance().log("Service STOP.");
			if (isRecording) {
				stopRecording();
			}

			forceStop = true;
			currentStatus = UI_STOP;
			stopService();
			sendMessageToUI(UI_STOP);
			destroyService();
        break;
		case UI_PAUSE:
			pause();
			currentStatus = UI_PAUSE;
			break;
		case UI_RESUME:
			currentStatus = UI_MEDIA_PLAYER_OPERATION_PLAY;
			resume();
			break;
		}
		sendStatus();
	}

	/**
	 * The notification is rebuilt first with the play button showing. The AAC decoder has no
	 * pause, so it is stopped, and resume replays lastTry from the live position. Errors from a
	 * MediaPlayer pause are only logged.
	 */
	private void pause(){
		showNotification(true, true);
		if (streamAuto) {
			if(aacPlayer != null){
				aacPlayer.stop();
			}
		}else{
			try{
				player.pause();
			}catch(Exception e){
				RadioBoxLog.getInstance().error(e.getMessage());
			}
		}
	}

	/**
	 * On the AAC path the stream restarts from lastTry on a new worker thread. MediaPlayer resumes
	 * in place, and any failure, such as a released or null player, is only logged.
	 */
	private void resume(){
		showNotification(true);
		if (streamAuto) {
			// the decoder's play lasts as long as the stream, so it runs on a worker thread
			thread = new Thread(new Runnable() {
				public void run() {
					try{
						aacPlayer.play(lastTry);
					}catch(Exception e){
						RadioBoxLog.getInstance().error(e.getMessage());
					}
				}
			});
			thread.start();
		} else {
			try{
				player.start();		
			}catch(Exception e){
				RadioBoxLog.getInstance().error(e.getMessage());
			}

		}		
	}

	/**
	 * Registered in onCreate for SERVICECMD broadcasts. A missing "status" extra becomes UI_INIT,
	 * which matches no case in processStatus, so only a status reply is sent.
	 */
	private BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Integer status = intent.getIntExtra("status", UI_INIT);
			RadioBoxLog.getInstance().log("Service mIntentReceiver " + status);
			processStatus(status);
		}
	};

	/**
	 * Builds a new recorder for each recording of lastTry and registers this service as its
	 * listener.
	 */
	private void startRecord(String filename) {
		streamRecorder = new StreamRecorder();
		streamRecorder.startRecording(lastTry, filename, this);
	}

	/**
	 * Needs the recorder made by startRecord. MSG_PLAY, the server switch and the stop requests
	 * call it only when isRecording is set.
	 */
	private void stopRecording() {
		streamRecorder.stopRecording();
	}

	/**
	 * A URL counts as local if it starts with "//", "/storage" or "file" (any case), or if the
	 * whole stream was flagged local. For example, "/storage/x.mp3" is local, and an http URL is
	 * remote unless streamLocalFile is set.
	 */
	private boolean getIsLocalFile(String streamUrlToTest) {
		return streamUrlToTest.startsWith("//")
				|| streamUrlToTest.toLowerCase().startsWith("file")
				|| streamUrlToTest.startsWith("/storage") || streamLocalFile;
	}

	/**
	 * Affects MediaPlayer only; on the AAC path a volume request is ignored.
	 */
	private void updateVolumeOnMediaPlayer(float volume) {
		if (!streamAuto) {
			if (player != null) {
				try {
					player.setVolume(volume, volume);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * stopSelf leads to onDestroy, which calls stopService again; that second call is harmless
	 * because every step there catches its own failure.
	 */
	private void destroyService() {
		RadioBoxLog.getInstance().log("Service Destroy.");
		stopService();
		stopSelf();
	}

	/**
	 * Tears down whichever engine streamAuto selects. Each step has its own try, so a failure,
	 * such as pausing a player already reset or acting on a null one, does not skip the steps
	 * after it. Setting player to null lets the worker loops exit. The worker thread is
	 * interrupted only on the MediaPlayer path.
	 */
	public void stopService() {
		RadioBoxLog.getInstance().log("Finalizando stream");
		if (!streamAuto) {

			try{
				player.reset();
			}catch(Exception e){
			}

			try{
				player.pause();
			}catch(Exception e){				
			}

			try{
				player.stop();
			}catch(Exception e){
			}

			try{
				player.release();
			}catch(Exception e){
			}

			try{
				if(thread != null){
					thread.interrupt();
				}
			}catch(Exception e){	
			}

			try{
				if(thread != null){
					thread.stop();
				}
			}catch(Exception e){				
			}

			player = null;
		} else {
			try{
				aacPlayer.stop();
			}catch(Exception e){				
			}
			aacPlayer = null;
		}

		stopForeground(true);
	}

	/**
	 * Called with false for a new play and with true from playerException to move to the next URL.
	 * If the native library cannot load, the error is logged and the worker returns when it finds
	 * aacPlayer null.
	 */
	public void initStartPlayAACRadio(final boolean continueList) {
		try {
			aacPlayer = new AACPlayer(playerCallback);
		} catch (UnsatisfiedLinkError e) {
			RadioBoxLog.getInstance().log(e.getMessage());
		}

		thread = new Thread(new Runnable() {
			public void run() {
				// Gives the worker a Looper, which code running on this thread may need for
				// Handler or Toast use.
				Looper.prepare();

				boolean mainOk = true;

				// when continuing, start after the last stream that was tried
				int c = 0;
				// For example, with [a, b] and lastTry a, c becomes 1 and b is tried. If lastTry
				// is not in the list, c stays 0 and the loop starts over from a.
				if (continueList) {
					for (int i = 0; i < listStreamUrl.size(); i++) {
						if (lastTry != null) {
							String streamUrl = listStreamUrl.get(i);
							if (streamUrl.equals(lastTry)) {
								c = i+1;
								break;
							}
						}
					}
				}

				// With lastTry on the last entry, c equals the list size, so there is nothing left
				// to try and UI_ERROR is sent.
				if(c >= listStreamUrl.size()){
					mainOk = false;
				}

				if(!mainOk){
					sendMessageToUI(UI_ERROR, lastError);
				}else{		
					for (int i = 0; i < listStreamUrl.size(); i++) {
						if (c <= i) {
							String streamUrl = listStreamUrl.get(i);
							lastTry = streamUrl;

							// A null player means stopService ran meanwhile, so the worker ends
							// without reporting.
							if (aacPlayer == null)
								return;

							// Stops any earlier decoder playback before starting the next URL on
							// the same instance.
							aacPlayer.stop();
							if (streamUrl != null) {
								try {
									// play returns when the stream is stopped or over; a
									// decoder failure moves on through playerException
									aacPlayer.play(streamUrl);
									break;
								} catch (Exception ex) {
									RadioBoxLog.getInstance().error(
											ex.getLocalizedMessage());
								}
							}
						}
					}
				}
			}
		});
		// Maximum priority, so decoding competes less with other threads for CPU time.
		thread.setPriority(Thread.MAX_PRIORITY);
		thread.start();

		// The notification shows as playing as soon as the worker is started, before the stream
		// connects.
		showNotification(false);
	}

	/**
	 * Releases any earlier player and builds a new one, then a worker thread tries URLs in order
	 * from the start point. For each URL it resets the player, sets the source and listeners,
	 * prepares synchronously, and starts; the first success ends the loop. onError calls this
	 * method again with true, which gives failover to the next URL.
	 */
	public void initStartPlayRadio(final boolean continueList) {
		if (player != null) {
			player.release();
		}
		try {
			player = new MediaPlayer();
		} catch (UnsatisfiedLinkError e) {
			RadioBoxLog.getInstance().log(e.getMessage());
			player = new MediaPlayer();
		}

		thread = new Thread(new Runnable() {
			public void run() {
				// The worker prepares a Looper, which the Toast calls below need on a non-UI
				// thread.
				Looper.prepare();
				boolean mainOk = true;

				// when continuing, start after the last stream that was tried
				int c = 0;
				if (continueList) {
					for (int i = 0; i < listStreamUrl.size(); i++) {
						if (lastTry != null) {
							String streamUrl = listStreamUrl.get(i);
							if (streamUrl.equals(lastTry)) {
								c = i+1;
								break;
							}
						}
					}
				}

				// For example, with [a, b, c] and lastTry c, c becomes 3, the loop body never
				// runs, and the error is reported below.
				if(c >= listStreamUrl.size()){
					mainOk = false;
				}				
				for (int i = 0; i < listStreamUrl.size(); i++) {
					if (c <= i) {
						String streamUrl = listStreamUrl.get(i);
						lastTry = streamUrl;

						boolean isOk = true;
						// A null player means stopService ran meanwhile, so the worker exits
						// quietly.
						if (player == null)
							return;
						try{
							// reset returns the player to idle so setDataSource is allowed again
							// after an earlier attempt failed; errors here are only logged.
							player.reset();
						}catch(IllegalStateException e) {
							RadioBoxLog.getInstance().log(e.getLocalizedMessage());
						}catch(Exception e) {
							RadioBoxLog.getInstance().log(e.getLocalizedMessage());
						}catch(Error e) {
							RadioBoxLog.getInstance().log(e.getLocalizedMessage());
						}
						if (streamUrl != null) {
							try {

								Map<String, String> headers = new HashMap<String, String>();
								headers.put("User-Agent", "iTunes");
								player.setDataSource(getApplicationContext(),
										Uri.parse(streamUrl));

								boolean isLocalFile = getIsLocalFile(streamUrl);

								// Remote streams get buffering, info and error listeners; local
								// files get only a completion listener.
								if (!isLocalFile) {

									player.setOnBufferingUpdateListener(new OnBufferingUpdateListener() {
										@Override
										public void onBufferingUpdate(
												MediaPlayer mp, int percent) {
											// Only percentages from 1 to 99 that differ from the
											// last one are sent; for example, 37, 37, 40 sends 37
											// and 40. A value of 0 or 100 resets the counter and
											// reports playing.
											if (percent > 0 && percent < 100) {
												if (percent != lastSendPercent) {
													sendMessageToUIBufferingPercent(percent);							
													lastSendPercent = percent;
													RadioBoxLog.getInstance().log(
															"Buffering " + percent);
												}

											} else {
												lastSendPercent = 0;
												sendMessageToUI(UI_MEDIA_PLAYER_OPERATION_PLAY);
											}

										}
									});

									player.setOnInfoListener(new OnInfoListener() {
										public boolean onInfo(MediaPlayer mp,
												int what, int extra) {
											RadioBoxLog.getInstance().log(
													"RADIO STREAM END - MUST RESTART BUFFERING?"
															+ what + " - " + extra + " - is");
											// Returning false leaves the info unhandled.
											if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
												RadioBoxLog.getInstance().log(
														"RADIO STREAM END - MUST RESTART BUFFERING");
												sendMessageToUI(UI_FINISH_MUST_RESTART_BUFFERING);
											}
											return false;
										}
									});

									// Saves the codes for the final error report, then builds a
									// new player via initStartPlayRadio(true), which releases this
									// one and continues after lastTry.
									player.setOnErrorListener(new OnErrorListener() {
										public boolean onError(MediaPlayer mp,
												int what, int extra) {
											RadioBoxLog.getInstance().log(
													"RADIO STREAM ERROR - " + what
															+ " - " + extra);

											lastWhat = what;
											lastExtra = extra;

											initStartPlayRadio(true);
											return false;
										}
									});
								} else {
									// When a local file ends, the client is told and the
									// notification is removed, but the service keeps running.
									player.setOnCompletionListener(new OnCompletionListener() {
										public void onCompletion(MediaPlayer paramMediaPlayer) {
											RadioBoxLog.getInstance().log("PLAY LOCL FINISH");
											sendMessageToUI(UI_LOCAL_FILE_FINISH);
											stopForeground(true);
										}
									});
								}
								// Synchronous prepare blocks this worker thread, not the main
								// thread, until the source is ready or fails.
								player.prepare();
							} catch (Exception e) {
								isOk = false;
								try {
									Toast.makeText(getApplicationContext(),
											e.getMessage(), Toast.LENGTH_SHORT)
											.show();
								} catch (Exception ex) {
									if (ParamGeral.printLog)
										ex.printStackTrace();
								}
							}
							// For local files the client first gets duration and position with
							// clean set to true. Every attempt tells the client which URL is in
							// use.
							try {
								if (streamLocalFile)
									sendLocalFileMetadata(true);

								sendStreamServerValueToActivity(streamUrl);
								player.start();
							} catch (Exception ex) {
								isOk = false;
								Toast.makeText(getApplicationContext(),
										ex.getMessage(), Toast.LENGTH_SHORT)
										.show();
							}
							// mainOk follows the latest attempt: success ends the loop, failure
							// moves on to the next URL.
							mainOk = isOk;
							if (isOk) {
								break;
							}
						}
					}
				}
				// After every URL failed, the client gets UI_STOP carrying the last MediaPlayer
				// error codes.
				if (!mainOk) {
					sendMessageToUIError(lastWhat, lastExtra);
				}
			}
		});
		thread.setPriority(Thread.MAX_PRIORITY);
		thread.start();

		showNotification(false);
	}

	/**
	 * Plays only the first URL with an asynchronous prepare and starts the player in onPrepared.
	 * On error it stops and destroys the service instead of failing over.
	 */
	public void initStartPlayRadioType2() {
		stopService();

		if(thread != null){
			try{
				thread.interrupt();
			}catch(Exception e){

			}
		}


		// Does nothing after a user stop, so a stopped session is not started again.
		if (!forceStop) {

			thread = new Thread(new Runnable() {
				public void run() {
					Looper.prepare();
					String streamUrl = listStreamUrl.get(0);
					RadioBoxLog.getInstance().log("MediaPlayer - INIT-TYPE2");

					player = new MediaPlayer();

					if (streamUrl != null) {
						try {						
							if(player == null)player = new MediaPlayer();
							Map<String, String> headers = new HashMap<String, String>();
							headers.put("User-Agent", "iTunes");
							player.setDataSource(getApplicationContext(),
									Uri.parse(streamUrl));

							player.setOnBufferingUpdateListener(new OnBufferingUpdateListener() {
								@Override
								public void onBufferingUpdate(MediaPlayer mp,
										int percent) {

									if (percent > 0 && percent < 100) {
										if (percent != lastSendPercent) {
											sendMessageToUIBufferingPercent(percent);
											lastSendPercent = percent;
										}
									} else {
										lastSendPercent = 0;
										sendMessageToUI(UI_MEDIA_PLAYER_OPERATION_PLAY);
									}
									RadioBoxLog.getInstance().log("Buffering " + percent);
								}
							});
							player.setOnInfoListener(new OnInfoListener() {
								public boolean onInfo(MediaPlayer mp, int what,
										int extra) {
									if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
										RadioBoxLog.getInstance()
												.log("RADIO STREAM END - MUST RESTART BUFFERING");
										sendMessageToUI(UI_FINISH_MUST_RESTART_BUFFERING);
									}
									return false;
								}
							});

							player.setOnErrorListener(new OnErrorListener() {
								public boolean onError(MediaPlayer mp,
										int what, int extra) {
									RadioBoxLog.getInstance().log(
											"RADIO STREAM ERROR");
									stopService();

									sendMessageToUIError(what, extra);
									destroyService();
									return false;
								}
							});

							player.setVolume(1, 1);

						}catch (IllegalArgumentException e){
							sendMessageToUI(UI_PREPARE_ERROR,e.getMessage());
							RadioBoxLog.getInstance().log("ERRO " + e.getLocalizedMessage());
						}catch(IllegalStateException e){
							sendMessageToUI(UI_PREPARE_ERROR,e.getMessage());
							RadioBoxLog.getInstance().log("ERRO " + e.getLocalizedMessage());
						}catch (IOException e) {
							sendMessageToUI(UI_PREPARE_ERROR,e.getMessage());
							RadioBoxLog.getInstance().log("ERRO " + e.getLocalizedMessage());
						}

						try {
							player.prepareAsync();
						} catch (Exception e) {
							sendMessageToUI(UI_PREPARE_ERROR,e.getMessage());
							RadioBoxLog.getInstance().log("ERRO" + e.getMessage());
						}
						// Reports 0 percent so the client can show buffering while the
						// asynchronous prepare runs.
						sendMessageToUIBufferingPercent(0);

						player.setOnPreparedListener(new OnPreparedListener() {
							@Override
							public void onPrepared(MediaPlayer mp) {
								RadioBoxLog.getInstance().log("MediaPlayer Playing");
								player.start();
								sendMessageToUI(UI_MEDIA_PLAYER_OPERATION_PLAY);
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
	 * The percent travels as a string under the key "percent", not as an int.
	 */
	private void sendMessageToUIBufferingPercent(int percent) {
		try {
			Message msg = Message.obtain(null, UI_BUFFERING_PERCENT);

			Bundle b = new Bundle();
			b.putString("percent", String.valueOf(percent));

			msg.setData(b);
			mClient.send(msg);
		} catch (RemoteException e) {
		}
	}
	/**
	 * An error is reported as UI_STOP carrying what and extra, and the status becomes stopped.
	 */
	private void sendMessageToUIError(int what,  int extra) {
		try {
			currentStatus = UI_STOP;
			Message msg = Message.obtain(null, UI_STOP);

			Bundle b = new Bundle();
			b.putInt("what", what);
			b.putInt("extra", extra);

			msg.setData(b);
			mClient.send(msg);
		} catch (RemoteException e) {
		}
	}

	/**
	 * The text goes under the key "msg"; a null text is put into the bundle as it is.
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
	 * Play and stop reports also update currentStatus, so sendStatus matches what the client was
	 * last told. A null client or a dead one is logged, not thrown.
	 */
	private void sendMessageToUI(int intvaluetosend) {
		try {
			if(intvaluetosend == UI_MEDIA_PLAYER_OPERATION_PLAY){
				currentStatus = UI_MEDIA_PLAYER_OPERATION_PLAY;
			}else if(intvaluetosend == UI_STOP){
				currentStatus = UI_STOP;
			}
			Message msg = Message.obtain(null, intvaluetosend);
			mClient.send(msg);
		} catch (RemoteException e) {
			RadioBoxLog.getInstance().error(e.getMessage());
		}catch(NullPointerException e){
			RadioBoxLog.getInstance().error(e.getMessage());
		}
	}

	/**
	 * Duration and position come from MediaPlayer in milliseconds and are narrowed to int. clean
	 * is true when playback starts and false after a seek.
	 */
	public void sendLocalFileMetadata(boolean clean) {
		RadioBoxLog.getInstance().log("sendLocalFileMetadata");
		long duration = player.getDuration();
		long position = player.getCurrentPosition();
		int dParam = (int) duration;
		int pParam = (int) position;

		try {
			Message msg = Message.obtain(null, UI_LOCAL_FILE_METADATA);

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
	 * The receiver registered here for SERVICECMD is unregistered in onDestroy.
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
	 * Action used both by the notification PendingIntents and by the receiver's filter.
	 */
	public static final String SERVICECMD = "com.talvidex.radiobox.engine.servicecommand";

	/**
	 * Notification buttons use PendingIntent.getService, so their codes arrive here. START_STICKY
	 * can restart the service with a null intent, which is skipped.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(intent != null){
			String action = intent.getAction();
			Integer status = intent.getIntExtra("status", UI_INIT);
			RadioBoxLog.getInstance().log("Service mIntentReceiver " + status);
			processStatus(status);
		}
		return START_STICKY;
	}

	public static boolean isRunning() {
		return isRunning;
	}

	/**
	 * Shows the notification in its playing layout, with the pause button visible.
	 */
	private void showNotification(boolean updated) {
		showNotification(updated, false);
	}

	/**
	 * Builds the notification that opens MainActivity with extras describing the session. From API
	 * 14 the custom control layout is added. The service then calls startForeground, which
	 * replaces the earlier notification with the same id.
	 */
	private void showNotification(boolean updated, boolean isPaused) {
		
		nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		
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
		intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);

		final NotificationCompat.Builder status = new NotificationCompat.Builder(this)
				.setContentTitle(getText(R.string.service_label))
				.setContentText(streamName)
				.setContentIntent(pendingIntent)
				.setWhen(0);
		status.setSmallIcon(R.drawable.rc3);
		Notification notification = status.build();
		
		 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			  notification = buildExpandedView(notification,updated, isPaused);
	        } 
		 
		 // Before any play, streamId is null, so 1 is used as the id.
		 if(streamId == null){
			 streamId = 1;
		 }
		
		startForeground(streamId, notification);
	}

	/**
	 * Sets the small custom layout, with controls, as the notification's content view.
	 */
	@SuppressLint("NewApi")
	private Notification buildExpandedView(Notification notification, boolean updateNotification, boolean isPaused) {
		RadioBoxLog.getInstance().log("Creating notificatopn expaded");
	  RemoteViews contentView = new RemoteViews(getPackageName(),
	                R.layout.notification_small);
	 
	  RemoteViews rv = new RemoteViews(getPackageName(), R.layout.notification_expanded);
	      
	  setupContentView(contentView, updateNotification, isPaused);
	  
	  notification.contentView = contentView;
	  
	  return notification;
	}
	
	/**
	 * Each button uses its own request code (2 to 5) because PendingIntent matching ignores
	 * extras; with one code, every button would share the last status.
	 */
	private PendingIntent createPendingIntent(int requestCode, int what) {
		Intent intent = new Intent(this, NativePlayService.class);
		intent.setAction(SERVICECMD);
		intent.putExtra("status", what);		
		
		return PendingIntent.getService(this, requestCode, intent, 0);
	}

	/**
	 * Wires the play, pause, close and stop buttons to their codes, and shows only one of play or
	 * pause depending on isPaused.
	 */
	private void setupContentView(RemoteViews rv, boolean updateNotification, boolean isPaused) {

		int playImageId = R.id.notificationSmallPlayImage;
		PendingIntent pendingIntent = createPendingIntent(2, UI_RESUME);
		rv.setOnClickPendingIntent(playImageId, pendingIntent);
		
		int pauseImageId = R.id.notificationSmallPauseImage;
		PendingIntent pendingIntent2 = createPendingIntent(3, UI_PAUSE);
		rv.setOnClickPendingIntent(pauseImageId, pendingIntent2);
		
		if(isPaused){
			rv.setViewVisibility(pauseImageId, View.GONE);
			rv.setViewVisibility(playImageId, View.VISIBLE);
		}else{
			rv.setViewVisibility(playImageId, View.GONE);
			rv.setViewVisibility(pauseImageId, View.VISIBLE);
		}
		
		rv.setTextViewText(R.id.notificationSmallNameTextview, streamName);
		
		int closeImageId = R.id.notificationSmallCloseImage;
		PendingIntent pendingIntentClose = createPendingIntent(4, UI_STOP_NO_UI_COMMUNICATION);

		rv.setOnClickPendingIntent(closeImageId, pendingIntentClose);
		
		int stopImageId = R.id.notificationSmallStopImage;
		PendingIntent pendingIntentStop = createPendingIntent(5, UI_STOP);
		rv.setOnClickPendingIntent(stopImageId, pendingIntentStop);
	}
	

	/**
	 * Does the same wiring for the expanded layout and also clears its metadata text.
	 */
	private void setupExpandedContentView(RemoteViews rv, boolean updateNotification, boolean isPaused) {

		int playImageId = R.id.notificationExpandedPlayImage;
	
		PendingIntent pendingIntent = createPendingIntent(2, UI_RESUME);
		rv.setOnClickPendingIntent(playImageId, pendingIntent);
		
		int pauseImageId = R.id.notificationExpandedPauseImage;
		PendingIntent pendingIntent2 = createPendingIntent(3, UI_PAUSE);
		rv.setOnClickPendingIntent(pauseImageId, pendingIntent2);
		
		if(isPaused){
			rv.setViewVisibility(pauseImageId, View.GONE);
			rv.setViewVisibility(playImageId, View.VISIBLE);
		}else{
			rv.setViewVisibility(playImageId, View.GONE);
			rv.setViewVisibility(pauseImageId, View.VISIBLE);
		}
		
		rv.setTextViewText(R.id.notificationExpandedNameTextview, streamName);
		rv.setTextViewText(R.id.notificationExpandedMetadataTextview, "");			
		
		int closeImageId = R.id.notificationExpandedCloseImage;
		PendingIntent pendingIntentClose = createPendingIntent(4, UI_STOP_NO_UI_COMMUNICATION);

		rv.setOnClickPendingIntent(closeImageId, pendingIntentClose);
		
		int stopImageId = R.id.notificationExpandedStopImage;
		PendingIntent pendingIntentStop = createPendingIntent(5, UI_STOP);
		rv.setOnClickPendingIntent(stopImageId, pendingIntentStop);
	}

	@Override
	public void onDestroy() {

		// Ends the worker and the player before the base class runs, then unregisters the receiver
		// and cancels the notification id; a failed cancel is ignored.
		if(thread != null)try{thread.stop();}catch(Exception e){};
		stopService();
		super.onDestroy();

		unregisterReceiver(mIntentReceiver);
		try{
			nm.cancel(R.string.service_started);
		}catch(Exception e){

		}
		RadioBoxLog.getInstance().log("MyService - Service Stopped");
		isRunning = false;
	}

	/**
	 * Replaces every entry ending in pls, asx or m3u (any case) with the URLs the parser returns,
	 * keeps other entries as they are, and drops nulls. An entry that fails to parse is dropped.
	 * For example, [a.pls, b.mp3] with a.pls listing x and y becomes [x, y, b.mp3].
	 */
	public class ServiceExplodedAndPlayRunnable implements Runnable {
		public void run() {
			// playlist files are expanded into the stream urls they contain
			ArrayList<String> explodedList = new ArrayList<String>();
			for (String sServer : listStreamUrl) {
				if (sServer != null) {
					if(sServer.toLowerCase().endsWith("pls") || sServer.toLowerCase().endsWith("asx") || sServer.toLowerCase().endsWith("m3u")){
						try {

							PlaylistParser parser = PlaylistParser
									.getInstance(
											getApplicationContext(),
											sServer);

							if (parser != null) {
								List<String> list = parser.getUrls();
								for (String l : list) {
									explodedList.add(l);
								}
							}
						}catch(Exception e){
							RadioBoxLog.getInstance().error(e.getMessage());
						}
					}else{
						explodedList.add(sServer);
					}
				}
			}

			listStreamUrl = explodedList;
			RadioBoxLog.getInstance().log(
					"ServiceExplodedAndPlayRunnable" + listStreamUrl.toString() + ":"
							+ streamName);
			// Playback starts at the first expanded URL, with no continuation.
			initStartPlayRadio(false);
		}
	}

	/**
	 * Tells the client that a recording started from the service side.
	 */
	@Override
	public void onRecordingStart(String url, String filename) {
		sendMessageToUI(UI_START_RECORD_NO_UI_COMMUNICATION);
	}

	@Override
	public void onRecordingStop(int startDate, int startMoment, String url,
			String filename, int downloadedSize) {
		// A normal end is sent as a success with an empty error text.
		finishRecordSendMessage(startDate, startMoment, url, filename,
				downloadedSize, false, "");
	}

	@Override
	public void onRecordingError(int startDate, int startMoment, String url,
			String filename, int lastDownloadedSize, String error) {
		// Same path as a normal stop, but flagged as an error with the recorder's message.
		finishRecordSendMessage(startDate, startMoment, url, filename,
				lastDownloadedSize, true, error);
	}
	/**
	 * Tells the client which server URL is being tried now.
	 */
	private void sendStreamServerValueToActivity(String streamUrl) {
		try {
			Message msg = Message.obtain(null, UI_STREAM_SERVER_VALUE);

			Bundle b = new Bundle();
			b.putString("streamUrl", streamUrl);
			msg.setData(b);

			mClient.send(msg);
		} catch (RemoteException e) {
		}
	}

	/**
	 * UI_INIT is the default when an intent has no status extra; the others are the codes used in
	 * currentStatus and in notification intents.
	 */
	private static final int UI_INIT = 0;
    private static final int UI_STOP = 2;
    private static final int UI_STOP_NO_UI_COMMUNICATION = 6;
    private static final int UI_MEDIA_PLAYER_OPERATION_PLAY = 1;
	private static final int UI_SERVICE_GET_STATUS = 25;
	  
	/**
	 * Sends currentStatus and isRecording as a UI_STATUS message; any failure, including a null
	 * client, is logged.
	 */
	private void sendStatus() {
		try {
			Message msg = Message.obtain(null, UI_STATUS);

			Bundle b = new Bundle();
			b.putInt("status", currentStatus);
			b.putBoolean("recording", isRecording);
			msg.setData(b);
			mClient.send(msg);
		} catch (RemoteException e) {
			RadioBoxLog.getInstance().error(e.getLocalizedMessage());
		}catch(Exception e){
			RadioBoxLog.getInstance().error(e.getLocalizedMessage());
		}		
	}
	/**
	 * Sends the recording result with a code chosen by isError. If sending fails, the record is
	 * saved locally with streamId plus 1000000 as its id.
	 */
	public void finishRecordSendMessage(int startDate, int startMoment,
			String url, String filename, int size, boolean isError, String error) {
		int msgCode;
		if(isError){
			msgCode = UI_RECEIVE_RECORD_FINISH_ERROR;
		}else{
			msgCode = UI_RECEIVE_RECORD_FINISH_SUCCESS;
		}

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
			// Any failure, such as mClient still being null or its process gone, falls through
			// to the local save below.
			mClient.send(msg);
		}catch(Exception e){
			// no client to notify: keep the record locally
			StreamRecordBO streamRecordBO = new StreamRecordBO(getApplicationContext());
			streamRecordBO.saveRecord(streamId + 1000000, filename, startDate, startDate, startMoment, startMoment);
		}
	}
}
