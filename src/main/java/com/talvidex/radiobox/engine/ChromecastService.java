/*
 * A foreground Android service that shows a playback notification for a cast stream, takes
 * commands from a bound UI through a Messenger and from notification buttons through intents, and
 * reports state back to one client Messenger. A play message carries the stream URLs in a bundle;
 * entries ending in pls, asx or m3u are expanded into URLs on a worker thread before the
 * notification is shown. Notification buttons fire PendingIntents with a "status" extra that reach
 * processStatus through onStartCommand, and SERVICECMD broadcasts reach it through the registered
 * receiver. The handler, the player callbacks and the worker thread share currentStatus,
 * isRecording, listStreamUrl, streamId and mClient. Recording is delegated to StreamRecorder,
 * whose results are forwarded to the client or saved through StreamRecordBO when sending fails.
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
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.talvidex.radiobox.MainActivity;
import com.talvidex.radiobox.ParamGeral;
import com.talvidex.radiobox.R;
import com.talvidex.radiobox.business.StreamRecordBO;
import com.talvidex.radiobox.parser.PlaylistParser;
import com.spoledge.aacdecoder.PlayerCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements RecordingListener so the StreamRecorder created in startRecord can report start, stop
 * and error back to this service.
 */
public class ChromecastService extends Service implements RecordingListener {

	/**
	 * The same action string is used for the broadcast filter registered in onCreate and for the
	 * intents behind the notification buttons.
	 */
	public static final String SERVICECMD = "com.talvidex.radiobox.engine.servicecommand";

	/**
	 * MSG_PLAY and MSG_STOP are both message codes and values of currentStatus, next to
	 * Status.PAUSE.
	 */
	static final int MSG_PLAY = 1;
	static final int MSG_STOP = 2;
	private Intent binderIntent;

	private int currentStatus;

	/**
	 * The one Messenger that all replies go to; it is taken from replyTo of a MSG_PLAY that is not
	 * a resume, or of a message with code 999, and stays null until one of those arrives.
	 */
	private Messenger mClient;

	private NotificationManager nm;

	public IBinder onBind(Intent intent) {
		this.binderIntent = intent;
		return mMessenger.getBinder();
	}

	/**
	 * Handles codes from notification intents and broadcasts; after any code, including one that
	 * matches no case, sendStatus reports currentStatus and isRecording to the client.
	 * DESTROY_SERVICE differs from MSG_STOP in that it neither ends a recording nor sends MSG_STOP
	 * to the UI.
	 */
	public void processStatus(int status) {
		switch (status) {

		case Status.DESTROY_SERVICE:
			RadioBoxLog.getInstance().log("Service STOP NO UI.");
			this.forceStop = true;
			this.currentStatus = MSG_STOP;
			// stopService only removes the foreground notification; destroyService runs it again
			// and then calls stopSelf.
			stopService();
			destroyService();
			break;

		case MSG_STOP:
			RadioBoxLog.getInstance().log("Service STOP.");
			// An active recording is ended before the service stops itself.
			if (this.isRecording)
				stopRecording();
			this.forceStop = true;
			this.currentStatus = MSG_STOP;
			stopService();
			sendMessageToUI(MSG_STOP);
			destroyService();

			break;
		case Status.PAUSE:
			this.pause();
			this.currentStatus = Status.PAUSE;
			break;
		case Status.RESUME:
			this.currentStatus = MSG_PLAY;
			this.resume();
			break;
		default:
			break;
		}
		sendStatus();
	}

	/**
	 * Pause and resume only redraw the notification with the other button visible and tell the UI;
	 * sendMessageToUI leaves currentStatus alone for these codes, so each caller sets it.
	 */
	private void pause() {
		showNotification(true, true);
		sendMessageToUI(Status.PAUSE);
	}

	private void resume() {
		showNotification(true, false);
		sendMessageToUI(Status.RESUME);
	}

	private StreamRecorder streamRecorder;
	private boolean isRecording = false;
	private String lastTry;

	// recording
	private void startRecord(String filename) {
		// A new recorder is created on every start, and stopRecording acts on the most recent one.
		streamRecorder = new StreamRecorder();
		// The URL recorded is the first in the list, the one the cast device plays.
		streamRecorder.startRecording(this.listStreamUrl.get(0), filename, this);
	}

	// recording
	private void stopRecording() {
		streamRecorder.stopRecording();
	}

	private boolean getIsLocalFile(String streamUrl) {
		return ((streamUrl.startsWith("//"))
				|| (streamUrl.toLowerCase().startsWith("file"))
				|| (streamUrl.startsWith("/storage")) || (streamLocalFile));
	}

	private void updateVolumeOnMediaPlayer(float volume) {
		// No volume handling in this service.
	}

	private void destroyService() {
		RadioBoxLog.getInstance().log("Service Destroy.");
		stopService();
		stopSelf();
	}

	public void stopService() {
		RadioBoxLog.getInstance().log("Finalizando stream");
		stopForeground(true);
	}


	public void initStartPlayAACRadio(boolean continueList) {
		// -- NOTIFICAÇÃO --
		showNotification(false);
	}

	public void initStartPlayRadio(boolean continueList) {

		// -- NOTIFICAÇÃO --
		showNotification(false);
	}

	private void sendMessageToUIBufferingPercent(int percent) {
		try {
			// The percentage goes in the bundle as a string under "percent", not as an int.
			Message msg = Message.obtain(null, Status.BUFFERING);
			Bundle b = new Bundle();
			b.putString("percent", String.valueOf(percent));
			msg.setData(b);
			mClient.send(msg);
		} catch (RemoteException e) {
			// There is nothing special we need to do if the service has crashed.
		}
	}

	private void sendMessageToUIError(int what, int extra) {
		try {
		

			// An error is reported as MSG_STOP carrying the ints "what" and "extra", and it marks
			// the service as stopped.
			this.currentStatus = MSG_STOP;

			Message msg = Message.obtain(null, MSG_STOP);
			Bundle b = new Bundle();
			b.putInt("what", what);
			b.putInt("extra", extra);
			msg.setData(b);
			mClient.send(msg);
		} catch (RemoteException e) {
			// There is nothing special we need to do if the service has crashed.
		}
	}

	private void sendMessageToUI(int intvaluetosend, String msgS) {
		try {
			Message msg = Message.obtain(null, intvaluetosend);
			Bundle b = new Bundle();
			b.putString("msg", msgS);
			msg.setData(b);
			mClient.send(msg);
		} catch (RemoteException e) {
			// There is nothing special we need to do if the service has crashed.
		}
	}

	private void sendMessageToUI(int intvaluetosend) {
		try {

			// Only MSG_PLAY and MSG_STOP change currentStatus; every other code is forwarded as
			// is.
			if (intvaluetosend == MSG_PLAY) 
				this.currentStatus = MSG_PLAY;
			else if (intvaluetosend == MSG_STOP)
				this.currentStatus = MSG_STOP;


			// Send data as an Integer
			Message msg = Message.obtain(null, intvaluetosend);
			mClient.send(msg);
		} catch (RemoteException e) {
			RadioBoxLog.getInstance().error(e.getMessage());
		} catch (NullPointerException npe) {
			RadioBoxLog.getInstance().error(npe.getMessage());
		}
	}

	public void sendHideMetadata() {
		
		RadioBoxLog.getInstance().log("sendLocalFileMetadata");
		
		try {
			// Sent with an empty bundle; playerStarted uses it when the stream is a local file.
			Message msg = Message.obtain(null, Status.RECORD_METADATA_HIDE);
			Bundle b = new Bundle();
			msg.setData(b);
			mClient.send(msg);
		} catch (RemoteException e) {
			// There is nothing special we need to do if the service has crashed.
		}
	}



	@Override
	public void onCreate() {
		super.onCreate();
		RadioBoxLog.getInstance().log("MyService - Service Started.");
		// Static so other code can ask whether the service is alive without binding; onDestroy
		// sets it back to false.
		isRunning = true;
		IntentFilter commandFilter = new IntentFilter();
		commandFilter.addAction(SERVICECMD);
		// Registered here and unregistered in onDestroy; the two calls must stay paired.
		registerReceiver(mIntentReceiver, commandFilter);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// We want this service to continue running until it is explicitly
		// stopped, so return sticky.

		if (intent != null) {
			String action = intent.getAction();
			// A missing "status" extra becomes 0 and still goes through processStatus, so a status
			// report is sent.
			Integer status = intent.getIntExtra("status", 0);
			RadioBoxLog.getInstance().log("Service mIntentReceiver " + status);
			processStatus(status);
		}

		// When the system restarts a sticky service the intent can be null, and that case skips
		// processStatus.
		return START_STICKY;
	}

	private static boolean isRunning = false;

	public static boolean isRunning() {
		return isRunning;
	}

	private String streamName;

	private void showNotification(boolean updated) {
		showNotification(updated, false);
	}

	private void showNotification(boolean updated, boolean isPaused) {
		// nm is only assigned here, so onDestroy can cancel through it only after a notification
		// has been shown once.
		nm = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent intent = new Intent(this, MainActivity.class);

		// ServiceCall - called by service
		intent.putExtra("ServiceCall", "1");
		intent.putExtra("recording", isRecording);

		if (streamLocalFile) {
			intent.putExtra("StreamLocalFile", "1");
			intent.putExtra("id", streamId);
		}

		intent.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// setFlags overwrites the flags added above with the same three, so the result is that
		// combination.
		intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);

		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent,
				0);

		NotificationCompat.Builder status = new NotificationCompat.Builder(this)
				.setContentTitle(getText(R.string.service_label))
				.setContentText(streamName).setContentIntent(contentIntent)
				.setWhen(0);

		status.setSmallIcon(R.drawable.chromecast_off);

		Notification n = status.build();

		// The custom layout with buttons is used from API 14 on; older versions get the plain
		// builder notification.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			n = buildExpandedView(n, updated, isPaused);
		}
		
		// streamId is null until a MSG_PLAY sets it, so 1 is used as the foreground id; each call
		// with the same id replaces the shown notification.
		if (streamId == null)
			streamId = 1;
		
		startForeground(streamId, n);
	}

	@SuppressLint("NewApi")
	private Notification buildExpandedView(Notification notification,
			boolean updateNotification, boolean isPaused) {
		// Custom notification view with play/pause/stop/close controls
		RadioBoxLog.getInstance().log("Creating notificatopn expaded");
		// Only the small layout is wired up and attached as contentView, and the notification
		// passed in is returned.
		RemoteViews contentView = new RemoteViews(getPackageName(),
				R.layout.notification_small);

		// The expanded view is created but not attached to the notification.
		RemoteViews expandedView = new RemoteViews(getPackageName(),
				R.layout.notification_expanded);

		setupContentView(contentView, updateNotification, isPaused);

		notification.contentView = contentView;

		return notification;
	}

	/**
	 * Each command gets its own request code (2 resume, 3 pause, 4 destroy, 5 stop), because
	 * intents that differ only in extras would otherwise resolve to one shared PendingIntent.
	 */
	private PendingIntent createPendingIntent(int requestCode, int command) {
		Intent intent = new Intent(this, ChromecastService.class);
		intent.setAction(SERVICECMD);
		intent.putExtra("status", command);
		return PendingIntent.getService(this, requestCode, intent, 0);
	}

	private void setupContentView(RemoteViews rv, boolean updateNotification,
			boolean isPaused) {
		rv.setOnClickPendingIntent(R.id.notificationSmallPlayImage,
				createPendingIntent(2, Status.RESUME));
		rv.setOnClickPendingIntent(R.id.notificationSmallPauseImage,
				createPendingIntent(3, Status.PAUSE));

		// Both buttons get handlers, and visibility decides which one shows; isPaused true shows
		// play and hides pause.
		if (isPaused) {
			rv.setViewVisibility(R.id.notificationSmallPauseImage, View.GONE);
			rv.setViewVisibility(R.id.notificationSmallPlayImage, View.VISIBLE);
		} else {
			rv.setViewVisibility(R.id.notificationSmallPlayImage, View.GONE);
			rv.setViewVisibility(R.id.notificationSmallPauseImage, View.VISIBLE);
		}

		rv.setTextViewText(R.id.notificationSmallNameTextview, streamName);
		rv.setOnClickPendingIntent(R.id.notificationSmallCloseImage,
				createPendingIntent(4, Status.DESTROY_SERVICE));
		rv.setOnClickPendingIntent(R.id.notificationSmallStopImage,
				createPendingIntent(5, MSG_STOP));

	}

	private void setupExpandedContentView(RemoteViews rv,
			boolean updateNotification, boolean isPaused) {

		if (isPaused) {
			rv.setViewVisibility(R.id.notificationExpandedPauseImage,
					View.GONE);
			rv.setViewVisibility(R.id.notificationExpandedPlayImage,
					View.VISIBLE);
		} else {
			rv.setViewVisibility(R.id.notificationExpandedPlayImage, View.GONE);
			rv.setViewVisibility(R.id.notificationExpandedPauseImage,
					View.VISIBLE);
		}

		rv.setTextViewText(R.id.notificationExpandedNameTextview, streamName);
		rv.setTextViewText(R.id.notificationExpandedMetadataTextview, "");
		// These use the same request codes as the small view, so each button maps to the same
		// PendingIntent as its small-view counterpart.
		rv.setOnClickPendingIntent(R.id.notificationExpandedPlayImage,
				createPendingIntent(2, Status.RESUME));
		rv.setOnClickPendingIntent(R.id.notificationExpandedPauseImage,
				createPendingIntent(3, Status.PAUSE));
		rv.setOnClickPendingIntent(R.id.notificationExpandedCloseImage,
				createPendingIntent(4, Status.DESTROY_SERVICE));
		rv.setOnClickPendingIntent(R.id.notificationExpandedStopImage,
				createPendingIntent(5, MSG_STOP));
	}

	@Override
	public void onDestroy() {
		if (this.thread != null) {
			// Any exception from stopping the thread is ignored so the rest of the teardown still
			// runs.
			try {
				this.thread.stop();
			} catch (Exception e) {
			}
		}

		stopService();

		super.onDestroy();
		// Unregister the command receiver when the service is about to be
		// destroyed
		unregisterReceiver(mIntentReceiver);

		// This fails when no notification was ever shown, since nm is then null; the catch absorbs
		// that.
		try {
			nm.cancel(R.string.service_started);
		} catch (Exception e) {
		}
		RadioBoxLog.getInstance().log("MyService - Service Stopped");
		isRunning = false;

	}

	private Thread thread;
	private Integer streamId;
	private boolean streamLocalFile;
	private boolean streamAuto;




	ArrayList<Messenger> mClients = new ArrayList<Messenger>();
	int mValue = 0;

	/**
	 * onBind hands out this Messenger; its handler is created with the service, so it runs on the
	 * looper of that thread.
	 */
	final Messenger mMessenger = new Messenger(new IncomingHandler());


	/**
	 * Handler of incoming messages from clients.
	 */
	class IncomingHandler extends Handler {


		@Override
		public void handleMessage(Message msg) {
			Bundle b;

			switch (msg.what) {

			//RECORD
			case Status.RECORD_START:
				RadioBoxLog.getInstance().log("Service RECORD START");
				isRecording = true;

				String filename = msg.getData().getString("filename");
				startRecord(filename);

				break;

				//RECORD
			case Status.RECORD_STOP:
				isRecording = false;
				RadioBoxLog.getInstance().log("Service RECORD STOP");
				stopRecording();
				break;

				// MEDIA PLAYER PLAY
			case MSG_PLAY:
				// While paused, MSG_PLAY only resumes and keeps the old URL list and client;
				// otherwise the bundle is read and playback restarts.
				if (currentStatus != Status.PAUSE) {

					RadioBoxLog.getInstance().log("Service PLAY");

					mClient = msg.replyTo;

					// bundle initialize
					b = msg.getData();

					streamId = b.getInt("streamId");

					listStreamUrl = new ArrayList<String>();
					// URLs come from keys streamUrl1 to streamUrl19 and reading stops at the first
					// missing key; streamUrl1, streamUrl2 and streamUrl4 give a list of two.
					int i = 1;
					while (i < 20 && b.containsKey("streamUrl" + i)) {
						listStreamUrl.add(b.getString("streamUrl" + i));
						i++;
					}

					streamName = b.getString("streamName");

					streamLocalFile = b.getBoolean("streamLocalFile");

					streamAuto = b.getBoolean("streamAuto");

					// override in case of list with only one server
					if (listStreamUrl.size() == 1) {
						if (listStreamUrl.get(0).toLowerCase().endsWith("aac")) {
							streamAuto = true;
						} else {
							streamAuto = false;
						}
					}

					forceStop = false;
					// A recording from the previous stream is ended before switching.
					if (isRecording)
						stopRecording();
					isRecording = false;
					lastSendPercent = 0;

					// VERIFING EXPLODE LIST
					if (streamAuto) {
						initStartPlayAACRadio(false);
					} else {
						new Thread(new ServiceExplodedAndPlayRunnable()).start();
					}
				} else {
					RadioBoxLog.getInstance().log("SERVICE PLAY - RESUME" + listStreamUrl.toString()+":"+streamName);
					resume();
				}

				// Set in both branches, so the service reports playing after a fresh start or a
				// resume.
				currentStatus = MSG_PLAY;
				break;

				// MEDIA PLAYER PAUSE
			case Status.PAUSE:
				RadioBoxLog.getInstance().log("Service PAUSE");

				pause();
				currentStatus = Status.PAUSE;
				break;

				// MEDIA PLAYER RESUME
			case Status.RESUME:

				RadioBoxLog.getInstance().log("SERVICE RESUME");

				resume();

				currentStatus = MSG_PLAY;
				break;

				// MEDIA PLAYER STOP
			case MSG_STOP:
				RadioBoxLog.getInstance().log("Service STOP.");
				if (isRecording)
					stopRecording();

				forceStop = true;
				currentStatus = MSG_STOP;
				stopService();
				sendMessageToUI(MSG_STOP);
				destroyService();
				break;
				// ignored here
			case Status.DESTROY_SERVICE:
				break;
				// MEDIA PLAYER STOP NO UI
			case Status.STOP_NO_UI:
				// Like MSG_STOP, but it leaves a recording running, sends nothing to the UI and
				// leaves currentStatus as it was.
				RadioBoxLog.getInstance().log("Service STOP NO UI.");
				forceStop = true;
				stopService();
				destroyService();
				break;
				// MEDIA PLAYER SET VOLUME
			case Status.VOLUME:
				float volume = msg.getData().getFloat("volume");
				updateVolumeOnMediaPlayer(volume);
				break;

				// STREAM SERVER LIST SET
			case Status.STREAM_SERVER_LIST_SET:
				RadioBoxLog.getInstance().log("Service STREAM_SERVER_LIST_SET.");
				// Looks up the chosen URL in the current list; with list [a, b, c] and c chosen,
				// position is 2 and lastTry becomes b. Position 0 or not found restarts with
				// continueList false, and the message is ignored when no list exists yet.
				String streamUrl = msg.getData().getString("streamUrl");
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
				sendStatus();
				break;

			
			case 999:
				
				// Registers the sender as client without touching playback or status.
				mClient = msg.replyTo;
				break;

			default:
				super.handleMessage(msg);
			}
		}
	}

	private ArrayList<String> listStreamUrl;
	
	private boolean forceStop = false;

	private int lastExtra;

	private int lastWhat;
	private int lastSendPercent;
	private String lastError;

	/**
	 * On a player exception the message is kept in lastError and the notification is shown again
	 * through initStartPlayAACRadio.
	 */
	private PlayerCallback playerCallback = new PlayerCallback() {
		@Override
		public void playerStarted() {
			sendMessageToUI(MSG_PLAY);
			if (streamLocalFile) {
				sendHideMetadata();
			}
		}

		@Override
		public void playerPCMFeedBuffer(boolean isPlaying, int bufSizeMs, int bufCapacityMs) {
		}

		@Override
		public void playerStopped(int perf) {
			sendMessageToUI(MSG_STOP);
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

	public class ServiceExplodedAndPlayRunnable implements Runnable {

		public ServiceExplodedAndPlayRunnable() {

		}

		public void run() {
			ArrayList<String> explodedList = new ArrayList<String>();
			// Null entries are dropped, pls, asx and m3u entries in any case are replaced by their
			// parsed URLs, and all others are kept; order is preserved.
			for (String sServer : listStreamUrl) {
				if (sServer != null) {
					if (!sServer.toLowerCase().endsWith("pls")
							&& !sServer.toLowerCase().endsWith("asx")
							&& !sServer.toLowerCase().endsWith("m3u")) {
						explodedList.add(sServer);
					} else {
						PlaylistParser parser;
						try {
							parser = PlaylistParser.getInstance(
									getApplicationContext(), sServer);

							if (parser != null) {
								List<String> list = parser.getUrls();

								for (String l : list) {
									explodedList.add(l);
								}
							}

						} catch (Exception ec) {
							RadioBoxLog.getInstance().error(ec.getMessage());
						}

					}
				}
			}

			// The field is swapped only after the loop, so readers see either the old list or the
			// complete new one.
			listStreamUrl = explodedList;
			RadioBoxLog.getInstance().log("ServiceExplodedAndPlayRunnable"+listStreamUrl.toString()+":"+streamName);
			
			initStartPlayRadio(false);

		}
	}


	private BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Same path as onStartCommand: a missing extra becomes 0 and processStatus still sends
			// a status report.
			Integer status = intent.getIntExtra("status", 0);
			RadioBoxLog.getInstance().log("Service mIntentReceiver " + status);
			processStatus(status);
		}
	};


	@Override
	public void onRecordingStart(String url, String filename) {
		sendMessageToUI(Status.IS_RECORDING);
	}

	@Override
	public void onRecordingStop(int startDate, int startMoment, String url, String filename,
			int downloadedSize) {
		// Stop and error share one sender; the error flag picks the message code.
		finishRecordSendMessage(startDate,startMoment, url, filename, downloadedSize, false, "");
	}

	@Override
	public void onRecordingError(int startDate,int startMoment, String url, String filename,
			int downloadedSize, String error) {
		finishRecordSendMessage(startDate,startMoment,url, filename, downloadedSize, true, error);
	}





	private void sendStreamServerValueToActivity(
			String streamUrl) {

		try {
			Message msg = Message.obtain(null, Status.STREAM_SERVER_LIST_GET);
			Bundle b = new Bundle();
			b.putString("streamUrl", streamUrl);
			msg.setData(b);
			mClient.send(msg);

		} catch (RemoteException e) {
			// There is nothing special we need to do if the service has crashed.
		}
	}

	/**
	 * Catches every exception, including the NullPointerException when no client is registered,
	 * and logs it.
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
			// There is nothing special we need to do if the service has crashed.
			RadioBoxLog.getInstance().error(e.getLocalizedMessage());
		} catch (Exception en) {
			RadioBoxLog.getInstance().error(en.getLocalizedMessage());
		}
	}

	public void finishRecordSendMessage(int startDate,int startMoment, String url, String filename,
			int size, boolean isError, String error) {

		Message msg;
		int msgCode;
		// RECORD_ERROR is sent for failures and RECORD_STOP for a normal end, both with the same
		// bundle keys.
		if (isError)
			msgCode = Status.RECORD_ERROR;
		else
			msgCode = Status.RECORD_STOP;

		try {
			msg = Message.obtain(null, msgCode);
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

		} catch (RemoteException e) {
			// There is nothing special we need to do if the service has crashed.
		} catch (Exception e) {
			// No client to notify: store the record directly
			try {
				StreamRecordBO streamRecordBO = new StreamRecordBO(getApplicationContext());
				streamRecordBO.saveRecord(streamId + 1000000, filename,startDate, startDate,
						startMoment, startMoment);

			} catch (Exception en) {
				// Errors while saving are swallowed and only printed when ParamGeral.printLog is
				// set.
				if (ParamGeral.printLog)
					en.printStackTrace();
			}

		}
	}

}
