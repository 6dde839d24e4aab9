/*
 * Builds the app's ad reminders: it books a one-off alarm for a stream a given number of days
 * ahead, looks up a readable name for a stream, custom URL or auto-stream, and builds a status-bar
 * Notification with one message picked at random. Each path reads its resources through the
 * Context held by AbstractBO. createNotificationSchedule writes through ScheduleDBHelper and
 * ScheduleManagerHelper on a new thread. getDescription and getNotification run on the caller's
 * thread, and getNotification takes the description text as the notification title.
 */
package com.talvidex.radiobox.business;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.talvidex.radiobox.MainActivity;
import com.talvidex.radiobox.ParamGeral;
import com.talvidex.radiobox.R;
import com.talvidex.radiobox.dto.AutoStream;
import com.talvidex.radiobox.dto.CustomUrl;
import com.talvidex.radiobox.dto.Stream;
import com.talvidex.radiobox.schedule.ScheduleDBHelper;
import com.talvidex.radiobox.schedule.ScheduleManagerHelper;
import com.talvidex.radiobox.schedule.ScheduleModel;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class NotificationBO extends AbstractBO
{

    public NotificationBO(Context context)
    {
        super(context);
    }

    /**
     * Books one alarm at the current hour and minute on the weekday that falls frequency days from
     * now. It stores streamId and streamType as the alarm's resource. The work runs on a new
     * thread, so the call returns at once and any failure never reaches the caller. A null
     * frequency fails inside that thread when it is unboxed.
     */
    public void createNotificationSchedule(final Integer streamId, final Integer streamType, final Integer frequency)
    {
        Runnable r = new Runnable()
        {
            @Override
            public void run()
            {
                ScheduleDBHelper dbHelper = new ScheduleDBHelper(context);

                // Removes the earlier ad-notification alarms before the new row is written.
                dbHelper.cleanAdsNotificationAlarms();

                // schedule model
                ScheduleModel s = new ScheduleModel();
                // The time of day comes from now (gc), while the weekday comes from the shifted
                // date (c). With frequency 3 at 14:20 on a Friday, the alarm is 14:20 on Monday.
                Calendar gc = GregorianCalendar.getInstance();
                Calendar c = Calendar.getInstance();
                c.add(Calendar.DATE, frequency);
                int dayofWeek = c.get(Calendar.DAY_OF_WEEK);

                s.timeMinute = gc.get(Calendar.MINUTE);
                s.timeHour = gc.get(Calendar.HOUR_OF_DAY);
                s.name = "schedule";
                // The alarm does not repeat weekly, and exactly one weekday flag is set below, so
                // it is meant to fire once on that day.
                s.repeatWeekly = false;

                // No day is checked
                s.setRepeatingDay(0, false);
                s.setRepeatingDay(1, false);
                s.setRepeatingDay(2, false);
                s.setRepeatingDay(3, false);
                s.setRepeatingDay(4, false);
                s.setRepeatingDay(5, false);
                s.setRepeatingDay(6, false);

                s.isEnabled = true;

                // ads notification action
                s.actionType = 4;
                s.resourceId = streamId;
                s.resourceType = streamType;

                // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), and the model's day
                // slots run from 0 to 6. For example, Monday (2) sets slot 1.
                if (dayofWeek == 1)
                {
                    s.setRepeatingDay(0, true);
                }
                else if (dayofWeek == 2)
                {
                    s.setRepeatingDay(1, true);
                }
                else if (dayofWeek == 3)
                {
                    s.setRepeatingDay(2, true);
                }
                else if (dayofWeek == 4)
                {
                    s.setRepeatingDay(3, true);
                }
                else if (dayofWeek == 5)
                {
                    s.setRepeatingDay(4, true);
                }
                else if (dayofWeek == 6)
                {
                    s.setRepeatingDay(5, true);
                }
                else if (dayofWeek == 7)
                {
                    s.setRepeatingDay(6, true);
                }

                // The alarms are cancelled, the new row is stored, and then the alarms are
                // registered again. The new alarm is written in between, so the registration that
                // follows can include it.
                ScheduleManagerHelper.cancelAlarms(context);
                dbHelper.createAlarm(s);
                ScheduleManagerHelper.setAlarms(context);

            }
        };
        Thread t = new Thread(r);
        t.start();
    }

    /**
     * Returns the name of the resource with this id, using the lookup BO that matches
     * resourceType. It returns an empty string when the type matches none of the three HistoryBO
     * kinds or when the lookup finds nothing.
     */
    public String getDescription(Integer streamId, Integer resourceType)
    {
        String description = "";
        if (resourceType == HistoryBO.STREAM)
        {
            StreamBO sBo = new StreamBO(context);
            Stream stream = sBo.getStreamById(streamId);
            if (stream != null)
            {
                description = stream.getStreamName();
            }
        }
        else if (resourceType == HistoryBO.URL)
        {
            UserCustomStreamBO ucsBO = new UserCustomStreamBO(context);
            CustomUrl c = ucsBO.getCustomUrl(streamId);
            if (c != null)
            {
                description = c.getName();
            }
        }
        else if (resourceType == HistoryBO.AUTOSTREAM)
        {
            AutoStreamBO aBo = new AutoStreamBO(context);
            AutoStream a = aBo.getAutoStreamById(streamId);
            if (a != null)
            {
                description = a.getDescription();
            }
        }
        return description;
    }

    /**
     * Picks one of six ad messages at random, or one of seven when ParamGeral.market is 1, and
     * returns a Notification with description as its title. Cases 1 to 6 open MainActivity when
     * tapped, and case 7 opens a store page instead. streamId and streamType do not affect the
     * result.
     */
    public Notification getNotification(Integer streamId, Integer streamType, String description)
    {
        Notification nm = null;
        int minimum = 1;
        int maximum = 6;

        if (ParamGeral.market == 1)
        {
            maximum++;
        }

        CharSequence text;
        // Math.random() is in the range [0,1), so the switch value runs from 1 to maximum. With
        // maximum 6, a random value of 0.99 gives 1 + 5 = 6. Raising maximum to 7 makes case 7
        // reachable.
        switch (minimum + (int) (Math.random() * maximum))
        {
        case 1:
            text = getText(R.string.ad_notification_message_1);
            nm = new Notification(R.drawable.rc3, text, System.currentTimeMillis());

            Intent i1 = new Intent(context, MainActivity.class);
            i1.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
            i1.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            i1.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // setFlags replaces the flags that the three addFlags calls above set, so the final
            // flags are exactly these three.
            i1.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            // Every case uses request code 0 and no PendingIntent flags.
            PendingIntent pa1 = PendingIntent.getActivity(context, 0, i1, 0);
            nm.contentIntent = pa1;
            nm.setLatestEventInfo(context, description, text, pa1);
            break;
        case 2:
            text = getText(R.string.ad_notification_message_2);
            nm = new Notification(R.drawable.rc3, text, System.currentTimeMillis());

            Intent i2 = new Intent(context, MainActivity.class);
            i2.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
            i2.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            i2.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            i2.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            PendingIntent pa2 = PendingIntent.getActivity(context, 0, i2, 0);
            nm.contentIntent = pa2;
            nm.setLatestEventInfo(context, description, text, pa2);
            break;
        case 3:
            text = getText(R.string.ad_notification_message_3);
            nm = new Notification(R.drawable.rc3, text, System.currentTimeMillis());

            Intent i3 = new Intent(context, MainActivity.class);
            i3.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
            i3.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            i3.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            i3.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            PendingIntent pa3 = PendingIntent.getActivity(context, 0, i3, 0);
            nm.contentIntent = pa3;
            nm.setLatestEventInfo(context, description, text, pa3);
            break;
        case 4:
            text = getText(R.string.ad_notification_message_4);
            nm = new Notification(R.drawable.rc3, text, System.currentTimeMillis());

            Intent i4 = new Intent(context, MainActivity.class);
            i4.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
            i4.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            i4.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            i4.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            PendingIntent pa4 = PendingIntent.getActivity(context, 0, i4, 0);
            nm.contentIntent = pa4;
            nm.setLatestEventInfo(context, description, text, pa4);
            break;
        case 5:
            text = getText(R.string.ad_notification_message_5);
            nm = new Notification(R.drawable.rc3, text, System.currentTimeMillis());

            Intent i5 = new Intent(context, MainActivity.class);
            i5.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
            i5.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            i5.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            i5.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            PendingIntent pa5 = PendingIntent.getActivity(context, 0, i5, 0);
            nm.contentIntent = pa5;
            nm.setLatestEventInfo(context, description, text, pa5);
            break;
        case 6:
            text = getText(R.string.ad_notification_message_6);
            nm = new Notification(R.drawable.rc3, text, System.currentTimeMillis());

            Intent i6 = new Intent(context, MainActivity.class);
            i6.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
            i6.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            i6.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            i6.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            PendingIntent pa6 = PendingIntent.getActivity(context, 0, i6, 0);
            nm.contentIntent = pa6;
            nm.setLatestEventInfo(context, description, text, pa6);
            break;
        // This case is only reachable when market is 1. Its tap opens the app's listing on Google
        // Play through ACTION_VIEW instead of MainActivity.
        case 7:
            text = getText(R.string.ad_notification_message_7);
            nm = new Notification(R.drawable.rc3, text, System.currentTimeMillis());

            String url = "https://play.google.com/store/apps/details?id=com.talvidex.radiobox";
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            PendingIntent pi = PendingIntent.getActivity(context, 0, intent, 0);
            nm.contentIntent = pi;
            nm.setLatestEventInfo(context, description, text, pi);
            break;
        // Reached only if the random value is outside 1 to maximum, in which case the method
        // returns null.
        default:
            break;
        }

        return nm;
    }

    /**
     * Resolves a string resource through the held Context.
     */
    private CharSequence getText(int resId)
    {
        return context.getResources().getString(resId);
    }
}
