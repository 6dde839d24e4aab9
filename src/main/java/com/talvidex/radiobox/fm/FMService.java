/*
 * A bound Android service that keeps a foreground notification showing an FM frequency. onBind
 * returns the binder of a Messenger whose messages are handled by IncomingHandler. Message 1
 * stores the sender's reply Messenger and the "frequency" string from its bundle, then posts the
 * notification through startForeground. Message 2 removes the notification and stops the service.
 */
package com.talvidex.radiobox.fm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import com.talvidex.radiobox.FMActivity;
import com.talvidex.radiobox.R;
import com.talvidex.radiobox.engine.RadioBoxLog;

public class FMService extends Service {
	private NotificationManager nm;
	private String frequency;
	private Intent binderIntent;
	final Messenger mMessenger = new Messenger(new IncomingHandler());
	private Messenger mClient;

	class IncomingHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				mClient = msg.replyTo;
				Bundle bundle = msg.getData();
				// If the key is missing, frequency becomes null and the notification text reads
				// "null Mhz".
				frequency = bundle.getString("frequency");
				showNotification();
				break;
			case 2:
				RadioBoxLog.getInstance().log("Service STOP.");
				destroyService();
			default:
				super.handleMessage(msg);
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		binderIntent = intent;
		return mMessenger.getBinder();
	}

	private void destroyService() {
		RadioBoxLog.getInstance().log("Service Destroy.");
		stopForeground(true);
		try {
			// nm is assigned only in showNotification. A stop that arrives before any message 1
			// leaves nm null, and the empty catch absorbs the resulting exception.
			nm.cancel(R.string.service_started);
		} catch (Exception e) {
		}
		stopSelf();
	}

	private void showNotification() {
		nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		CharSequence text = frequency + " Mhz";
		int icon = R.drawable.playnotification;
		long when = System.currentTimeMillis();
		Notification notification = new Notification(icon, text, when);
		RadioBoxLog.getInstance().log("Create Notification - create bind ");
		Context context = getApplicationContext();
		CharSequence contentTitle = getText(R.string.service_label);
		CharSequence contentText = text;
		Intent notificationIntent = new Intent(this, FMActivity.class);
		notificationIntent.putExtra("ServiceCall", "1");
		notificationIntent.putExtra("ServiceFrequency", frequency);
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);		
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// setFlags replaces the flags added above with the same three flags, so the intent ends up
		// with exactly these three.
		notificationIntent.setFlags(	Intent.FLAG_ACTIVITY_SINGLE_TOP
							|Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP
							|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED );	
		// FLAG_UPDATE_CURRENT makes a later call replace the extras of the existing PendingIntent,
		// so the activity receives the latest frequency.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.contentIntent = contentIntent;
		notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
		// Notification id 1 is reused, so each message 1 replaces the same foreground notification
		// rather than adding another.
		startForeground(1, notification);
	}
}
