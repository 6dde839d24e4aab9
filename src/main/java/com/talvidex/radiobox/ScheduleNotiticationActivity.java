package com.talvidex.radiobox;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.talvidex.radiobox.business.HistoryBO;
import com.talvidex.radiobox.business.NotificationBO;
import com.talvidex.radiobox.schedule.ScheduleManagerHelper;

/**
 * Opened by ScheduleService when a notification schedule (action type 1) fires, with the alarm
 * extras of ScheduleManagerHelper. Shows the scheduled radio and offers to play it or to ignore
 * it.
 *
 * Play does what ScheduleService does for a play schedule: the resource becomes the last history
 * entry and MainActivity is started with "schedule" = "1", so it plays the last history item.
 */
public class ScheduleNotiticationActivity extends Activity {

    private int resourceId;
    private int resourceType;
    private int duration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.schedule_notification_activity);

        Intent intent = getIntent();
        resourceId = intent.getIntExtra(ScheduleManagerHelper.RESOURCE_ID, 0);
        resourceType = intent.getIntExtra(ScheduleManagerHelper.RESOURCE_TYPE, 0);
        duration = intent.getIntExtra(ScheduleManagerHelper.DURATION, 0);
        ((TextView) findViewById(R.id.schedule_notification_resource_description))
                .setText(new NotificationBO(this).getDescription(resourceId, resourceType));
        ((TextView) findViewById(R.id.schedule_notification_name)).setText(intent.getStringExtra(ScheduleManagerHelper.NAME));
        ((TextView) findViewById(R.id.schedule_notification_time)).setText(String.format("%02d:%02d",
                intent.getIntExtra(ScheduleManagerHelper.TIME_HOUR, 0), intent.getIntExtra(ScheduleManagerHelper.TIME_MINUTE, 0)));

        findViewById(R.id.schedule_notification_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play();
            }
        });
        findViewById(R.id.schedule_notification_ignore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Records the resource as the last history item, then starts MainActivity with "schedule" =
     * "1" (and "sleeptimer" in minutes when the schedule has a duration).
     */
    public void play() {
        new HistoryBO(this).createHistory(resourceId, resourceType);
        Intent intentRB = new Intent(this, MainActivity.class);
        intentRB.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intentRB.putExtra("schedule", "1");
        if (duration > 0) {
            intentRB.putExtra("sleeptimer", duration);
        }
        startActivity(intentRB);
        finish();
    }
}
