package com.talvidex.radiobox.database.stream;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Runtime helper for the stream catalogue. It opens the file that StreamDatabaseHelper copies
 * from the assets; the schema comes only from that file, so onCreate and onUpgrade are empty.
 */
public class StreamDatabase extends SQLiteOpenHelper {

	/**
	 * Same name as StreamDatabaseHelper.DB_NAME.
	 */
	private static String DB_NAME = "stream3";

	public StreamDatabase(Context context) {
		super(context, DB_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
