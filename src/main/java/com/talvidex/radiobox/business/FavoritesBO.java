/*
 * Keeps the favorites table of the user database, which holds stream ids with the time they were
 * added. Reads return the stored ids or flag matching streams, and writes insert or delete rows.
 * Each call opens and closes its own database connection, and reads and adds do nothing when no
 * user database is returned.
 */
package com.talvidex.radiobox.business;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talvidex.radiobox.ParamGeral;
import com.talvidex.radiobox.dto.Stream;
import com.talvidex.radiobox.engine.RadioBoxLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FavoritesBO extends AbstractBO {

	private static String TABLE_NAME = "favorites";

	/**
	 * Construtor default
	 * 
	 * @param context
	 */
	public FavoritesBO(Context context) {
		super(context);
	}

	/**
	 * Retorna os favoritos.
	 * 
	 * @return
	 */
	public List<Integer> getFavoriteIds() {
		// declara variaveis
		List<Integer> listFavorite = new ArrayList<Integer>();
		// A null database yields an empty list rather than an error.
		SQLiteDatabase db = getReadableUserDatabase();
		if (db != null) {
			Cursor cursor = db.query(this.TABLE_NAME, new String[] { "id" }, null, null, null, null, null, null);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					Integer id = cursor.getInt(0);
					listFavorite.add(id);
					cursor.moveToNext();
				}
			}
			cursor.close();
			db.close();
		}
		return listFavorite;
	}

	/**
	 * Sets favorite to true on each non-null stream whose id is stored and returns the same array.
	 * Streams not in the table are left as they were and are never set to false. Any failure is
	 * printed only when ParamGeral.printLog is on.
	 */
	public Stream[] fillFavorites(Stream[] streams) {
		try {
			// declara variaveis
			List<Integer> listFavorite = new ArrayList<Integer>();
			SQLiteDatabase db = getReadableUserDatabase();
			if (db != null) {
				Cursor cursor = db.query(this.TABLE_NAME, new String[] { "id" }, null, null, null, null, null, null);
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						Integer id = cursor.getInt(0);
						listFavorite.add(id);
						cursor.moveToNext();
					}
				}
				cursor.close();
				db.close();
				for (Stream stream : streams) {
					if (stream != null) {
						Integer id = stream.getId();
						if (listFavorite.contains(id)) {
							stream.setFavorite(true);
						}
					}
				}
			}
		} catch (Exception e) {
			if (ParamGeral.printLog) {
				e.printStackTrace();
			}
		}
		return streams;
	}

	/**
	 * Adiciona um stream para o database como favorito.
	 * 
	 * @param id
	 */
	public void addFavorite(Integer id) {
		try {
			// moment holds milliseconds since the epoch at the time of the call.
			Long time = new Date().getTime();
			ContentValues cv = new ContentValues();
			cv.put("id", id);
			cv.put("moment", time);

			SQLiteDatabase db = getWritableUserDatabase();
			if (db != null) {
				db.insert(TABLE_NAME, null, cv);
				db.close();
			}
		} catch (NullPointerException npe) {
			RadioBoxLog.getInstance().error(npe.getLocalizedMessage());
		}
	}

	/**
	 * Remove um favorito.
	 * 
	 * @param id
	 */
	public void removeFavorite(Integer id) {
		// declara
		String sql = "";
		// monta
		sql = "DELETE FROM " + FavoritesBO.TABLE_NAME;
		// Deletes every row whose id matches; finding no matching row is not an error.
		sql += " WHERE ";
		sql += "id = '" + id + "' ";

		SQLiteDatabase db = getWritableUserDatabase();
		db.execSQL(sql);
		db.close();
	}

	/**
	 * Remove todos os favoritos.
	 */
	public void removeAll() {
		// Clears the whole table in one statement.
		String sql = "";
		sql = "DELETE FROM " + TABLE_NAME;
		SQLiteDatabase db = getWritableUserDatabase();
		db.execSQL(sql);
		db.close();
	}

}
