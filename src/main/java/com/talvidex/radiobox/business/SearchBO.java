/*
 * Searches the stream catalog by name words and an optional country, and returns one page of
 * streams with their catalog, geo city and country data filled in. search builds a SQL WHERE
 * clause and reads the matching ids from the stream database. It then loads those streams through
 * StreamBO and enriches them with CatalogBO, GeoCityBO and CountryBO. Another thread can set a
 * cancel flag, which makes search return an empty array at its checkpoints.
 */
package com.talvidex.radiobox.business;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talvidex.radiobox.dto.Stream;
import com.talvidex.radiobox.engine.Utils;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class SearchBO extends AbstractBO {

	private static String TABLE_NAME = "stream";
	/**
	 * Nothing resets this once cancel sets it, so every later search on this instance returns an
	 * empty array.
	 */
	private AtomicBoolean cancelled = new AtomicBoolean(false);

	public SearchBO(Context ctx) {
		super(ctx);
	}

	public Stream[] search(String q, Integer offset, Integer countryId) {
		Integer limit = getDefaultPageSize() + offset;

		String where = "";
		if (q != null && !q.trim().equals("")) {
			// Splitting on single spaces leaves empty pieces where spaces repeat, and those are
			// skipped, so "rock  fm" yields two LIKE conditions joined by AND.
			String[] terms = q.split(" ");
			boolean hasTerm = false;
			for (String term : terms) {
				if (term != null && !term.trim().equals("")) {
					if (!hasTerm) {
						hasTerm = true;
					} else {
						where += " AND ";
					}
					// quotes are doubled so the term stays inside the SQL literal
					where += " UPPER(stream_name_no_accents) like '%" + Utils.removeAccents(term).trim().toUpperCase().replace("'", "''") + "%' ";
				}
			}
		}
		if (countryId != null && countryId > 0) {
			if (where != null && !where.trim().equals("")) {
				where += " AND ";
			}
			where += " stream_country = '" + countryId + "' ";
		}

		if (cancelled.get()) {
			return new Stream[0];
		}
		
		ArrayList<Integer> ids = new ArrayList<Integer>();
		SQLiteDatabase db = getReadableStreamDatabase();
		// The query reads up to offset plus one page of rows, and the loop below drops the first
		// offset of them; with a page size of 20 and offset 40 it reads 60 ids and keeps rows 40
		// to 59.
		Cursor cursor = db.query(TABLE_NAME, new String[] { "id" }, where, null, null, null, null, "" + limit);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			int cont = 0;
			while (!cursor.isAfterLast()) {
				if (cont >= offset) {
					Integer id = cursor.getInt(0);
					ids.add(id);
				}
				cont++;
				cursor.moveToNext();
			}
		}
		cursor.close();
		db.close();

		if (cancelled.get()) {
			return new Stream[0];
		}
		
		if (ids.size() > 0) {
			StreamBO streamBO = new StreamBO(getContext());
			Stream[] result = streamBO.getStreamsByIds(ids);
			result = new CatalogBO(getContext()).fillCatalog(result);
			result = new GeoCityBO(getContext()).fillGeoCity(result);
			result = new CountryBO(getContext()).fillCountries(result);
			return result;			
		} else {
			return new Stream[0];
		}
	}

	public void cancel() {
		this.cancelled.set(true);
	}
}
