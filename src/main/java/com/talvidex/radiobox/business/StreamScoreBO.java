/*
 * Builds a ranked page of top streams from the stream table, ordered by stream_ranking with an
 * optional country filter. Ids are read in rank order, the streams are loaded through StreamBO and
 * put back in that order, and the page is then enriched with geo city, country, catalog and
 * favorites data.
 */
package com.talvidex.radiobox.business;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talvidex.radiobox.dto.Stream;

import java.util.ArrayList;
import java.util.HashMap;

public class StreamScoreBO extends AbstractBO {

	private static String TABLE_NAME = "stream_score";

	public StreamScoreBO(Context ctx) {
		super(ctx);
	}

	/**
	 * These shorthands start at offset 0 with no country filter, because a countryId of 0 skips
	 * the filter.
	 */
	public Stream[] getHotsStream() {
		return getHotsStream(0);
	}

	public Stream[] getHotsStream(int off) {
		return getHotsStream(off, 0);
	}
	
	public Stream[] getHotsStream(int off, int countryId) {
		String orderBy = " stream_ranking DESC";
		String where = null;
		if (countryId > 0) {
			where = "stream_country = '" + countryId + "' ";
		}
		Integer limit = getDefaultPageSize() + off;
		HashMap<Integer, Integer> mapScore = new HashMap<Integer, Integer>();
		ArrayList<Integer> ids = new ArrayList<Integer>();
		SQLiteDatabase db = getReadableStreamDatabase();
		Integer cont = 0;
		StreamBO streamBO = new StreamBO(getContext());
		CatalogBO catalogBO = new CatalogBO(getContext());
		Cursor cursor = db.query(StreamBO.TABLE_NAME, new String[] { "id", "stream_ranking" }, where, null, null, null, orderBy, "" + limit);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Integer id = cursor.getInt(0);
				ids.add(id);
				// mapScore maps each rank position to a stream id so that the loaded streams can
				// be put back in ranking order.
				mapScore.put(cont, id);
				cursor.moveToNext();
				cont++;
			}
		}
		cursor.close();
		db.close();

		Stream[] streams = streamBO.getStreamsByIds(ids);

		// Slots with no matching stream stay null. Ranks beyond the rows fetched find no id, and
		// the caught exception leaves their slot null as well.
		Stream[] scoreStream = new Stream[limit];
		for (int rank = 0; rank < limit; rank++) {
			try {
				int id = mapScore.get(rank);
				Stream dest = null;
				for (int index = 0; index < limit; index++) {
					try {
						if (streams[index].getId() == id) {
							dest = streams[index]; 
							break;
						}						
					} catch (Exception e) {
					}
				}
				if (dest != null) {
					scoreStream[rank] = dest;	
				}
			} catch (Exception e) {
			}
		}

		// For a later page only ranks from off onward are copied; with a page size of 20 and off
		// 40, limit is 60 and ranks 40 to 59 are returned.
		if (off > 0) {
			streams = new Stream[getDefaultPageSize()];
			int k = 0;
			for (int rank = 0; rank < scoreStream.length; rank++) {
				if (rank >= off) {
					streams[k] = scoreStream[rank];
					k++;
				}
			}
			scoreStream = streams;
		}

		GeoCityBO geoCityBO = new GeoCityBO(getContext());
		scoreStream = geoCityBO.fillGeoCity(scoreStream);
		
		CountryBO countryBO = new CountryBO(getContext());
		scoreStream = countryBO.fillCountries(scoreStream);		
		
		scoreStream = catalogBO.fillCatalog(scoreStream);
		FavoritesBO favoritesBO = new FavoritesBO(getContext());
		return favoritesBO.fillFavorites(scoreStream);
		
	}	
}
