package com.talvidex.radiobox.database.server;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Runtime helper for the stream server URLs. It opens the file that ServerDatabaseLocalHelper or
 * ServerDatabaseHelper fills; the schema comes only from that file, so onCreate and onUpgrade are
 * empty.
 */
public class ServerDatabase extends SQLiteOpenHelper {

	/**
	 * Same name as the one ServerDatabaseLocalHelper and ServerDatabaseHelper use.
	 */
	private static String DB_NAME = "server2";

	public ServerDatabase(Context context) {
		super(context, DB_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
