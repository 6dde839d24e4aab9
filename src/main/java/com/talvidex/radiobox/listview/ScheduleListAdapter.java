/*
 * Shows an array of ScheduleModel entries as list rows. Each row has an action icon, an on/off
 * image, a name, resource text, seven weekday letters coloured by whether the entry repeats on
 * that day, and a clock time. The constructor reads the localized day initials and the device's
 * 24-hour setting once, and getView reuses them for each row it binds. Recycled rows keep a Holder
 * in their tag, so their child views are found only once. getInstance is the factory that supplies
 * the row layout.
 */
package com.talvidex.radiobox.listview;

import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvidex.radiobox.MainActivity;
import com.talvidex.radiobox.R;
import com.talvidex.radiobox.schedule.ScheduleModel;

import java.text.DecimalFormat;

public class ScheduleListAdapter extends ArrayAdapter<ScheduleModel> {

    int layoutResourceId;
    MainActivity context;
    /**
     * Same array handed to the ArrayAdapter superclass; getView indexes it directly by position,
     * so position must stay below its length.
     */
    ScheduleModel data[] = null;
    /**
     * Weekday initials filled once in the constructor from the first character of each localized
     * day name; each getView call writes them into the seven day labels.
     */
    String sSunday;
    String sMonday;
    String sTuesday;
    String sWednesday;
    String sThursday;
    String sFriday;
    String sSaturday;
    /**
     * Read once at construction, so a change of the device clock setting is only picked up by a
     * newly built adapter.
     */
    boolean is24HourFormat;
    /**
     * Pattern "00" pads minutes to two digits, so 5 formats as "05" and 30 stays "30".
     */
    DecimalFormat df;

    public ScheduleListAdapter(MainActivity context, int layoutResourceId, ScheduleModel[] data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
        // substring(0, 1) keeps only the first character and needs each day string to be
        // non-empty, otherwise it throws StringIndexOutOfBoundsException.
        this.sSunday = context.getString(R.string.details_sunday).substring(0, 1);
        this.sMonday = context.getString(R.string.details_monday).substring(0, 1);
        this.sTuesday = context.getString(R.string.details_tuesday).substring(0, 1);
        this.sWednesday = context.getString(R.string.details_wednesday).substring(0, 1);
        this.sThursday = context.getString(R.string.details_thursday).substring(0, 1);
        this.sFriday = context.getString(R.string.details_friday).substring(0, 1);
        this.sSaturday = context.getString(R.string.details_saturday).substring(0, 1);
        this.is24HourFormat = DateFormat.is24HourFormat(context);
        this.df = new DecimalFormat("00");

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A non-null convertView is a recycled row whose Holder was stored in its tag on first
        // inflation, so the findViewById lookups run once per row view.
        View row = convertView;
        Holder holder = null;

        if (row == null) {

            LayoutInflater inflater = context.getLayoutInflater();
            // Passing parent with attachToRoot false lets the row's layout params resolve against
            // the list while leaving attachment to the list itself.
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new Holder();

            holder.onOffLayout = (LinearLayout) row.findViewById(R.id.schedule_list_adapter_on_off_layout);
            holder.onOffLogo = (ImageView) row.findViewById(R.id.schedule_list_adapter_on_off_logo);
            holder.onOffImg = (ImageView) row.findViewById(R.id.schedule_list_adapter_on_off_img);
            holder.txtName = (TextView) row.findViewById(R.id.schedule_list_adapter_name);
            holder.txtResource = (TextView) row.findViewById(R.id.schedule_list_adapter_resource_description);
            holder.txtSunday = (TextView) row.findViewById(R.id.schedule_list_adapter_sunday);
            holder.txtMonday = (TextView) row.findViewById(R.id.schedule_list_adapter_monday);
            holder.txtTuesday = (TextView) row.findViewById(R.id.schedule_list_adapter_tuesday);
            holder.txtWednesday = (TextView) row.findViewById(R.id.schedule_list_adapter_wednesday);
            holder.txtThursday = (TextView) row.findViewById(R.id.schedule_list_adapter_thursday);
            holder.txtFriday = (TextView) row.findViewById(R.id.schedule_list_adapter_friday);
            holder.txtSaturday = (TextView) row.findViewById(R.id.schedule_list_adapter_saturday);
            holder.txtClock = (TextView) row.findViewById(R.id.schedule_list_adapter_clock);

            row.setTag(holder);
        } else {
            holder = (Holder) row.getTag();
        }

        // Day letters are written before the null check, so even a row for a null entry shows all
        // seven initials.
        holder.txtSunday.setText(sSunday);
        holder.txtMonday.setText(sMonday);
        holder.txtTuesday.setText(sTuesday);
        holder.txtWednesday.setText(sWednesday);
        holder.txtThursday.setText(sThursday);
        holder.txtFriday.setText(sFriday);
        holder.txtSaturday.setText(sSaturday);

        // For a null entry, and for an actionType other than 1, 2 or 3, the matching views are not
        // set and keep what the recycled row last showed.
        if (data[position] != null) {

            // 1 = notification, 2 = record, 3 = play
            if (data[position].actionType == 1) {
                holder.onOffLogo.setImageResource(R.drawable.alarm_icon_notification);
            } else if (data[position].actionType == 2) {
                holder.onOffLogo.setImageResource(R.drawable.alarm_icon_record);
            } else if (data[position].actionType == 3) {
                holder.onOffLogo.setImageResource(R.drawable.alarm_icon_play);
            }
            if (data[position].isEnabled) {
                holder.onOffImg.setImageResource(R.drawable.alarm_lb_on);
            } else {
                holder.onOffImg.setImageResource(R.drawable.alarm_lb_off);
            }
            holder.txtName.setText(data[position].name);
            holder.txtResource.setText(data[position].resourceDescription);
            // onColor marks a day the entry repeats on and offColor a day it does not; both are
            // colour resource ids resolved through getResources().getColor at each use.
            int onColor = R.color.preto;//preto
            int offColor = R.color.gray;
            // Indexes 0 to 6 map to the labels from Sunday through Saturday, in that order.
            if (data[position].getRepeatingDay(0)) {
                holder.txtSunday.setTextColor(context.getResources().getColor(onColor));
            } else {
                holder.txtSunday.setTextColor(context.getResources().getColor(offColor));
            }
            if (data[position].getRepeatingDay(1)) {
                holder.txtMonday.setTextColor(context.getResources().getColor(onColor));
            } else {
                holder.txtMonday.setTextColor(context.getResources().getColor(offColor));
            }
            if (data[position].getRepeatingDay(2)) {
                holder.txtTuesday.setTextColor(context.getResources().getColor(onColor));
            } else {
                holder.txtTuesday.setTextColor(context.getResources().getColor(offColor));
            }
            if (data[position].getRepeatingDay(3)) {
                holder.txtWednesday.setTextColor(context.getResources().getColor(onColor));
            } else {
                holder.txtWednesday.setTextColor(context.getResources().getColor(offColor));
            }
            if (data[position].getRepeatingDay(4)) {
                holder.txtThursday.setTextColor(context.getResources().getColor(onColor));
            } else {
                holder.txtThursday.setTextColor(context.getResources().getColor(offColor));
            }
            if (data[position].getRepeatingDay(5)) {
                holder.txtFriday.setTextColor(context.getResources().getColor(onColor));
            } else {
                holder.txtFriday.setTextColor(context.getResources().getColor(offColor));
            }
            if (data[position].getRepeatingDay(6)) {
                holder.txtSaturday.setTextColor(context.getResources().getColor(onColor));
            } else {
                holder.txtSaturday.setTextColor(context.getResources().getColor(offColor));
            }

            // Hour and minute are used as stored; in 24-hour mode the hour is not padded, so 9 and
            // 5 give "9:05".
            int hour = data[position].timeHour;
            int minute = data[position].timeMinute;
            if (is24HourFormat) {

                holder.txtClock.setText(hour + ":" + df.format(minute));
            } else {
                // Hours 12 and above are PM, hours above 12 lose 12 and hour 0 becomes 12, so 0:07
                // shows "12:07 AM", 12:30 shows "12:30 PM" and 15:45 shows "3:45 PM".
                boolean isAM = true;
                if (hour >= 12) {
                    isAM = false;
                }
                if (hour > 12) {
                    hour = hour - 12;
                } else if (hour == 0) {
                    hour = 12;
                }
                String clock = hour + ":" + df.format(minute) + " ";
                if (isAM) {
                    clock += "AM";
                } else {
                    clock += "PM";
                }
                holder.txtClock.setText(clock);
            }
        }
        return row;
    }

    /**
     * Builds the adapter with the schedule_list_adapter layout, whose view ids the Holder lookups
     * in getView expect.
     */
    public static ScheduleListAdapter getInstance(MainActivity context, ScheduleModel[] data) {
        return new ScheduleListAdapter(context, R.layout.schedule_list_adapter, data);
    }

    /**
     * View holder cached in each row's tag so recycled rows skip the findViewById lookups.
     */
    static class Holder {

        LinearLayout onOffLayout;
        ImageView onOffLogo;
        ImageView onOffImg;
        TextView txtName;
        TextView txtResource;
        TextView txtSunday;
        TextView txtMonday;
        TextView txtTuesday;
        TextView txtWednesday;
        TextView txtThursday;
        TextView txtFriday;
        TextView txtSaturday;
        TextView txtClock;
    }
}
