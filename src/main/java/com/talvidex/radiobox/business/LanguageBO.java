/*
 * Reads languages from the stream database. It lists languages filtered by description, and it
 * builds one page of streams for a language through the stream_language table, whose stream ids
 * are passed to StreamBO to build the results.
 */
package com.talvidex.radiobox.business;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talvidex.radiobox.dto.Language;
import com.talvidex.radiobox.dto.Stream;

import java.util.ArrayList;
import java.util.List;

public class LanguageBO extends AbstractBO {

	private static String TABLE_NAME = "language";

	/**
	 * Construtor padrao
	 * 
	 * @param context
	 */
	public LanguageBO(Context context) {
		super(context);
	}

	/**
	 * Retorna a lista de idiomas filtrada pela descricao.
	 * 
	 * @param filter
	 * @return
	 */
	public Language[] getLanguageList(String filter) {
		List<Language> list = new ArrayList<Language>();
		String sql = "SELECT id_language,description, available FROM " + TABLE_NAME;
		String[] selectionArgs = null;
		// The filter must not be null. It is trimmed and upper-cased, so " eng " gives the pattern
		// "%ENG%", and an empty filter lists all languages.
		if (!filter.equals("")) {
			sql += " WHERE UPPER(description) like ? ";
			selectionArgs = new String[] { "%" + filter.trim().toUpperCase() + "%" };
		}
		sql += " ORDER BY description asc";
		SQLiteDatabase db = getReadableStreamDatabase();
		Cursor cursor = db.rawQuery(sql,selectionArgs);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Integer id = cursor.getInt(0);
				String description = cursor.getString(1);
				Integer available = cursor.getInt(2);
				list.add(new Language(id, description, available));
				cursor.moveToNext();
			}
		}
		cursor.close();
		db.close();
		Language[] ret = new Language[list.size()];
		for (int i = 0; i < list.size(); i++) {
			ret[i] = list.get(i);
		}
		return ret;
	}

	/**
	 * Retorna todos os streams por languageId.
	 * 
	 * @param languageId
	 * @return
	 */
	public Stream[] getContentByLanguage(Integer languageId, int start) {
		// Pages by reading the first start plus page-size ids and dropping the first start ids.
		// With a page size of 20 and start 40, ids 40 to 59 of the ordered list are kept.
		Integer limit = getDefaultPageSize() + start;
		// monta sql
		String[] fields = { "id_stream" };
		String where = " id_language = " + languageId;
		// Ordering by id_stream keeps the pages stable between calls.
		String orderBy = " id_stream asc";
		SQLiteDatabase db = getReadableStreamDatabase();
		ArrayList<Integer> listIds = new ArrayList<Integer>();
		Cursor cursor = db.query("stream_language", fields, where, null, null, null, orderBy, String.valueOf(limit));
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {

				listIds.add(cursor.getInt(0));
				cursor.moveToNext();
			}
		}
		cursor.close();
		db.close();
		if (start > 0) {
			// If fewer than start ids exist, subList throws and the page is empty.
			try {
				listIds = new ArrayList<Integer>(listIds.subList(start, listIds.size()));
			} catch (Exception e) {
				listIds = new ArrayList<Integer>();
			}
		}
		Stream[] streams = new StreamBO(getContext()).getStreamsByIds(listIds, true, true);
		return streams;
	}
}
