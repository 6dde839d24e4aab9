package com.talvidex.radiobox.business;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talvidex.radiobox.dto.Stream;
import com.talvidex.radiobox.dto.StreamScore;

import java.util.ArrayList;
import java.util.HashMap;

public class StreamScoreBO extends AbstractBO {

	private static String TABLE_NAME = "stream_score";

	public StreamScoreBO(Context ctx) {
		super(ctx);
	}

	public Stream[] getHotsStream() {
		return getHotsStream(0);
	}

	public Stream[] getHotsStream(int off) {
		return getHotsStream(off, 0);
	}
	
	/**
	 * Returns a page of streams ordered by stream_ranking, highest first. A positive countryId
	 * restricts the page to that country.
	 */
	public Stream[] getHotsStream(int off, int countryId) {
		String orderBy = " stream_ranking DESC";
		String where = null;
		if (countryId > 0) {
			where = "stream_country = '" + countryId + "' ";
		}
		// Rows before off are read and then dropped in memory. For example, a page size of 20 with
		// off 20 reads 40 rows and keeps positions 20-39.
		Integer limit = getDefaultPageSize() + off;
		HashMap<Integer, Integer> mapScore = new HashMap<Integer, Integer>();
		ArrayList<Integer> ii = new ArrayList<Integer>();
		SQLiteDatabase db = getReadableStreamDatabase();
		Integer cont = 0;
		StreamBO streamBO = new StreamBO(getContext());
		CatalogBO catalogBO = new CatalogBO(getContext());
		Cursor cursor = db.query(StreamBO.TABLE_NAME, new String[] { "id", "stream_ranking" }, where, null, null, null, orderBy, "" + limit);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Integer i = cursor.getInt(0);
				Integer s = cursor.getInt(1);
				StreamScore sc = new StreamScore();
				sc.setStreamId(i);
				sc.setScore(s);
				ii.add(i);
				// The map records rank position to id, so the matching loop below places each
				// stream at its rank whatever order the batch lookup returns.
				mapScore.put(cont, i);
				cursor.moveToNext();
				cont++;
			}
		}
		cursor.close();
		db.close();

		Stream[] streams = streamBO.getStreamsByIds(ii);

		// Positions with no row or no matching stream stay null. The exceptions from missing map
		// keys or indexes past the fetched array are swallowed, which leaves those nulls.
		Stream[] scoreStream = new Stream[limit];
		for (int z = 0; z < limit; z++) {
			try {
				int id = mapScore.get(z);
				Stream dest = null;
				for (int y = 0; y < limit; y++) {
					try {
						if (streams[y].getId() == id) {
							dest = streams[y]; 
							break;
						}						
					} catch (Exception e) {
					}
				}
				if (dest != null) {
					scoreStream[z] = dest;	
				}
			} catch (Exception e) {
			}
		}

		// With off 0, the array already holds exactly one page.
		if (off > 0) {
			streams = new Stream[getDefaultPageSize()];
			int k = 0;
			for (int z2 = 0; z2 < scoreStream.length; z2++) {
				if (z2 >= off) {
					streams[k] = scoreStream[z2];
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
