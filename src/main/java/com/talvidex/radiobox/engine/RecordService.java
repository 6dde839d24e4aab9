/*
 * Bound service that records one stream to a file for a set time. A client sends RECORD_START
 * through the Messenger with a resource id, a type and a duration. The handler looks up the
 * stream, builds its server list, starts a StreamRecorder on the first server's URL, and starts a
 * thread that stops the recorder when the duration runs out. The recorder calls back into this
 * service: on start it goes to the foreground with a notification, and on stop or error it posts a
 * result notification, saves the record and sends STOP to the client so it can unbind. A STOP can
 * also arrive from the notification's button or from a SERVICECMD broadcast.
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

import com.talvidex.radiobox.ParamGeral;
import com.talvidex.radiobox.R;
import com.talvidex.radiobox.business.AutoStreamBO;
import com.talvidex.radiobox.business.StreamBO;
import com.talvidex.radiobox.business.StreamRecordBO;
import com.talvidex.radiobox.business.StreamServerBO;
import com.talvidex.radiobox.business.UserCustomStreamBO;
import com.talvidex.radiobox.dto.AutoStream;
import com.talvidex.radiobox.dto.CustomUrl;
import com.talvidex.radiobox.dto.Stream;
import com.talvidex.radiobox.dto.StreamServer;
import com.talvidex.radiobox.util.StreamFileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RecordService extends Service implements RecordingListener {

	/**
	 * This action is used both by the broadcast filter and by the notification's pending intent to
	 * deliver commands.
	 */
	public static final String SERVICECMD = "com.talvidex.radiobox.engine.servicecommand";
	final Messenger mMessenger = new Messenger(new IncomingHandler());
	/**
	 * The fields from resourceId to mClient are set by RECORD_START and read later by the recorder
	 * callbacks, so each new recording overwrites the previous one's values.
	 */
	private Integer resourceId;
	private Integer resourceType;
	private NotificationManager nm;
	private String description;
	private List<StreamServer> listServer;
	private StreamRecorder streamRecorder;
	private Intent binderIntent;
	private Integer duration;
	private Messenger mClient;

	class IncomingHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Status.RECORD_START:
				String filename = "";
				// Kept so the service can later message the client to unbind; replyTo is null if
				// the client set none.
				mClient = msg.replyTo;
				// Lendo os parametros
				Bundle params = msg.getData();
				resourceId = params.getInt("resource_id");
				resourceType = params.getInt("resource_type");
				duration = params.getInt("duration");
				// Type 1 reads a Stream, type 3 a CustomUrl and type 5 an AutoStream. If the
				// lookup finds nothing, the client is told to unbind and no recording starts.
				if (resourceType == 1) {
					StreamBO streamBO = new StreamBO(getApplicationContext());
					Stream stream = streamBO.getStreamById(resourceId);
					if (stream != null) {
						description = stream.getStreamName();
					} else {
						sendMessageToUnbind();
						break;
					}
					StreamServerBO streamServerBO = new StreamServerBO(getApplicationContext());
					listServer = streamServerBO.fillStreamServer(stream, true).getListStreamServer();
					filename = StreamFileUtil.getRandomFilename(description, false);
				} else if (resourceType == 3) {
					UserCustomStreamBO ucsBO = new UserCustomStreamBO(getApplicationContext());
					CustomUrl c = ucsBO.getCustomUrl(resourceId);
					if (c != null) {
						description = c.getName();
					} else {
						sendMessageToUnbind();
						break;
					}
					// A custom URL has no stored server list, so it is wrapped in a single
					// StreamServer tagged as Icecast with quality 96.
					StreamServer ss = new StreamServer();
					ss.setIdServerStream(1);
					ss.setIdStream(resourceId);
					ss.setProtocol(ProtocolTypes.ICECAST.getType());
					ss.setStreamQuality(96);
					ss.setStreamUrl(c.getUrl());
					listServer = new ArrayList<StreamServer>();
					listServer.add(ss);
					filename = StreamFileUtil.getRandomFilename(description, false);
				} else if (resourceType == 5) {
					AutoStreamBO aBo = new AutoStreamBO(getApplicationContext());
					AutoStream a = aBo.getAutoStreamById(resourceId);
					if (a != null) {
						description = a.getDescription();
					} else {
						sendMessageToUnbind();
						break;
					}
					listServer = a.streamUrl;
					filename = StreamFileUtil.getRandomFilename(description, true);
				}
				// Only the first server in the list is recorded.
				startRecord(filename);
				// Final copies let the timer thread stop this recorder even if a later
				// RECORD_START replaces streamRecorder or duration.
				final StreamRecorder recorder = streamRecorder;
				final int seconds = duration;

				// Stops this recording once the requested duration (in seconds) has elapsed
				new Thread(new Runnable() {
					public void run() {
						try {
							RadioBoxLog.getInstance().log("Record Service will record for" + String.valueOf(seconds) + "seconds");
							// Duration is in seconds, so 60 sleeps 60000 ms; an interrupt or any
							// other exception skips the stop.
							Thread.sleep(seconds * 1000);
							recorder.stopRecording();
						} catch (Exception e) {
						}
					}
				}).start();

				break;
			// Only logs, then falls through to the default branch; stopping happens in
			// processStatus.
			case Status.STOP:
				RadioBoxLog.getInstance().log("Service STOP.");
			default:
				super.handleMessage(msg);
			}
		}
	}

	/**
	 * Receives SERVICECMD broadcasts and passes their status extra, 0 when absent, to
	 * processStatus.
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

	@Override
	public IBinder onBind(Intent intent) {
		binderIntent = intent;
		return mMessenger.getBinder();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		RadioBoxLog.getInstance().log("RecordService - Service Started.");

		IntentFilter commandFilter = new IntentFilter();
		commandFilter.addAction(SERVICECMD);
		// Registered for the service's whole life and unregistered in onDestroy.
		registerReceiver(mIntentReceiver, commandFilter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		super.onDestroy();
		unregisterReceiver(mIntentReceiver);
	}

	/**
	 * Taps on the notification's stop button arrive here through the pending intent. START_STICKY
	 * lets the system restart the service with a null intent, which this check skips.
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

	/**
	 * Only STOP acts; other codes, including the default of 0, are ignored.
	 */
	public void processStatus(int status) {

		switch (status) {
		case Status.STOP:
			RadioBoxLog.getInstance().log("Service STOP.");
			stopRecording();
			break;
		}
	}

	private void startRecord(String filename) {
		streamRecorder = new StreamRecorder();
		// The service passes itself as the listener, so the recorder's callbacks come back to this
		// class.
		streamRecorder.startRecording(this.listServer.get(0).getStreamUrl(), filename, this);
	}

	private void stopRecording() {
		streamRecorder.stopRecording();
	}

	/**
	 * Sends STOP to the client stored at RECORD_START; if there is no client, the
	 * NullPointerException is caught and logged.
	 */
	private void sendMessageToUnbind() {
		try {
			RadioBoxLog.getInstance().log("Record Service send Message to unbind -1");
			Message msg = Message.obtain(null, Status.STOP);
			mClient.send(msg);
			RadioBoxLog.getInstance().log("Record Service send Message to unbind -2");
		} catch (RemoteException e) {
			RadioBoxLog.getInstance().error(e.getMessage());
		} catch (NullPointerException n) {
			RadioBoxLog.getInstance().error(n.getMessage());
		}
	}

	/**
	 * Promotes the service to the foreground, using the resource id as the notification id and the
	 * stream's description as the text.
	 */
	private void showNotification() {
		nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        NotificationCompat.Builder status = new NotificationCompat.Builder(this)
				.setContentTitle(getText(R.string.service_label))
				.setContentText(this.description)
				.setWhen(0);
		status.setSmallIcon(R.drawable.rc3);
		// Build the notification
		Notification notification = status.build();
		// On Ice Cream Sandwich and later, the notification's view is replaced with the custom
		// layout.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			notification = buildExpandedView(notification);
		}
		// Sends the notification
		startForeground(resourceId, notification);
	}

	/**
	 * Sets the small custom layout, with its stop button and description, as the notification's
	 * content view, and returns the same notification object.
	 */
	@SuppressLint("NewApi")
	private Notification buildExpandedView(Notification notification) {
		RadioBoxLog.getInstance().log("Creating notificatopn expaded");
		RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.schedule_recording_notification_small);
		RemoteViews expandedView = new RemoteViews(getPackageName(), R.layout.notification_expanded);		
		setupContentView(contentView);
		notification.contentView = contentView;

		return notification;
	}
	
		/**
		 * Targets this service, so a tap runs onStartCommand with the command in the status extra;
		 * the request code keeps pending intents for different commands distinct.
		 */
		private PendingIntent createPendingIntent(int requestCode, int command) {
			Intent intent = new Intent(RecordService.this, RecordService.class);
			intent.setAction(SERVICECMD);
			intent.putExtra("status", command);
			return PendingIntent.getService(RecordService.this, requestCode,
				intent, 0);
		}
	
	private void setupContentView(RemoteViews rv) {
		rv.setOnClickPendingIntent(R.id.schedule_recording_notification_stop, createPendingIntent(2, Status.STOP));
		rv.setTextViewText(R.id.schedule_recording_notification_description, this.description);
	}

	@Override
	public void onRecordingStart(String url, String filename) {
		showNotification();
	}

	/**
	 * Leaves foreground mode, replaces the ongoing notification with a finished one under id 1,
	 * saves the recording, then asks the client to unbind.
	 */
	@Override
	public void onRecordingStop(int startDate, int startMoment, String url, String filename, int downloadedSize) {
		nm.cancelAll();
        stopForeground(true);
        nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		NotificationCompat.Builder status = new NotificationCompat.Builder(this)
								.setContentTitle(description)
								.setContentText(getText(R.string.gravacao_finalizado))
								.setWhen(0);
		status.setSmallIcon(R.drawable.rc3);
		// Build the notification
		Notification notification = status.build();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			notification = buildExpandedView(notification);
			notification.contentView.setTextViewText(R.id.schedule_recording_notification_description, this.description);
			notification.contentView.setTextViewText(R.id.schedule_recording_notification_subdescription, getText(R.string.gravacao_finalizado));
			// The stop button is hidden because the recording is over.
			notification.contentView.setViewVisibility(R.id.schedule_recording_notification_stop, View.GONE);
		}
		nm.notify(1, notification);
		 
		// An auto stream's record is saved under its id plus 1000000, as StreamRecordBO reads it.
		Integer id = resourceId;
		if (resourceType == 5) {
			id = resourceId + 1000000;
		}
		
		// The end of the recording is read from the clock now, as a yyyyMMdd date and as seconds
		// since midnight.
		int d = DateDatabaseUtil.getCurrentDateDBFormat();
		int m = DateDatabaseUtil.getMomentDBFormat();

		StreamRecordBO streamRecordBO = new StreamRecordBO(getApplicationContext());
		streamRecordBO.saveRecord(id, filename, startDate, d, startMoment, m);

		sendMessageToUnbind();
	}

	/**
	 * Mirrors onRecordingStop but posts an error notification under id 2.
	 */
	@Override
	public void onRecordingError(int startDate, int startMoment, String url, String filename, int downloadedSize, String error) {
		stopForeground(true);
		nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		nm.cancelAll();
		
		NotificationCompat.Builder status = new NotificationCompat.Builder(this)
								.setContentTitle(description)
								.setContentText(getText(R.string.gravacao_error))
								.setWhen(0);
		status.setSmallIcon(R.drawable.rc3);
		// Build the notification
		Notification notification = status.build();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			notification = buildExpandedView(notification);
			notification.contentView.setTextViewText(R.id.schedule_recording_notification_description, this.description);
			notification.contentView.setTextViewText(R.id.schedule_recording_notification_subdescription, getText(R.string.gravacao_error));
			notification.contentView.setViewVisibility(R.id.schedule_recording_notification_stop, View.GONE);
		}
		
		try {
			nm.notify(2, notification);
		} catch (IllegalArgumentException e) {
			// A failure to post the notification is printed only when logging is on; the record is
			// still saved and the client is still told to unbind.
			if(ParamGeral.printLog) {
				e.printStackTrace();
			}
		}				

		// Saves a record only if the file holds data; File.length returns 0 for a missing file, so
		// nothing is saved in that case.
		if (new File(filename).length() > 0) {
			Integer id = resourceId;
			if (resourceType == 5) {
				id = resourceId + 1000000;
			}
			int d = DateDatabaseUtil.getCurrentDateDBFormat();
			int m = DateDatabaseUtil.getMomentDBFormat();

			StreamRecordBO streamRecordBO = new StreamRecordBO(getApplicationContext());
			streamRecordBO.saveRecord(id, filename, startDate, d, startMoment, m);
		}

		sendMessageToUnbind();
	}
}
