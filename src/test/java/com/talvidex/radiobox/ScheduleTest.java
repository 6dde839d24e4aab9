/*
 * Robolectric tests for schedules. The schedule helper opens a play-screen option for stream 1,
 * fills its form with a name, 23:59 and an optional duration, and saves it. Saved rows are read
 * through ScheduleDBHelper, and armed alarms through the shadow AlarmManager. fire then plays the
 * host's part: it finds the alarm whose intent carries the schedule's name and runs
 * ScheduleService with that intent. Each test then checks what the service started, whether that
 * is the notification screen, playback on MainActivity or a recording.
 */
package com.talvidex.radiobox;

import static com.talvidex.radiobox.Launcher.waitFor;
import static com.talvidex.radiobox.PlayTest.status;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.talvidex.radiobox.business.StreamBO;
import com.talvidex.radiobox.business.StreamRecordBO;
import com.talvidex.radiobox.schedule.ScheduleDBHelper;
import com.talvidex.radiobox.schedule.ScheduleManagerHelper;
import com.talvidex.radiobox.schedule.ScheduleModel;
import com.talvidex.radiobox.schedule.ScheduleService;
import com.talvidex.radiobox.ui.Screen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

/**
 * Schedules made from the play screen, their list, and their alarms as the host fires them.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

    private MainActivity main;
    private Application app;

    @Before
    public void start() throws Exception {
        main = Launcher.startFresh();
        app = main.getApplication();
    }

    private ShadowAlarmManager alarms() {
        // Shadow of the app's alarm manager, so the tests can count the alarms the app set.
        return shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
    }

    private List<ScheduleModel> saved() {
        // getAlarms may return null; an empty list instead lets callers use size() and get()
        // directly.
        List<ScheduleModel> alarms = new ScheduleDBHelper(main).getAlarms();
        return alarms == null ? List.of() : alarms;
    }

    /** Fills the schedule form that a play-screen option opens for stream 1, then saves it. */
    private void schedule(int option, String name, String duration) {
        // Always stream 1, so every schedule made here points at that stream.
        main.createPlayView(new StreamBO(main).getStreamById(1));
        main.playView.findViewById(option).performClick();
        // The option click keeps its form dialog in main.sleepDialog, where it is read back.
        Dialog form = main.sleepDialog;
        ((EditText) form.findViewById(R.id.schedule_detail_name)).setText(name);
        TimePicker time = (TimePicker) form.findViewById(R.id.schedule_detail_time_picker);
        // The list test expects 23:59 to be shown as 11:59, a 12-hour clock.
        time.setCurrentHour(23);
        time.setCurrentMinute(59);
        // A null duration leaves the field untouched; an empty string sets it empty, which the
        // refusal test uses.
        if (duration != null) {
            ((EditText) form.findViewById(R.id.schedule_detail_duration_value)).setText(duration);
        }
        form.findViewById(R.id.schedule_detail_layout_save).performClick();
    }

    /** The host's alarm manager fires the schedule's alarm, and ScheduleService runs. */
    private void fire(String name) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            // Each ScheduledAlarm's operation is a PendingIntent, and its saved intent carries the
            // schedule name under ScheduleManagerHelper.NAME.
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (name.equals(intent.getStringExtra(ScheduleManagerHelper.NAME))) {
                // create then startCommand runs the service with the alarm's intent, using flags 0
                // and start id 1.
                Robolectric.buildService(ScheduleService.class, intent).create().startCommand(0, 1);
                return;
            }
        }
        // No alarm with that name means the schedule was never armed.
        throw new AssertionError("no alarm for " + name);
    }

    @Test
    public void eachKindIsSavedAndListedWithNameTimeAndDays() throws Exception {
        schedule(R.id.playOptionsMenuScheduleNotification, "Wake", null);
        schedule(R.id.playOptionsMenuScheduleAlarm, "Morning news", null);
        schedule(R.id.playOptionsMenuScheduleRecord, "Tape it", "30");
        // Saving the last form leaves the schedule list on screen.
        assertEquals(Screen.SCHEDULE_LIST, main.getCurrentScreen());
        ListView list = (ListView) main.findViewById(R.id.scheduleListView);
        waitFor("the schedules", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        Launcher.idleFor(100);
        // Row 0 holds Tape it, the record schedule saved last.
        assertEquals("Tape it", ((TextView) list.getChildAt(0).findViewById(R.id.schedule_list_adapter_name)).getText().toString());
        assertTrue(((TextView) list.getChildAt(0).findViewById(R.id.schedule_list_adapter_clock)).getText().toString().contains("11:59"));
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, and minus one gives the index
        // getRepeatingDay takes; for example Wednesday, 4, maps to 3.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        for (ScheduleModel m : saved()) {
            assertTrue(m.getRepeatingDay(today));
        }
        // One alarm for each saved schedule.
        assertEquals(3, alarms().getScheduledAlarms().size());
    }

    @Test
    public void aRecordOrPlayScheduleWithNoDurationIsRefused() throws Exception {
        // An empty duration on the record form shows the missing-duration toast. The alarm form is
        // refused the same way, which gives two toasts and no saved rows.
        schedule(R.id.playOptionsMenuScheduleRecord, "Tape it", "");
        assertEquals(main.getString(R.string.schedule_duration_null), ShadowToast.getTextOfLatestToast());
        schedule(R.id.playOptionsMenuScheduleAlarm, "Morning news", "");
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(0, saved().size());
    }

    @Test
    public void switchingAScheduleOffAndOnIsKeptAndDisarms() throws Exception {
        schedule(R.id.playOptionsMenuScheduleNotification, "Wake", null);
        ListView list = (ListView) main.findViewById(R.id.scheduleListView);
        // The list may be filled after save returns, so the test waits until item 0 is a
        // ScheduleModel.
        waitFor("the schedule", () -> list.getAdapter() != null && list.getAdapter().getItem(0) instanceof ScheduleModel);
        // Tapping the row toggles isEnabled, and a disabled schedule has its alarm cancelled.
        list.performItemClick(null, 0, 0);
        assertFalse(saved().get(0).isEnabled);
        assertEquals(0, alarms().getScheduledAlarms().size());

        // The list is looked up again because the toggle may redraw the screen with a new
        // ListView.
        ListView again = (ListView) main.findViewById(R.id.scheduleListView);
        waitFor("the schedule", () -> again.getAdapter() != null && again.getAdapter().getItem(0) instanceof ScheduleModel);
        again.performItemClick(null, 0, 0);
        assertTrue(saved().get(0).isEnabled);
        assertEquals(1, alarms().getScheduledAlarms().size());
    }

    @Test
    public void aNotifyAlarmOpensTheNotificationScreen() throws Exception {
        schedule(R.id.playOptionsMenuScheduleNotification, "Wake", null);
        fire("Wake");
        // The service starts ScheduleNotiticationActivity; the test then builds that activity from
        // the same intent to read its text.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(ScheduleNotiticationActivity.class.getName(), opened.getComponent().getClassName());
        ScheduleNotiticationActivity notice = Robolectric.buildActivity(ScheduleNotiticationActivity.class, opened).setup().get();
        assertTrue(((TextView) notice.findViewById(R.id.schedule_notification_resource_description)).getText().toString().contains("Lakeshore Pop 24"));
    }

    @Test
    public void aPlayAlarmPlaysTheStreamWithItsSleepTimer() throws Exception {
        schedule(R.id.playOptionsMenuScheduleAlarm, "Morning news", null);
        // Moving to HOME first shows that the alarm, not the earlier screen, brings up PLAY.
        main.restoreLayout(Screen.HOME, null);
        fire("Morning news");
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        // The started intent is handed to the running activity as a new intent.
        main.onNewIntent(opened);
        assertEquals(Screen.PLAY, main.getCurrentScreen());
        waitFor("playing", () -> main.getString(R.string.tocando).equals(status(main)));
        // A play alarm saved without a duration gets a sleep deadline of 15.
        assertEquals(15, main.sleepingThread.deadlineTime);
    }

    @Test
    public void aRecordAlarmSavesARecording() throws Exception {
        schedule(R.id.playOptionsMenuScheduleRecord, "Tape it", "2");
        // Bound connections before the alarm. The service binds RecordService to record and must
        // unbind when done, which brings the count back to this number.
        int bound = shadowOf(app).getBoundServiceConnections().size();
        fire("Tape it");
        waitFor("the recording", () -> new StreamRecordBO(main).getStreamRecords("").length == 1);
        // Stream 1, the stream the schedule helper always uses.
        assertEquals(1, new StreamRecordBO(main).getStreamRecords("")[0].streamId);
        waitFor("the record service let go", () -> shadowOf(app).getBoundServiceConnections().size() == bound);
    }

    @Test
    public void aRebootArmsTheEnabledSchedulesAgain() throws Exception {
        schedule(R.id.playOptionsMenuScheduleNotification, "Wake", null);
        schedule(R.id.playOptionsMenuScheduleAlarm, "Morning news", null);
        // cancelAlarms removes every armed alarm but keeps the saved rows, so the boot broadcast
        // can arm both again.
        ScheduleManagerHelper.cancelAlarms(main);
        assertEquals(0, alarms().getScheduledAlarms().size());
        // Calls the receiver directly with BOOT_COMPLETED.
        new ScheduleManagerHelper().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(2, alarms().getScheduledAlarms().size());
    }
}
