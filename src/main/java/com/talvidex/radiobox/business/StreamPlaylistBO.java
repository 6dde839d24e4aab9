/*
 * Logs the tracks heard on each stream in the user database, keyed by stream id, a yyyyMMdd date
 * and an HHmm time, both stored as integers. add inserts a row, and once a stream holds more than
 * 150 rows, compactPlaylist removes its 50 oldest entries through delete. getPlaylistByStream
 * returns a stream's log newest first.
 */
package com.talvidex.radiobox.business;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.talvidex.radiobox.dto.Music;
import com.talvidex.radiobox.dto.StreamPlaylist;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class StreamPlaylistBO extends AbstractBO {

	private static String TABLE_NAME = "stream_playlist";

	public StreamPlaylistBO(Context context) {
		super(context);
	}

	public void add(int idStream, Music music) {
		Date data = new Date();
		SimpleDateFormat fdate = new SimpleDateFormat("yyyyMMdd");
		String cDate = fdate.format(data);

		// The k pattern gives hours 1 to 24, so the midnight hour prints as 24 and the check below
		// rewrites it; 00:05 formats as "2405", becomes "0005" and is stored as 5.
		SimpleDateFormat fHour = new SimpleDateFormat("kkmm");
		String cHour = fHour.format(data);

		if (cHour.startsWith("24")) {
			cHour = "00" + cHour.substring(2);
		}
		ContentValues cv = new ContentValues();
		cv.put("id", idStream);
		cv.put("date", Integer.parseInt(cDate));
		cv.put("time", Integer.parseInt(cHour));
		cv.put("title", music.getTitle());
		cv.put("artist", music.getArtist());
		SQLiteDatabase db = getWritableUserDatabase();
		db.insert(TABLE_NAME, null, cv);
		db.close();
		
		// The count is taken after the insert, so the 151st row triggers compaction.
		int playlistSize = getTableCount(idStream);
		if (playlistSize > 150) {
			compactPlaylist(idStream);
		}
	}

	private void compactPlaylist(int idStream) {
		ArrayList<StreamPlaylist> playlist = new ArrayList<StreamPlaylist>();
		SQLiteDatabase db = getReadableUserDatabase();
		if (db == null) {
			return;
		}
		String where;
		String orderBy;
		String limit = "50";
		orderBy = " date ASC, time ASC ";
		// Rows come back oldest first by date and then time, limited to 50; the id column here
		// holds the stream id.
		Cursor cursor = db.query(TABLE_NAME, new String[] { "id", "date", "time" }, where = " id ='" + idStream + "'", null, null, null, orderBy, limit);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Integer date = cursor.getInt(1);
				Integer time = cursor.getInt(2);
				StreamPlaylist sp = new StreamPlaylist(idStream, date, time);
				playlist.add(sp);
				cursor.moveToNext();
			}
		}
		cursor.close();
		db.close();
		// The rows are deleted after the read connection is closed, one statement per fetched row.
		for (StreamPlaylist sp : playlist) {
			delete(sp);
		}
	}

	/**
	 * This matches on stream, date and minute, so it removes every row that shares that minute,
	 * not just one, and compaction can therefore drop more than 50 rows.
	 */
	public void delete(StreamPlaylist sp) {
		String sql = "DELETE FROM " + TABLE_NAME;
		sql += " WHERE id = '" + sp.getId() + "' ";
		sql += " AND date = '" + sp.getDate() + "' ";
		sql += " AND time = '" + sp.getTime() + "' ";
		SQLiteDatabase db = getWritableUserDatabase();
		db.execSQL(sql);
		db.close();
	}

	public StreamPlaylist[] getPlaylistByStream(int idStream) {
		ArrayList<StreamPlaylist> playlist = new ArrayList<StreamPlaylist>();
		SQLiteDatabase db = getReadableUserDatabase();
		if (db == null) {
			return new StreamPlaylist[0];
		}
		String where;
		String orderBy;
		orderBy = " date DESC, time DESC ";
		Cursor cursor = db.query(TABLE_NAME, new String[] { "id", "date", "time", "title", "artist" }, where = " id ='" + idStream + "'", null, null, null,
				orderBy, null);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Integer date = cursor.getInt(1);
				Integer time = cursor.getInt(2);
				String title = cursor.getString(3);
				String artist = cursor.getString(4);
				// Entries whose title and artist are both empty are left out of the result.
				if (!title.equals("") || !artist.equals("")) {
					StreamPlaylist sp = new StreamPlaylist(idStream, date, time, title, artist);
					playlist.add(sp);
				}
				cursor.moveToNext();
			}
		}
		cursor.close();
		db.close();
		StreamPlaylist[] ret = new StreamPlaylist[playlist.size()];
		for (int i = 0; i < playlist.size(); i++) {
			ret[i] = playlist.get(i);
		}
		return ret;
	}

	public int getTableCount(int idStream) {
		SQLiteDatabase db = getReadableUserDatabase();
		if (db == null) {
			return 0;
		}
		String query = "select count(*) from " + TABLE_NAME;
		query += " WHERE ID ='" + idStream + "' ";
		// The id column holds the stream id, so this counts one stream's log entries; with no user
		// database the count is 0.
		int count = (int) DatabaseUtils.longForQuery(db, query, null);
		db.close();
		return count;

	}
}
