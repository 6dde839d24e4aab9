/*
 * Stores schedules in one SQLite table and converts between table rows and ScheduleModel.
 * populateContent turns a model into column values for insert and update, and populateModel turns
 * the current cursor row back into a model. Both store the seven weekday flags as one
 * comma-separated text value. Raising the schema version drops and recreates the table, so stored
 * rows are lost. getAlarms and cleanAdsNotificationAlarms close the database after use, while the
 * other accessors leave it open.
 */
package com.talvidex.radiobox.schedule;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talvidex.radiobox.engine.RadioBoxLog;

import java.util.ArrayList;
import java.util.List;

public class ScheduleDBHelper extends SQLiteOpenHelper {
    /**
     * onUpgrade runs when this value rises, and it discards every stored schedule.
     */
    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "scheduleclock.db";

    /**
     * The boolean columns hold numbers, so populateModel reads them with getInt and treats any
     * nonzero value as true.
     */
    private static final String SQL_CREATE_ALARM =
            "CREATE TABLE " + ScheduleContract.Schedule.TABLE_NAME + " (" +
                    ScheduleContract.Schedule._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    ScheduleContract.Schedule.COLUMN_NAME_SCHEDULE_NAME + " TEXT," +
                    ScheduleContract.Schedule.COLUMN_NAME_SCHEDULE_TIME_HOUR + " INTEGER," +
                    ScheduleContract.Schedule.COLUMN_NAME_SCHEDULE_TIME_MINUTE + " INTEGER," +
                    ScheduleContract.Schedule.COLUMN_NAME_SCHEDULE_REPEAT_DAYS + " TEXT," +
                    ScheduleContract.Schedule.COLUMN_NAME_SCHEDULE_REPEAT_WEEKLY + " BOOLEAN," +
                    ScheduleContract.Schedule.COLUMN_NAME_SCHEDULE_ENABLED + " BOOLEAN," +
                    ScheduleContract.Schedule.COLUMN_NAME_SCHEDULE_ACTION_TYPE + " INTEGER," +
                    ScheduleContract.Schedule.COLUMN_NAME_SCHEDULE_RESOURCE_ID + " INTEGER," +
                    ScheduleContract.Schedule.COLUMN_NAME_SCHEDULE_RESOURCE_TYPE + " INTEGER," +
                    ScheduleContract.Schedule.COLUMN_NAME_SCHEDULE_DURATION + " INTEGER" +
                    " )";


    private static final String SQL_DELETE_ALARM =
            "DROP TABLE IF EXISTS " + ScheduleContract.Schedule.TABLE_NAME;


    public ScheduleDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        db.execSQL(SQL_CREATE_ALARM);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // No migration step is taken: the table is dropped and recreated empty.
        db.execSQL(SQL_DELETE_ALARM);
        onCreate(db);

    }

    /**
     * Columns are looked up by name, so the column order returned by SELECT * does not matter.
     */
    private ScheduleModel populateModel(Cursor c) {
        ScheduleModel model = new ScheduleModel();
        model.id = c.getLong(c.getColumnIndex(ScheduleContract.Schedule._ID));
        model.name = c.getString(c.getColumnIndex(ScheduleContract.Schedule.COLUMN_NAME_SCHEDULE_NAME));
        model.timeHour = c.getInt(c.getColumnIndex(ScheduleContract.Schedule.COLUMN_NAME_SCHEDULE_TIME_HOUR));
        model.timeMinute = c.getInt(c.getColumnIndex(ScheduleContract.Schedule.COLUMN_NAME_SCHEDULE_TIME_MINUTE));
        model.repeatWeekly = c.getInt(c.getColumnIndex(ScheduleContract.Schedule.COLUMN_NAME_SCHEDULE_REPEAT_WEEKLY)) != 0;
        model.isEnabled = c.getInt(c.getColumnIndex(ScheduleContract.Schedule.COLUMN_NAME_SCHEDULE_ENABLED)) != 0;
        model.actionType = c.getInt(c.getColumnIndex(ScheduleContract.Schedule.COLUMN_NAME_SCHEDULE_ACTION_TYPE));
        model.resourceId = c.getInt(c.getColumnIndex(ScheduleContract.Schedule.COLUMN_NAME_SCHEDULE_RESOURCE_ID));
        model.resourceType = c.getInt(c.getColumnIndex(ScheduleContract.Schedule.COLUMN_NAME_SCHEDULE_RESOURCE_TYPE));
        model.duration = c.getInt(c.getColumnIndex(ScheduleContract.Schedule.COLUMN_NAME_SCHEDULE_DURATION));
        // Java's split drops the trailing empty piece, so
        // "true,false,false,false,false,false,true," yields seven entries, index 0 for Sunday. Any
        // entry other than exactly "false" counts as set.
        String[] repeatingDays = c.getString(c.getColumnIndex(ScheduleContract.Schedule.COLUMN_NAME_SCHEDULE_REPEAT_DAYS)).split(",");
        for (int i = 0; i < repeatingDays.length; i++) {
            model.setRepeatingDay(i, !repeatingDays[i].equals("false"));
        }
        return model;
    }

    private ContentValues populateContent(ScheduleModel model){
        ContentValues values = new ContentValues();
        values.put(ScheduleContract.Schedule.COLUMN_NAME_SCHEDULE_NAME, model.name);
        values.put(ScheduleContract.Schedule.COLUMN_NAME_SCHEDULE_TIME_HOUR, model.timeHour);
        values.put(ScheduleContract.Schedule.COLUMN_NAME_SCHEDULE_TIME_MINUTE, model.timeMinute);
        values.put(ScheduleContract.Schedule.COLUMN_NAME_SCHEDULE_REPEAT_WEEKLY, model.repeatWeekly);
        values.put(ScheduleContract.Schedule.COLUMN_NAME_SCHEDULE_ENABLED, model.isEnabled);
        values.put(ScheduleContract.Schedule.COLUMN_NAME_SCHEDULE_ACTION_TYPE, model.actionType);
        values.put(ScheduleContract.Schedule.COLUMN_NAME_SCHEDULE_RESOURCE_ID, model.resourceId);
        values.put(ScheduleContract.Schedule.COLUMN_NAME_SCHEDULE_RESOURCE_TYPE, model.resourceType);
        values.put(ScheduleContract.Schedule.COLUMN_NAME_SCHEDULE_DURATION, model.duration);
        // Each flag is followed by a comma, giving text such as
        // "false,true,false,false,false,false,false," for Monday only. String concatenation turns
        // the boolean into the word true or false.
        String repeatingDays = "";
        for (int i = 0; i < 7; i++) {
            repeatingDays += model.getRepeatingDay(i) + ",";
        }
        values.put(ScheduleContract.Schedule.COLUMN_NAME_SCHEDULE_REPEAT_DAYS, repeatingDays);

        return values;
    }

    /**
     * @param model Alarm
     * @return Row ID of new alarm
     */
    public long createAlarm(ScheduleModel model) {
        ContentValues values = populateContent(model);
        // SQLiteDatabase.insert returns -1 when the row cannot be inserted.
        return getWritableDatabase().insert(ScheduleContract.Schedule.TABLE_NAME, null, values);
    }


    /**
     * @param model
     * @return Number of rows updated
     */
    public long updateAlarm(ScheduleModel model) {
        ContentValues values = populateContent(model);
        // Matches the row by model.id, so the model must come from a stored row. If no row has
        // that id, 0 rows are updated.
        return getWritableDatabase().update(ScheduleContract.Schedule.TABLE_NAME, values, ScheduleContract.Schedule._ID + " = ?", new String[]{String.valueOf(model.id)});
    }


    public ScheduleModel getAlarm(long id) {
        SQLiteDatabase db = getReadableDatabase();
        String selectQuery = "SELECT * FROM " + ScheduleContract.Schedule.TABLE_NAME + " WHERE " + ScheduleContract.Schedule._ID + " = " + id;

        Cursor c = db.rawQuery(selectQuery, null);
        ScheduleModel model = null;
        // Only the first row is read. If no row has that id, the method returns null.
        if (c.moveToNext()) {
            return populateModel(c);

        }
        return model;
    }

    public List<ScheduleModel> getAlarms() {

        try {
            SQLiteDatabase db = getReadableDatabase();
            // Descending _ID lists the most recently inserted schedules first.
            String selectQuery = "SELECT * FROM " + ScheduleContract.Schedule.TABLE_NAME + " ORDER BY " + ScheduleContract.Schedule._ID + " DESC";

            Cursor c = db.rawQuery(selectQuery, null);
            List<ScheduleModel> list = new ArrayList<ScheduleModel>();
            while (c.moveToNext()) {
                list.add(populateModel(c));

            }

            db.close();
            // An empty table returns null, the same as an exception does, so callers must check
            // for null rather than an empty list.
            if (!list.isEmpty())
                return list;
        } catch (Exception e) {
            RadioBoxLog.getInstance().error(e.getLocalizedMessage());
        }
        return null;
    }

    public void cleanAdsNotificationAlarms() {

        SQLiteDatabase db = getWritableDatabase();
        // Removes every ads reminder (action type 4), whatever its enabled state.
        String deleteQuery = "DELETE FROM " + ScheduleContract.Schedule.TABLE_NAME + " WHERE " + ScheduleContract.Schedule.COLUMN_NAME_SCHEDULE_ACTION_TYPE + " = 4 ";

        db.execSQL(deleteQuery);

        // The database is closed after the delete, so the next access reopens it through the
        // helper.
        db.close();

    }

    /**
     * @param id Alarm ID
     * @return Number of rows deleted
     */
    public int deleteAlarm(long id) {
        // Returns 0 when no row has that id.
        return getWritableDatabase().delete(ScheduleContract.Schedule.TABLE_NAME, ScheduleContract.Schedule._ID + " = ?", new String[]{String.valueOf(id)});
    }

}
