/*
 * Reads city blocks from the geo_city table of the stream database. It looks up one block by id,
 * lists a country's blocks either ranked by availability with a limit or filtered by name in
 * alphabetical order, counts the blocks per country, and copies city names onto streams. Every
 * method opens its own readable database, reads the cursor from first to after-last and closes the
 * cursor and the database before returning.
 */
package com.talvidex.radiobox.business;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talvidex.radiobox.ParamGeral;
import com.talvidex.radiobox.dto.GeoCity;
import com.talvidex.radiobox.dto.Stream;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GeoCityBO extends AbstractBO {

	private static String TABLE_NAME = "geo_city";

	/**
	 * Construtor padrao
	 * 
	 * @param context
	 */
	public GeoCityBO(Context context) {
		super(context);
	}

	/**
	 * Retorna uma GeoCity por um ID.
	 * 
	 * @return
	 */
	public GeoCity getGeoCityById(Integer id) {
		// Stays null when no block has this id, so callers must check for it.
		GeoCity ret = null;
		String where = "id_cityblock = '" + id + "' ";
		SQLiteDatabase db = getReadableStreamDatabase();
		Cursor cursor = db.query(TABLE_NAME, new String[] { "id_cityblock", "id_country", "city", "available" }, where, null, null, null,
				null, null);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			ret = new GeoCity(cursor.getInt(0));
			ret.setCountryId(cursor.getInt(1));
			ret.setCity(cursor.getString(2));
			ret.setAvailable(cursor.getInt(3));
		}
		cursor.close();
		db.close();
		return ret;
	}

	/**
	 * Popula a lista de stream o nome dos cityblocks.
	 * 
	 * @param streams
	 * @return
	 */
	public Stream[] fillGeoCity(Stream[] streams) {
		// Fills in the city name of each non-null stream whose block id has a row, in place, and
		// returns the same array. A failure on one stream is ignored, and a failure of the query
		// is printed only when ParamGeral.printLog is on.
		HashMap<Integer, String> geoCityMap = new HashMap<Integer, String>();
		List<Integer> idsValid = new ArrayList<Integer>();
		for (Stream s : streams) {
			if ((s != null) && (s.getIdGeoBlock() > 0)) {
				if (!idsValid.contains(s.getIdGeoBlock())) {
					idsValid.add(s.getIdGeoBlock());
				}
			}
		}
		String where = "";
		boolean flag = false;
		// Ids 5 and 9 give " id_cityblock = 5 OR  id_cityblock = 9", so all names come from one
		// query.
		for (Integer id : idsValid) {
			if (flag) {
				where += " OR ";
			} else {
				flag = true;
			}
			where += " id_cityblock = " + id;
		}
		// When no stream has a positive block id the clause is empty and becomes null, which makes
		// the query read every row of the table.
		if ((where != null) && (where.trim().equals(""))) {
			where = null;
		}
		SQLiteDatabase db = getReadableStreamDatabase();
		try {
			Cursor cursor = db.query(TABLE_NAME, new String[] { "id_cityblock", "city" }, where, null, null, null, null, null);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					Integer id = cursor.getInt(0);
					String description = cursor.getString(1);

					geoCityMap.put(id, description);
					cursor.moveToNext();
				}
			}
			cursor.close();
			db.close();
			for (Stream stream : streams) {
				if (stream != null) {
					try {
						if (geoCityMap.containsKey(stream.getIdGeoBlock())) {
							stream.setGeoCityDescr(geoCityMap.get(stream.getIdGeoBlock()));
						}
					} catch (Exception e) {
					}
				}
			}
			cursor.close();
			db.close();
		} catch (Exception e) {
			if (ParamGeral.printLog) {
				e.printStackTrace();
			}
		}
		return streams;
	}

	/**
	 * Retorna uma lista de city por uma countryId.
	 * 
	 * @return
	 */
	public List<GeoCity> getGeoCityByCountryId(Integer id, Integer limit, Integer ignoreId) {
		List<GeoCity> list = new ArrayList<GeoCity>();
		String where = "id_country = '" + id + "' ";
		// An ignoreId above zero leaves that block out, and zero or less keeps all of the
		// country's blocks. limit and ignoreId must not be null, since one is unboxed and the
		// other turned to text.
		if (ignoreId > 0) {
			where = where + " AND id_cityblock <> " + ignoreId;
		}
		// Blocks with the highest available value come first, so the limit keeps the top ones.
		String orderBy = " available desc ";
		SQLiteDatabase db = getReadableStreamDatabase();
		Cursor cursor = db.query(this.TABLE_NAME, new String[] { "id_cityblock", "id_country", "city", "available" }, where, null, null,
				null, orderBy, limit.toString());
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				GeoCity ret = new GeoCity(cursor.getInt(0));
				ret.setCountryId(cursor.getInt(1));
				ret.setCity(cursor.getString(2));
				ret.setAvailable(cursor.getInt(3));
				list.add(ret);
				cursor.moveToNext();
			}
		}
		cursor.close();
		db.close();
		return list;
	}
	
	public List<GeoCity> getGeoCityByCountryId(Integer id, String filter) {
		List<GeoCity> list = new ArrayList<GeoCity>();
		String where = "id_country = '" + id + "' ";
		String[] whereArgs = null;
		// A null or empty filter lists every block of the country. Otherwise the filter is wrapped
		// in % for a substring match and bound as a parameter.
		if ((filter != null) && (!filter.equals(""))) {
			where = where + " AND UPPER(city) LIKE ?";
			whereArgs = new String[] { "%" + filter + "%" };
		}
		// This overload sorts by city name and applies no row limit.
		String orderBy = "city asc ";
		SQLiteDatabase db = getReadableStreamDatabase();
		Cursor cursor = db.query(this.TABLE_NAME, new String[] { "id_cityblock", "id_country", "city", "available" }, where, whereArgs, null,
				null, orderBy);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				GeoCity ret = new GeoCity(cursor.getInt(0));
				ret.setCountryId(cursor.getInt(1));
				ret.setCity(cursor.getString(2));
				ret.setAvailable(cursor.getInt(3));
				list.add(ret);
				cursor.moveToNext();
			}
		}
		cursor.close();
		db.close();
		return list;
	}
	

	/**
	 * Retorna a quantidade de geo city associadas a um countryId.
	 * 
	 * @param countryId
	 * @return
	 */
	public Integer getCountByCountryId(int countryId) {
		// Returns the number of blocks with this country id, which is 0 when the country has none.
		Integer ret = 0;
		// monta sql
		String sql = "SELECT COUNT(id_cityblock) FROM " + GeoCityBO.TABLE_NAME + " WHERE id_country = " + countryId;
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
