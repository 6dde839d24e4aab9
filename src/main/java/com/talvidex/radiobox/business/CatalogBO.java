/*
 * Reads the catalog table of the stream database and turns its rows into Catalog objects: a
 * filtered list, a two-column grid, single lookups, and descriptions copied onto Stream objects.
 * Each method gets a readable handle through getReadableStreamDatabase, reads the whole cursor
 * into memory, and closes the cursor and the handle once the rows are read.
 */
package com.talvidex.radiobox.business;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talvidex.radiobox.dto.Catalog;
import com.talvidex.radiobox.dto.DoubleCatalog;
import com.talvidex.radiobox.dto.Stream;

import java.util.ArrayList;
import java.util.HashMap;

public class CatalogBO extends AbstractBO {

	private static String TABLE_NAME = "catalog";

	public CatalogBO(
			Context context) {
		super(context);
	}
    
	/**
	 * An empty filter returns every row; otherwise it does a case-insensitive substring match, for
	 * example filter "rock" binds "%ROCK%" against UPPER(description). filter must not be null,
	 * since equals is called on it, and results are sorted by description.
	 */
	public Catalog[] getCatalog(String filter) {
    	
    	ArrayList<Catalog> list = new ArrayList<Catalog>();

		SQLiteDatabase db = this.getReadableStreamDatabase();
		
		String where = null;
		String[] whereArgs = null;
		if (!filter.equals("")) {
			where = " UPPER(description) LIKE ?";
			whereArgs = new String[]{"%" + filter.toUpperCase() + "%"};
		}
		String orderBy = " description ASC";
		Cursor cursor = db.query(TABLE_NAME, 
				new String[]{"id", "description", "available"}, 
				where, whereArgs, 
				null, 
				null,
				orderBy,
				null 
				);
		
		// moveToFirst followed by isAfterLast walks each row once; column indexes follow the
		// projection order id, description, available.
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				
				Integer id = cursor.getInt(0);
				String description = cursor.getString(1);
				Integer available = cursor.getInt(2);
				list.add(new Catalog(id, description, available));
				cursor.moveToNext();
			}
		}
		cursor.close();
		db.close();
		
    	// Copies the list into an array of exactly its size; no rows gives an empty array.
    	Catalog[] ret = new Catalog[list.size()];
    	
    	for (int i = 0; i < list.size(); i++) {
    		ret[i] = list.get(i);
    	}
    	
    	return ret;
	}

	/**
	 * Builds a two-column grid of the catalogs whose available count exceeds 700, sorted by
	 * description and filled left to right, then top to bottom.
	 */
	public DoubleCatalog[] getDoubleCatalog() {
    	
    	ArrayList<Catalog> list = new ArrayList<Catalog>();

		SQLiteDatabase db = this.getReadableStreamDatabase();
		
		String where = " available > 700 ";
		String orderBy = " description ASC";
		Cursor cursor = db.query(TABLE_NAME, 
				new String[]{"id", "description", "available"}, 
				where, null, 
				null, 
				null,
				orderBy,
				null 
				);
		
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				
				Integer id = cursor.getInt(0);
				String description = cursor.getString(1);
				Integer available = cursor.getInt(2);
				list.add(new Catalog(id, description, available));
				cursor.moveToNext();
			}
		}
		cursor.close();
		db.close();
		
		// Rows needed is n/2 rounded up: 5 catalogs give 2, plus 1 for the odd one, so 3 rows; 0
		// catalogs give an empty array.
		int size = list.size() / 2;
		if (list.size() % 2 == 1) {
			size++;
		}
		
		DoubleCatalog[] dc = new DoubleCatalog[size]; 
		
		for (int i = 0; i < size; i++)
		{
			// Row i takes entries 2i and 2i+1, for example row 1 holds entries 2 and 3.
			int left = i*2;
			
			dc[i] = new DoubleCatalog(null,null);
			dc[i].setLeftCatalog(list.get(left));
			
			// left+1 equals the size only on the last row of an odd count, where the right side is
			// set to null.
			if (list.size() != (left+1))
				dc[i].setRightCatalog(list.get(left+1));
			else
				dc[i].setRightCatalog(null);
		}
		
    	
    	return dc;
	}
	
	/**
	 * Loads every catalog into an id-to-description map, then copies the descriptions for the
	 * stream's up to five catalog ids onto the same stream object, which is returned.
	 */
	public Stream fillCatalog(Stream stream) {
    	
    	HashMap<Integer,String> catalogMap = new HashMap<Integer,String>();

		SQLiteDatabase db = this.getReadableStreamDatabase();
		
		String orderBy = " description ASC";
		Cursor cursor = db.query(TABLE_NAME, 
				new String[]{"id", "description", "available"}, 
				null, null, 
				null, 
				null,
				orderBy,
				null 
				);
		
		// Any exception in this block is swallowed, so the stream is returned with whatever
		// descriptions were set before it.
		try {
		
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					
					Integer id = cursor.getInt(0);
					String description = cursor.getString(1);
					catalogMap.put(id, description);
					cursor.moveToNext();
				}
			}
			cursor.close();
			db.close();
			
			// Catalog one is looked up with no positive-id check; the other four are skipped when
			// their id is 0 or less, and ids absent from the map leave the description unchanged.
			if (catalogMap.containsKey(stream.getIdCatalogOne())) {
				stream.setCatalogDescriptionOne(catalogMap.get(stream.getIdCatalogOne()));
			}
			if (stream.getIdCatalogTwo() > 0 && catalogMap.containsKey(stream.getIdCatalogTwo())) {
				stream.setCatalogDescriptionTwo(catalogMap.get(stream.getIdCatalogTwo()));
			}
			if (stream.getIdCatalogThree() > 0 && catalogMap.containsKey(stream.getIdCatalogThree())) {
				stream.setCatalogDescriptionThree(catalogMap.get(stream.getIdCatalogThree()));
			}
			if (stream.getIdCatalogFour() > 0 && catalogMap.containsKey(stream.getIdCatalogFour())) {
				stream.setCatalogDescriptionFour(catalogMap.get(stream.getIdCatalogFour()));
			}
			if (stream.getIdCatalogFive() > 0 && catalogMap.containsKey(stream.getIdCatalogFive())) {
				stream.setCatalogDescriptionFive(catalogMap.get(stream.getIdCatalogFive()));
			}
			
		} catch (Exception e) {
			
		}

    	return stream;
	}
	

	/**
	 * Same lookup as the single-stream version, but the map is built once and reused for all
	 * streams; the elements are updated in place and the same array is returned.
	 */
	public Stream[] fillCatalog(Stream[]  streams) {
    	
    	HashMap<Integer,String> catalogMap = new HashMap<Integer,String>();

		SQLiteDatabase db = this.getReadableStreamDatabase();
		
		String orderBy = " description ASC";
		Cursor cursor = db.query(TABLE_NAME, 
				new String[]{"id", "description", "available"}, 
				null, null, 
				null, 
				null,
				orderBy,
				null 
				);
		
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				
				Integer id = cursor.getInt(0);
				String description = cursor.getString(1);
				catalogMap.put(id, description);
				cursor.moveToNext();
			}
		}
		cursor.close();
		db.close();
		
		Stream stream;
		for (int i = 0; i < streams.length; i++) {

			stream = streams[i];
			
			// The try is per stream, so an exception on one stream skips its remaining
			// descriptions but the loop moves on to the next stream.
			try {
				
				if (catalogMap.containsKey(stream.getIdCatalogOne())) {
					stream.setCatalogDescriptionOne(catalogMap.get(stream.getIdCatalogOne()));
				}
				if (stream.getIdCatalogTwo() > 0 && catalogMap.containsKey(stream.getIdCatalogTwo())) {
					stream.setCatalogDescriptionTwo(catalogMap.get(stream.getIdCatalogTwo()));
				}
				if (stream.getIdCatalogThree() > 0 && catalogMap.containsKey(stream.getIdCatalogThree())) {
					stream.setCatalogDescriptionThree(catalogMap.get(stream.getIdCatalogThree()));
				}
				if (stream.getIdCatalogFour() > 0 && catalogMap.containsKey(stream.getIdCatalogFour())) {
					stream.setCatalogDescriptionFour(catalogMap.get(stream.getIdCatalogFour()));
				}
				if (stream.getIdCatalogFive() > 0 && catalogMap.containsKey(stream.getIdCatalogFive())) {
					stream.setCatalogDescriptionFive(catalogMap.get(stream.getIdCatalogFive()));
				}
				
			} catch (Exception e) {
				
			}
		}

		
		
    	return streams;
	}

	/**
	 * Returns null when no row has this id; otherwise only the first matching row is read, and the
	 * Catalog is built with the id that was passed in.
	 */
	public Catalog getCatalogById(int id) {
		
		Catalog c = null;
		SQLiteDatabase db = this.getReadableStreamDatabase();
		
		String where = "id = '" + id + "'";
		Cursor cursor = db.query(TABLE_NAME, 
				new String[]{"id", "description", "available"}, 
				where, null, 
				null, 
				null,
				null,
				null 
				);
		
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			String description = cursor.getString(1);
			int available = cursor.getInt(2);
			c = new Catalog(id, description, available);
		}
		
		cursor.close();
		db.close();
		
		return c;
	}
    
}
