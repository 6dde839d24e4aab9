package com.talvidex.radiobox;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.talvidex.radiobox.business.HistoryBO;
import com.talvidex.radiobox.business.NotificationBO;
import com.talvidex.radiobox.business.StreamRecordBO;
import com.talvidex.radiobox.dto.StreamRecord;
import com.talvidex.radiobox.engine.RadioBoxLog;
import com.talvidex.radiobox.schedule.ScheduleManagerHelper;

import java.util.Calendar;

/**
 * Opened by ScheduleService when a notification schedule (action type 1) fires. It receives all
 * the alarm extras of ScheduleManagerHelper (id, name, timeHour, timeMinute, action_type,
 * resource_id, resource_type, duration) plus "schedule" = "1", shows the scheduled radio and
 * offers to play it or to ignore it.
 *
 * Play does what ScheduleService does for a play schedule: the resource becomes the last history
 * entry and MainActivity is started with "schedule" = "1", so it plays the last history item.
 * Ignore only closes this screen.
 */
public class ScheduleNotiticationActivity extends Activity {

    /** Extra read by MainActivity: play the last history item. */
    public static final String EXTRA_SCHEDULE = "schedule";
    /** Extra read by MainActivity: sleep timer minutes for the playback. */
    public static final String EXTRA_SLEEPTIMER = "sleeptimer";

    private int resourceId;
    private int resourceType;
    private int duration;
    private String scheduleName;
    private String resourceDescription;
    /** False when the stream, url or record of the schedule no longer exists. */
    private boolean resourceFound;

    private TextView tvDescription;
    private TextView tvName;
    private TextView tvTime;
    private Button btPlay;
    private Button btIgnore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.schedule_notification_activity);

        tvDescription = (TextView) findViewById(R.id.schedule_notification_resource_description);
        tvName = (TextView) findViewById(R.id.schedule_notification_name);
        tvTime = (TextView) findViewById(R.id.schedule_notification_time);
        btPlay = (Button) findViewById(R.id.schedule_notification_play);
        btIgnore = (Button) findViewById(R.id.schedule_notification_ignore);

        btPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play();
            }
        });

        btIgnore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ignore();
            }
        });

        fillFromIntent(getIntent());
    }

    /**
     * Another alarm firing while this screen is on top (when launched singleTop) shows the new
     * schedule.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        fillFromIntent(intent);
    }

    /**
     * Reads the alarm extras and fills the screen. Missing extras leave the defaults (0 or empty).
     */
    private void fillFromIntent(Intent intent) {
        Bundle extras = intent != null ? intent.getExtras() : null;

        resourceId = getIntExtra(extras, ScheduleManagerHelper.RESOURCE_ID, 0);
        resourceType = getIntExtra(extras, ScheduleManagerHelper.RESOURCE_TYPE, 0);
        duration = getIntExtra(extras, ScheduleManagerHelper.DURATION, 0);
        int hour = getIntExtra(extras, ScheduleManagerHelper.TIME_HOUR, -1);
        int minute = getIntExtra(extras, ScheduleManagerHelper.TIME_MINUTE, -1);
        scheduleName = "";
        if (extras != null && extras.get(ScheduleManagerHelper.NAME) != null) {
            scheduleName = extras.get(ScheduleManagerHelper.NAME).toString().trim();
        }

        RadioBoxLog.getInstance().log("ScheduleNotiticationActivity - resource " + resourceId + " type " + resourceType);

        resourceDescription = loadDescription(resourceId, resourceType);
        resourceFound = resourceDescription != null && !resourceDescription.trim().equals("");

        if (resourceFound) {
            tvDescription.setText(resourceDescription);
        } else {
            tvDescription.setText(getResources().getString(R.string.schedule_notice_unknown_resource));
        }

        if (!scheduleName.equals("") && !scheduleName.equals(resourceDescription)) {
            tvName.setText(scheduleName);
            tvName.setVisibility(View.VISIBLE);
        } else {
            tvName.setText("");
            tvName.setVisibility(View.GONE);
        }

        if (hour >= 0 && hour < 24 && minute >= 0 && minute < 60) {
            Calendar c = Calendar.getInstance();
            c.set(Calendar.HOUR_OF_DAY, hour);
            c.set(Calendar.MINUTE, minute);
            tvTime.setText(DateFormat.getTimeFormat(this).format(c.getTime()));
            tvTime.setVisibility(View.VISIBLE);
        } else {
            tvTime.setText("");
            tvTime.setVisibility(View.GONE);
        }

        // Nothing to play when the resource is gone.
        btPlay.setEnabled(resourceFound);
    }

    /**
     * Name of the resource as the schedule list shows it: 1 radio, 3 custom url and 5 auto radio
     * through NotificationBO, 2 a recording through its stream. "" when missing or unknown.
     */
    private String loadDescription(int resourceId, int resourceType) {
        try {
            if (resourceType == HistoryBO.RECORD) {
                StreamRecordBO recordBO = new StreamRecordBO(this);
                StreamRecord sr = recordBO.getStreamRecordbyId(resourceId);
                if (sr != null && sr.stream != null && sr.stream.getStreamName() != null) {
                    return sr.stream.getStreamName();
                }
                return "";
            }
            String description = new NotificationBO(this).getDescription(resourceId, resourceType);
            return description != null ? description : "";
        } catch (Exception e) {
            RadioBoxLog.getInstance().error("ScheduleNotiticationActivity " + e.getLocalizedMessage());
            return "";
        }
    }

    private static int getIntExtra(Bundle extras, String key, int defaultValue) {
        if (extras == null || extras.get(key) == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(extras.get(key).toString().trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * Same as ScheduleService for a play schedule: record the resource as the last history item,
     * then start MainActivity with "schedule" = "1" (and "sleeptimer" in minutes when the schedule
     * has a duration), reusing a running MainActivity through onNewIntent.
     */
    public void play() {
        if (!resourceFound) {
            return;
        }
        try {
            HistoryBO hBO = new HistoryBO(this);
            hBO.createHistory(resourceId, resourceType);

            Intent intentRB = new Intent(this, MainActivity.class);
            intentRB.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intentRB.putExtra(EXTRA_SCHEDULE, "1");
            if (duration > 0) {
                intentRB.putExtra(EXTRA_SLEEPTIMER, duration);
            }
            startActivity(intentRB);
        } catch (Exception e) {
            RadioBoxLog.getInstance().error("ScheduleNotiticationActivity play " + e.getLocalizedMessage());
        }
        finish();
    }

    /**
     * Closes the screen; the schedule itself stays as it is (ScheduleService already re-armed it).
     */
    public void ignore() {
        finish();
    }
}
