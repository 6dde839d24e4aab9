package com.talvidex.radiobox.database.user;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Runtime helper for the per-user data. It opens the file that UserDatabaseHelper copies from the
 * assets; the schema comes only from that file, so onCreate and onUpgrade are empty.
 */
public class UserDatabase extends SQLiteOpenHelper {

	/**
	 * Same name as UserDatabaseHelper.DB_NAME.
	 */
	private static String DB_NAME = "user2";

	public UserDatabase(Context context) {
		super(context, DB_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
