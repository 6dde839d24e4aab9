/*
 * Names the SQLite table and its columns for stored schedules. ScheduleDBHelper builds its CREATE
 * statement, inserts, updates and row reads from these constants. Renaming one here also changes
 * the column that existing rows are read from.
 */
package com.talvidex.radiobox.schedule;

import android.provider.BaseColumns;

public final class ScheduleContract {

    /**
     * Extending BaseColumns supplies the _ID column, which the helper uses as the autoincrement
     * primary key.
     */
    public abstract static class Schedule implements BaseColumns {
        public static final String TABLE_NAME = "schedule";

        public static final String COLUMN_NAME_SCHEDULE_REPEAT_WEEKLY = "weekly";
        public static final String COLUMN_NAME_SCHEDULE_ENABLED = "enabled";
        public static final String COLUMN_NAME_SCHEDULE_TIME_HOUR = "hour";
        public static final String COLUMN_NAME_SCHEDULE_TIME_MINUTE = "minute";
        public static final String COLUMN_NAME_SCHEDULE_DURATION = "duration";
        /**
         * Holds all seven repeat flags in one text value of comma-joined true/false words, Sunday
         * first.
         */
        public static final String COLUMN_NAME_SCHEDULE_REPEAT_DAYS = "days";
        public static final String COLUMN_NAME_SCHEDULE_ACTION_TYPE = "action_type";
        public static final String COLUMN_NAME_SCHEDULE_RESOURCE_ID = "resource_id";
        public static final String COLUMN_NAME_SCHEDULE_RESOURCE_TYPE = "resource_type";
        public static final String COLUMN_NAME_SCHEDULE_NAME = "name";
    }

}
