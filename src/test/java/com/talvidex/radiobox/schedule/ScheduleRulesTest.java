/*
 * Saves schedules through ScheduleDBHelper, arms them with ScheduleManagerHelper.setAlarms and
 * reads the result from Robolectric's shadow AlarmManager. The checks cover the stored weekday
 * flags, past and future times, a Monday-first locale, and the reminder NotificationBO writes.
 * Times follow the real clock, so each schedule is placed some minutes from now.
 */
package com.talvidex.radiobox.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import com.talvidex.radiobox.business.NotificationBO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ScheduleRulesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** A schedule on the day and time some minutes from now (or, with day >= 0, on that day). */
    private ScheduleModel saved(int day, boolean weekly, int minutesFromNow) {
        // Adding the minutes can cross midnight, so with day < 0 the weekday is read after the
        // shift. Calendar counts Sunday as 1, so this gives 0 for Sunday up to 6 for Saturday.
        Calendar at = Calendar.getInstance();
        at.add(Calendar.MINUTE, minutesFromNow);
        if (day < 0) {
            day = at.get(Calendar.DAY_OF_WEEK) - 1;
        }
        ScheduleModel m = new ScheduleModel();
        m.name = "rule";
        m.timeHour = at.get(Calendar.HOUR_OF_DAY);
        m.timeMinute = at.get(Calendar.MINUTE);
        m.repeatWeekly = weekly;
        m.isEnabled = true;
        m.actionType = 1;
        m.resourceId = 1;
        m.resourceType = 1;
        m.setRepeatingDay(day, true);
        // Writes the row to the database, where armed() and getAlarms() find it.
        new ScheduleDBHelper(context).createAlarm(m);
        return m;
    }

    private List<android.app.PendingIntent> armed() {
        // Arms the saved schedules, then lists the PendingIntents the shadow alarm manager holds;
        // a schedule that is not armed adds none.
        ScheduleManagerHelper.setAlarms(context);
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()
                .stream().map(a -> a.operation).toList();
    }

    private long nextTrigger() {
        // The trigger time of the earliest alarm, in epoch milliseconds, so it can be compared
        // with System.currentTimeMillis.
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm().triggerAtTime;
    }

    @Test
    public void theDaysAreKeptAsSaved() {
        saved(0, true, 60);
        ScheduleModel read = new ScheduleDBHelper(context).getAlarms().get(0);
        assertTrue(read.getRepeatingDay(0));
        for (int day = 1; day < 7; day++) {
            assertFalse(read.getRepeatingDay(day));
        }
    }

    @Test
    public void aTimeStillAheadTodayIsArmedToday() {
        saved(-1, false, 2);
        assertEquals(1, armed().size());
        // The schedule is two minutes ahead, so it must fire within three minutes rather than a
        // week later.
        assertTrue(nextTrigger() - System.currentTimeMillis() < 3 * 60 * 1000);
    }

    @Test
    public void aPassedTimeIsArmedNextWeekOnlyWhenWeekly() {
        saved(-1, false, -2);
        // A one-time schedule two minutes in the past is not armed at all.
        assertEquals(0, armed().size());
        saved(-1, true, -2);
        // Both rows now exist, but only the weekly one is armed.
        assertEquals(1, armed().size());
        // More than six days ahead: the same weekday next week.
        assertTrue(nextTrigger() - System.currentTimeMillis() > 6 * 24 * 3600 * 1000L);
    }

    @Test
    public void whereTheWeekStartsOnMondayTheComingDayIsArmed() {
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.FRANCE);
        try {
            // Sunday, or Monday on a Sunday: the day across a Monday-first week's start
            boolean sunday = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY;
            // With Locale.FRANCE the week begins on Monday. On a Sunday, day 1 (Monday) is
            // tomorrow; on any other day, day 0 (Sunday) is ahead. Either way it must be armed
            // less than seven days out.
            saved(sunday ? 1 : 0, true, 0);
            armed();
            long ahead = nextTrigger() - System.currentTimeMillis();
            assertTrue(ahead > 0 && ahead < 7 * 24 * 3600 * 1000L);
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void theAdsReminderKeepsTheHourOfTheDayAndOnlyTheLatestStays() throws Exception {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Two reminders are made 1.5 s apart. Only the second, with resourceId 2, may remain,
        // stored with actionType 4 and the hour at which it was made.
        new NotificationBO(context).createNotificationSchedule(1, 1, 2);
        Thread.sleep(1500);
        new NotificationBO(context).createNotificationSchedule(2, 1, 2);
        Thread.sleep(1500);
        List<ScheduleModel> rows = new ScheduleDBHelper(context).getAlarms();
        assertEquals(1, rows.size());
        assertEquals(4, rows.get(0).actionType);
        assertEquals(2, rows.get(0).resourceId);
        assertEquals(hour, rows.get(0).timeHour);
    }
}
