/*
 * Reads country rows from the stream database: names looked up by id, a name-filtered country
 * list, the stored available value for one country, and country names copied onto streams. Each
 * method opens its own readable database from AbstractBO, runs one query, walks the cursor from
 * first to after-last and closes the cursor and the database before returning.
 */
package com.talvidex.radiobox.business;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talvidex.radiobox.dto.Country;
import com.talvidex.radiobox.dto.Stream;
import com.talvidex.radiobox.engine.RadioBoxLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CountryBO extends AbstractBO {

	private static String TABLE_NAME = "country";

	/**
	 * Construtor padrao
	 * 
	 * @param context
	 */
	public CountryBO(Context context) {
		super(context);
	}

	/**
	 * Collects the distinct positive country ids of the non-null streams, loads their names in one
	 * query and sets each matching stream's country name in place. The same array is returned, and
	 * streams whose id has no row keep their name unchanged.
	 */
	public Stream[] fillCountries(Stream[] streams) {
		HashMap<Integer, String> countryMap = new HashMap<Integer, String>();
		List<Integer> idsValid = new ArrayList<Integer>();
		for (Stream s : streams) {
			if ((s != null) && (s.getIdCountry() > 0)) {
				if (!idsValid.contains(s.getIdCountry())) {
					idsValid.add(s.getIdCountry());
				}
			}
		}
		String where = "";
		boolean flag = false;
		// Joins the ids with OR, so ids 3 and 7 give the clause " id_country = 3 OR  id_country =
		// 7".
		for (Integer id : idsValid) {
			if (flag) {
				where += " OR ";
			} else {
				flag = true;
			}
			where += " id_country = " + id;
		}
		SQLiteDatabase db = getReadableStreamDatabase();
		Cursor cursor = db.query(TABLE_NAME, new String[] { "id_country", "country_name" }, where, null, null, null, null);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Integer id = cursor.getInt(0);
				String description = cursor.getString(1);

				countryMap.put(id, description);
				cursor.moveToNext();
			}
		}
		cursor.close();
		db.close();
		for (Stream stream : streams) {
			// A failure on one stream, such as a null element, is logged and the loop moves on to
			// the next stream.
			try {
				if (countryMap.containsKey(stream.getIdCountry())) {
					stream.setCountryName(countryMap.get(stream.getIdCountry()));
				}
			} catch (Exception e) {
				RadioBoxLog.getInstance().log(e.getMessage());
			}
		}
		cursor.close();
		db.close();
		return streams;
	}

	/**
	 * Busca a descricao de um pais pode seu ID
	 * 
	 * @param countryId
	 * @return
	 */
	public String getCountryDescriptionById(int countryId) {
		// Stays empty when no row matches the id.
		String ret = "";
		String where = "id_country = '" + countryId + "' ";
		SQLiteDatabase db = getReadableStreamDatabase();
		Cursor cursor = db.query(this.TABLE_NAME, new String[] { "country_name" }, where, null, null, null, null);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			ret = cursor.getString(0);
		}
		cursor.close();
		db.close();
		return ret;
	}

	/**
	 * Retorna os paises.
	 * 
	 * @return
	 */
	public Country[] getCountries(String filter) {
		ArrayList<Country> list = new ArrayList<Country>();
		SQLiteDatabase db = getReadableStreamDatabase();
		// declara variaveis
		String where = null;
		String[] whereArgs = null;

		// The filter must not be null, and an empty filter lists every country. Otherwise the
		// match is a case-insensitive substring, so "bra" becomes the pattern "%BRA%".
		if (!filter.equals("")) {
			where = " UPPER(country_name) LIKE ?";
			whereArgs = new String[] { "%" + filter.toUpperCase() + "%" };
		}

		String orderBy = " country_name ASC";
		Cursor cursor = db.query(this.TABLE_NAME, new String[] { "id_country", "country_name", "available" }, where, whereArgs, null, null,
				orderBy, null);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Integer id = cursor.getInt(0);
				String description = cursor.getString(1);
				Integer available = cursor.getInt(2);
				list.add(new Country(id, description, available));
				cursor.moveToNext();
			}
		}
		cursor.close();
		db.close();
		Country[] ret = new Country[list.size()];
		for (int i = 0; i < list.size(); i++) {
			ret[i] = list.get(i);
		}
		return ret;
	}

	/**
	 * Retorna o numero de streams por countryID
	 * 
	 * @param countryId
	 * @return
	 */
	public Integer getStreamCountByCountryId(int countryId) {
		// The result is the country row's available column, not a count of stream rows, and it
		// stays 0 when the country id has no row.
		Integer ret = 0;
		// monta sql
		String sql = "SELECT available FROM " + CountryBO.TABLE_NAME + " WHERE id_country = " + countryId;

		SQLiteDatabase db = getReadableStreamDatabase();
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			ret = cursor.getInt(0);
		}
		cursor.close();
		db.close();
		return ret;
	}

}
