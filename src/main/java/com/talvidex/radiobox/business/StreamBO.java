/*
 * Reads and writes radio streams in the local SQLite stream table and, for server rows, the
 * stream_server table. Most read methods build a WHERE clause, copy each cursor row into a Stream,
 * and close the cursor and database. They then pass the array through helper objects that attach
 * servers, favorite flags, catalogs, cities and countries, and which of these run differs per
 * method. Paged reads fetch the first start plus page-size rows and keep those from start on. Sync
 * methods pull stream lists and scores from service clients, split streams into inserts and
 * updates against the ids already stored, and then record the given date as a parameter.
 */
package com.talvidex.radiobox.business;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.talvidex.radiobox.dto.Stream;
import com.talvidex.radiobox.dto.StreamScore;
import com.talvidex.radiobox.dto.StreamServer;
import com.talvidex.radiobox.engine.InternetUtil;
import com.talvidex.radiobox.engine.RadioBoxLog;
import com.talvidex.radiobox.engine.Utils;
import com.talvidex.radiobox.services.StreamScoreServiceClient;
import com.talvidex.radiobox.services.StreamServiceClient;
import com.talvidex.radiobox.sql.QueryUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class StreamBO extends AbstractBO {

	/**
	 * Table used by the stream queries and writes here; server rows go to the stream_server table,
	 * which is named directly in its own methods.
	 */
	public static String TABLE_NAME = "stream"; //$NON-NLS-1$

	public StreamBO(Context context) {
		super(context);
	}

	/**
	 * Loads the ids stored as favorites and returns those streams with servers filled and catalog
	 * data attached. Every returned stream is flagged favorite, since its id came from the
	 * favorites list. An empty favorites list gives an empty array without querying the stream
	 * table.
	 */
	public Stream[] getFavoritesStreams() {
		Stream[] ret = null;
		FavoritesBO favoritesBO = new FavoritesBO(getContext());
		List<Integer> ids = favoritesBO.getFavoriteIds();
		if (ids.size() > 0) {
			ret = getStreamsByIds(ids);
		} else {
			ret = new Stream[0];
		}

		for (Stream s : ret) {
			s.setFavorite(true);
		}
		return ret;
	}

	/**
	 * Returns the single stream whose ID equals id, or null when no row matches. Only stream
	 * columns are read, so no servers, favorites or catalog data are attached.
	 */
	public Stream getStreamById(Integer id) {
		Stream ret = null;

		String[] fields = QueryUtils.getStreamFieldList();

		String whereClause = ""; //$NON-NLS-1$

		// The id is written into the clause as a quoted literal, so id 12 gives " ID = '12' ".
		whereClause += " ID = '" + id + "' "; //$NON-NLS-1$ //$NON-NLS-2$

		SQLiteDatabase db = getReadableStreamDatabase();
		Cursor cursor = db.query(TABLE_NAME, fields, whereClause, null, null,
				null, null);

		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			// The break leaves the loop after the first row and the cursor never advances, so any
			// further matching row is ignored.
			while (!cursor.isAfterLast()) {
				ret = QueryUtils.fillStreamByDefaultCursor(cursor);
				break;
			}
		}
		cursor.close();
		db.close();
		return ret;
	}

	/**
	 * Shorthand that fills servers but not city or country.
	 */
	public Stream[] getStreamsByIds(List<Integer> idsStream) {
		return getStreamsByIds(idsStream, true, false);
	}
	
	/**
	 * Builds one OR chain over the ids, so [3, 7] gives " ID = '3'  OR  ID = '7' ". Rows come back
	 * ordered by stream_ranking, highest first, not in the order of idsStream, and ids with no row
	 * are simply absent. Catalogs are always attached; servers, city and country are attached only
	 * when the flags ask for them.
	 */
	public Stream[] getStreamsByIds(List<Integer> idsStream, boolean fillStreamServer,boolean fillGeoLocation) {
		// No ids, no streams: an empty WHERE would select every stream.
		if (idsStream.isEmpty()) {
			return new Stream[0];
		}

		String[] fields = QueryUtils.getStreamFieldList();

		// bfirst turns true after the first id, so OR is placed only between terms and never
		// before the first one.
		boolean bfirst = false;

		String whereClause = ""; //$NON-NLS-1$
		for (Integer id : idsStream) {
			if (!bfirst) {
				bfirst = true;
			} else {
				whereClause += " OR "; //$NON-NLS-1$
			}
			whereClause += " ID = '" + id + "' "; //$NON-NLS-1$
		}

		String orderByClause = "stream_ranking DESC";

		SQLiteDatabase db = getReadableStreamDatabase();
		ArrayList<Stream> list = new ArrayList<Stream>();
		Cursor cursor = db.query(TABLE_NAME, fields, whereClause, null, null,
				null, orderByClause);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Stream row = QueryUtils.fillStreamByDefaultCursor(cursor);
				
				list.add(row);
				cursor.moveToNext();
			}
		}
		cursor.close();
		db.close();

		StreamServerBO streamServerBO = new StreamServerBO(getContext());
		Stream[] ret = new Stream[list.size()];
		for (int index = 0; index < list.size(); index++) {
			if (fillStreamServer) {
				ret[index] = streamServerBO.fillStreamServer(list.get(index));
			} else {
				ret[index] = list.get(index);
			}
			
		}
				
		
		// Runs after the server step, so catalog data reaches the same array whether or not
		// servers were filled.
		CatalogBO catalogBO = new CatalogBO(getContext());
		ret = catalogBO.fillCatalog(ret);		
		
		if(fillGeoLocation){
			// City and country are attached only on request; the one-argument getStreamsByIds
			// never asks for them.
			GeoCityBO geoCityBO = new GeoCityBO(getContext());
			ret = geoCityBO.fillGeoCity(ret);
			CountryBO countryBO = new CountryBO(getContext());
			ret = countryBO.fillCountries(ret);
		}
		
		return ret;
	}

	/**
	 * Returns the ids of streams that list catalogId in any of their five catalog columns. A
	 * catalogId of -1 leaves the WHERE clause null, which selects every row, so -1 means all
	 * streams. getRandomStream draws from this list.
	 */
	public Integer[] getAllIdsByCatalog(int catalogId) {
		String[] fields = { "id" }; //$NON-NLS-1$
		String whereClause = null;
		
		if (catalogId != -1) {
			
			whereClause = 
					 "id_catalog_one = '" + catalogId + "'" +  //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
					" OR id_catalog_two = '" + catalogId + "'"+  //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
					" OR id_catalog_three = '" + catalogId + "'"+  //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
					" OR id_catalog_four = '" + catalogId + "'"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					whereClause += " OR id_catalog_five = '" + catalogId + "'"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}

		SQLiteDatabase db = getReadableStreamDatabase();
		ArrayList<Integer> list = new ArrayList<Integer>();
		Cursor cursor = db.query(TABLE_NAME, fields, whereClause, null, null,
				null, null);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Integer row = cursor.getInt(0);
				list.add(row);
				cursor.moveToNext();
			}
		}
		cursor.close();
		db.close();

		return QueryUtils.convertIntegerListToVector(list);

	}

	/**
	 * Returns one page of a catalog. limit is page size plus start, so with a page size of 20 and
	 * start 40 the query reads up to 60 rows and rows 40 to 59 become the page. No ORDER BY is
	 * given, so which rows land on which page depends on the order SQLite returns them. Servers
	 * are filled for every fetched row before paging; favorites, catalog, city and country are
	 * then attached to the page.
	 */
	public Stream[] getContentByCatalog(int catalogId, int start) {

		Integer limit = getDefaultPageSize() + start;

		String[] fields = QueryUtils.getStreamFieldList();

		String whereClause = QueryUtils.getWhereClauseByCatalogId(catalogId);

		SQLiteDatabase db = getReadableStreamDatabase();
		ArrayList<Stream> list = new ArrayList<Stream>();
		Cursor cursor = db.query(TABLE_NAME, fields, whereClause, null, null,
				null, null, String.valueOf(limit));
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Stream row = QueryUtils.fillStreamByDefaultCursor(cursor);
				list.add(row);
				cursor.moveToNext();
			}
		}
		cursor.close();
		db.close();

		StreamServerBO streamServerBO = new StreamServerBO(getContext());
		Stream[] ret = new Stream[list.size()];
		for (int index = 0; index < list.size(); index++) {
			ret[index] = streamServerBO.fillStreamServer(list.get(index));
		}

		// keep only the requested page
		if (start > 0) {
			int count = 0;
			// The page always has page-size slots; when fewer than start plus page-size rows
			// exist, the trailing slots stay null. With start 0 this block is skipped and all
			// fetched rows, at most one page, are returned.
			Stream[] page = new Stream[getDefaultPageSize()];
			for (int i = 0; i < ret.length; i++) {
				if (i >= start) {
					page[count] = ret[i];
					count++;
				}
			}
			ret = page;
		}

		FavoritesBO favoritesBO = new FavoritesBO(getContext());
		ret = favoritesBO.fillFavorites(ret);

		CatalogBO catalogBO = new CatalogBO(getContext());
		ret = catalogBO.fillCatalog(ret);
		
		GeoCityBO geoCityBO = new GeoCityBO(getContext());
		ret = geoCityBO.fillGeoCity(ret);
		
		CountryBO countryBO = new CountryBO(getContext());
		ret = countryBO.fillCountries(ret);
		
		return ret;
	}

	/**
	 * Returns every stream in the catalog with no limit. Servers and catalog data are not attached
	 * here, only favorite flags, city and country.
	 */
	public Stream[] getAllByCatalog(int catalogId) {
		String[] fields = QueryUtils.getStreamFieldList();

		String whereClause = QueryUtils.getWhereClauseByCatalogId(catalogId);

		SQLiteDatabase db = getReadableStreamDatabase();
		ArrayList<Stream> list = new ArrayList<Stream>();
		Cursor cursor = db.query(TABLE_NAME, fields, whereClause, null, null,
				null, null);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Stream row = QueryUtils.fillStreamByDefaultCursor(cursor);
				list.add(row);
				cursor.moveToNext();
			}
		}
		cursor.close();
		db.close();

		Stream[] ret = new Stream[list.size()];
		for (int index = 0; index < list.size(); index++) {
			ret[index] = list.get(index);
		}

		FavoritesBO favoritesBO = new FavoritesBO(getContext());
		ret = favoritesBO.fillFavorites(ret);
		GeoCityBO geoCityBO = new GeoCityBO(getContext());
		ret = geoCityBO.fillGeoCity(ret);
		CountryBO countryBO = new CountryBO(getContext());
		ret = countryBO.fillCountries(ret);
		return ret;
	}

	/**
	 * Loads the whole stream table, then attaches servers, favorite flags and catalogs; city and
	 * country are not filled.
	 */
	public Stream[] getAllStream() {

		String[] fields = QueryUtils.getStreamFieldList();

		ArrayList<Stream> list = new ArrayList<Stream>();

		SQLiteDatabase db = getReadableStreamDatabase();
		Cursor cursor = db.query(TABLE_NAME, fields, null, null, null, null,
				null, null);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Stream row = QueryUtils.fillStreamByDefaultCursor(cursor);
				list.add(row);
				cursor.moveToNext();
			}
		}
		cursor.close();
		db.close();

		StreamServerBO streamServerBO = new StreamServerBO(getContext());
		Stream[] ret = new Stream[list.size()];
		for (int index = 0; index < list.size(); index++) {
			ret[index] = streamServerBO.fillStreamServer(list.get(index));
		}

		FavoritesBO favoritesBO = new FavoritesBO(getContext());
		ret = favoritesBO.fillFavorites(ret);

		CatalogBO catalogBO = new CatalogBO(getContext());
		return catalogBO.fillCatalog(ret);
	}

	/**
	 * Picks streams at random from the catalog, or from all streams when idCatalog is -1, until
	 * one passes the checks. Each try loads the stream with its servers and judges only the first
	 * server. The catalog must hold at least one stream, since Random.nextInt(0) throws
	 * IllegalArgumentException. When every try fails, the last stream tried is returned anyway.
	 */
	public Stream getRandomStream(int idCatalog, boolean wifi) {

		Stream ret = null;
		boolean valid = false;

		Integer[] listIds = getAllIdsByCatalog(idCatalog);
		int maxRand = listIds.length;
		int cont = 0;
		while (!valid) {

			Random rand = new Random();
			// Index runs from 0 to maxRand - 1, and the same id can be drawn again on a later try.
			int seq = rand.nextInt(maxRand);

			List<Integer> ids = new ArrayList<Integer>();
			ids.add(listIds[seq]);
			ret = getStreamsByIds(ids)[0];

			RadioBoxLog.getInstance().log(
					"Random select ="+ret.getStreamName()+" q="+ret.getListStreamServer().get(0).getStreamQuality());
			
			// without wifi, high quality streams are rejected
			if(!wifi){
				Integer streamQuality = ret.getListStreamServer().get(0).getStreamQuality();
				// Quality above 96 counts as too high without wifi; such a stream is rejected at
				// once, so isValidStream, which reads from the URL, is not called for it.
				if(streamQuality > 96){
					valid = false;
				} else {
					valid = isValidStream(ret);
				}
			} else {
				valid = isValidStream(ret);
			}
			
			// cont counts every try; the check uses >, so with 4 ids up to 5 tries are made before
			// giving up.
			cont++;
			// give up after more failed attempts than there are ids
			if (!valid && (cont > maxRand)) {
				break;
			}
		}

		return ret;
	}

	/**
	 * A stream counts as valid when the first line read from its first server URL is non-blank.
	 * Any exception, such as a stream with no servers or a failed read, is swallowed and yields
	 * false.
	 */
	public boolean isValidStream(Stream stream) {

		boolean ret = false;
		try {
			String data = InternetUtil.getFirstLineSourceFromURI(stream
					.getListStreamServer().get(0).getStreamUrl());
			
			if (data == null || data.trim().equals("")) {
				ret = false;
			} else {
				ret = true;
			}
		} catch (Exception e) {

		}

		return ret;
	}

	/**
	 * Counts all rows of the stream table; the long from longForQuery is cast to int.
	 */
	public int getStreamsCount() {
		SQLiteDatabase db = getReadableStreamDatabase();
		String query = "select count(*) from " + TABLE_NAME;
		int total = (int) DatabaseUtils.longForQuery(db, query, null);
		db.close();
		return total;
	}

	/**
	 * All streams in the city block, unpaged, with servers, favorite flags and catalogs; city and
	 * country are not filled.
	 */
	public Stream[] getAllByCityBlock(Integer idCityBlock) {

		String[] fields = QueryUtils.getStreamFieldList();

		String whereClause = "id_cityblock = '" + idCityBlock + "'"; //$NON-NLS-1$ //$NON-NLS-2$

		SQLiteDatabase db = getReadableStreamDatabase();
		ArrayList<Stream> list = new ArrayList<Stream>();
		Cursor cursor = db.query(TABLE_NAME, fields, whereClause, null, null,
				null, null);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Stream row = QueryUtils.fillStreamByDefaultCursor(cursor);
				list.add(row);
				cursor.moveToNext();
			}
		}
		cursor.close();
		db.close();

		StreamServerBO streamServerBO = new StreamServerBO(getContext());
		Stream[] ret = new Stream[list.size()];
		for (int index = 0; index < list.size(); index++) {
			ret[index] = streamServerBO.fillStreamServer(list.get(index));
		}

		FavoritesBO favoritesBO = new FavoritesBO(getContext());
		ret = favoritesBO.fillFavorites(ret);

		CatalogBO catalogBO = new CatalogBO(getContext());

		return catalogBO.fillCatalog(ret);
	}

	/**
	 * Page of a country's streams ordered by ranking, highest first. Paging works as in
	 * getContentByCatalog, with limit equal to page size plus start, but servers are filled only
	 * for rows that end up on the returned page: all rows when start is 0, and only rows from
	 * start on otherwise. After paging, favorites, catalogs, city and country are attached.
	 */
	public Stream[] getContentByCountry(Integer idCountry, Integer start) {

		Integer limit = getDefaultPageSize() + start;

		String[] fields = QueryUtils.getStreamFieldList();

		String whereClause = "stream_country = '" + idCountry + "'"; //$NON-NLS-1$ //$NON-NLS-2$

		String orderByClause = "stream_ranking DESC";

		SQLiteDatabase db = getReadableStreamDatabase();
		ArrayList<Stream> list = new ArrayList<Stream>();
		Cursor cursor = db.query(TABLE_NAME, fields, whereClause, null, null,
				null, orderByClause, String.valueOf(limit));
		int cont = 0;
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Stream row = QueryUtils.fillStreamByDefaultCursor(cursor);

				list.add(row);
				cursor.moveToNext();
				cont++;

			}
		}
		cursor.close();
		db.close();

		StreamServerBO streamServerBO = new StreamServerBO(getContext());
		Stream[] ret = new Stream[list.size()];
		for (int index = 0; index < list.size(); index++) {
			// With start 0 every fetched row is on the page, so its servers are filled here;
			// otherwise filling waits for the paging step below.
			if (start == 0) {
				ret[index] = streamServerBO.fillStreamServer(list.get(index));
			} else {
				ret[index] = list.get(index);
			}
		}

		// keep only the requested page, filling its servers
		if (start > 0) {
			int count = 0;
			Stream[] page = new Stream[getDefaultPageSize()];
			for (int i = 0; i < ret.length; i++) {
				if (i >= start) {
					page[count] = streamServerBO.fillStreamServer(ret[i]);
					count++;
				}
			}
			ret = page;
		}

		FavoritesBO favoritesBO = new FavoritesBO(getContext());
		ret = favoritesBO.fillFavorites(ret);

		CatalogBO catalogBO = new CatalogBO(getContext());
		ret = catalogBO.fillCatalog(ret);
		
		GeoCityBO geoCityBO = new GeoCityBO(getContext());
		ret = geoCityBO.fillGeoCity(ret);
		
		CountryBO countryBO = new CountryBO(getContext());
		ret = countryBO.fillCountries(ret);
		

		return ret;
	}

	/**
	 * Same paging as getContentByCountry but filtered by city block; after paging only favorites
	 * and catalogs are attached, not city or country.
	 */
	public Stream[] getContentByGeoCity(Integer idCityBlock, Integer start) {

		Integer limit = getDefaultPageSize() + start;

		String[] fields = QueryUtils.getStreamFieldList();

		String whereClause = "id_cityblock = '" + idCityBlock + "'"; //$NON-NLS-1$ //$NON-NLS-2$

		String orderByClause = "stream_ranking DESC";

		SQLiteDatabase db = getReadableStreamDatabase();
		ArrayList<Stream> list = new ArrayList<Stream>();
		Cursor cursor = db.query(TABLE_NAME, fields, whereClause, null, null,
				null, orderByClause, String.valueOf(limit));
		int cont = 0;
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Stream row = QueryUtils.fillStreamByDefaultCursor(cursor);

				list.add(row);
				cursor.moveToNext();
				cont++;

			}
		}
		cursor.close();
		db.close();

		StreamServerBO streamServerBO = new StreamServerBO(getContext());
		Stream[] ret = new Stream[list.size()];
		for (int index = 0; index < list.size(); index++) {
			if (start == 0) {
				ret[index] = streamServerBO.fillStreamServer(list.get(index));
			} else {
				ret[index] = list.get(index);
			}
		}

		// With page size 20 and start 20, up to 40 rows are read; rows 20 to 39 get their servers
		// filled and move to page slots 0 to 19, and slots with no row stay null.
		if (start > 0) {
			int count = 0;
			Stream[] page = new Stream[getDefaultPageSize()];
			for (int i = 0; i < ret.length; i++) {
				if (i >= start) {
					page[count] = streamServerBO.fillStreamServer(ret[i]);
					count++;
				}
			}
			ret = page;
		}

		FavoritesBO favoritesBO = new FavoritesBO(getContext());
		ret = favoritesBO.fillFavorites(ret);

		CatalogBO catalogBO = new CatalogBO(getContext());
		return catalogBO.fillCatalog(ret);
	}

	/**
	 * Uses a default cap of 100 rows.
	 */
	public Stream[] getAllByCountry(Integer idCountry) {
		return getAllByCountry(idCountry, 100);
	}

	/**
	 * Unpaged country listing without ORDER BY, capped in the loop rather than in SQL. Rows are
	 * added before the count is checked, so with limit 100 up to 101 streams are kept. Servers,
	 * favorites, catalogs, city and country are all attached.
	 */
	public Stream[] getAllByCountry(Integer idCountry, int limit) {

		String[] fields = QueryUtils.getStreamFieldList();

		String whereClause = "stream_country = '" + idCountry + "'"; //$NON-NLS-1$ //$NON-NLS-2$

		SQLiteDatabase db = getReadableStreamDatabase();
		ArrayList<Stream> list = new ArrayList<Stream>();
		Cursor cursor = db.query(TABLE_NAME, fields, whereClause, null, null,
				null, null);
		int cont = 0;
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Stream row = QueryUtils.fillStreamByDefaultCursor(cursor);
				list.add(row);
				cursor.moveToNext();
				cont++;
				if (cont > limit) {
					break;
				}
			}
		}
		cursor.close();
		db.close();

		StreamServerBO streamServerBO = new StreamServerBO(getContext());
		Stream[] ret = new Stream[list.size()];
		for (int index = 0; index < list.size(); index++) {
			ret[index] = streamServerBO.fillStreamServer(list.get(index));
		}

		FavoritesBO favoritesBO = new FavoritesBO(getContext());
		ret = favoritesBO.fillFavorites(ret);

		CatalogBO catalogBO = new CatalogBO(getContext());
		ret = catalogBO.fillCatalog(ret);

		GeoCityBO geoCityBO = new GeoCityBO(getContext());
		ret = geoCityBO.fillGeoCity(ret);

		CountryBO countryBO = new CountryBO(getContext());
		return countryBO.fillCountries(ret);

	}

	/**
	 * Syncs local streams with the remote list of streams changed since lastDateUpdate. Stored ids
	 * are read once up front, and each stream and each non-null server is routed to insert or
	 * update. Streams are written before servers, and finally lastDateUpdate is stored under
	 * STREAM_UPDATE_UPDATE_LIST. Failures are logged, not thrown.
	 */
	public void updateStreamList(int lastDateUpdate) {
		try {
			StreamServiceClient ssc = new StreamServiceClient();
			List<Stream> list = ssc
					.getListOfStreamsUpdateUntilDate(lastDateUpdate);

			List<Stream> insertList = new ArrayList<Stream>();
			List<Stream> updateList = new ArrayList<Stream>();
			List<StreamServer> insertStreamServerList = new ArrayList<StreamServer>();
			List<StreamServer> updateStreamServerList = new ArrayList<StreamServer>();

			List<Integer> idsList = new ArrayList<Integer>();
			List<Integer> idsServerList = new ArrayList<Integer>();

			idsList = getAllStreamIds();
			idsServerList = getAllStreamServerIds();

			// split into rows to update (already stored) and rows to insert
			for (Stream stream : list) {
				if (idsList.contains(stream.getId())) {
					updateList.add(stream);
				} else {
					insertList.add(stream);
				}
				// Servers arrive inside their stream but are matched against stream_server ids on
				// their own, so a stream already stored can still bring new server rows.
				for (StreamServer ss : stream.getListStreamServer()) {
					if(ss != null){
						if (idsServerList.contains(ss.getIdServerStream())) {
							updateStreamServerList.add(ss);
						} else {
							insertStreamServerList.add(ss);
						}						
					}

				}
			}
			
			// Stream inserts and updates share one try, so if insertStream throws, updateStream is
			// skipped; the server writes below still run.
			try {
				insertStream(insertList);
				updateStream(updateList);				
			} catch (Exception e){
				RadioBoxLog.getInstance().error(e.getMessage());
			}
			
			try {
				insertStreamServer(insertStreamServerList);
				updateStreamServer(updateStreamServerList);				
			} catch(Exception e) {
				RadioBoxLog.getInstance().error(e.getMessage());				
			}
			
			// Reached even when the writes above failed, since their exceptions are caught there;
			// only a failure while fetching the list or loading ids skips recording the date.
			ParamGeralBO paramGeralBO = new ParamGeralBO(getContext());
			paramGeralBO.setParameter(
					ParamGeralBO.STREAM_UPDATE_UPDATE_LIST,
					String.valueOf(lastDateUpdate));			
			
		} catch (Exception e) {
			RadioBoxLog.getInstance().error(e.getMessage());	
		}

	}

	/**
	 * Updates each server row matched by id_stream_server. The URL is bound as an argument, while
	 * quality, protocol and stream id are written into the SQL text. All rows share one writable
	 * database, closed after the loop.
	 */
	private void updateStreamServer(List<StreamServer> updateStreamServerList) {

		SQLiteDatabase db = getWritableStreamDatabase();
		for (StreamServer ss : updateStreamServerList) {
			
			String sql = "UPDATE stream_server SET "; //$NON-NLS-1$

			sql += "stream_quality = " + ss.getStreamQuality() + ", "; //$NON-NLS-1$ //$NON-NLS-2$
			sql += "stream_url = ?, "; //$NON-NLS-1$
			sql += "protocol = " + ss.getProtocol() + ", "; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			sql += "id_stream = " + ss.getIdStream() + " "; //$NON-NLS-1$ //$NON-NLS-2$
			sql += "WHERE id_stream_server  = " + ss.getIdServerStream(); //$NON-NLS-1$
			db.execSQL(sql, new Object[] { ss.getStreamUrl() });
		}
		db.close();
	}

	/**
	 * Inserts each server with the id_stream_server it came with, so later syncs find it through
	 * getAllStreamServerIds. SQLiteDatabase.insert returns -1 for a row it cannot insert rather
	 * than throwing, and the loop moves on to the next row.
	 */
	private void insertStreamServer(List<StreamServer> insertStreamServerList) {
		SQLiteDatabase db = getWritableStreamDatabase();
		for (StreamServer ss : insertStreamServerList) {			
			ContentValues cv = new ContentValues();
			cv.put("id_stream_server", ss.getIdServerStream()); //$NON-NLS-1$
			cv.put("stream_quality", ss.getStreamQuality()); //$NON-NLS-1$
			cv.put("stream_url", ss.getStreamUrl()); //$NON-NLS-1$
			cv.put("protocol", ss.getProtocol()); //$NON-NLS-1$
			cv.put("id_stream", ss.getIdStream()); //$NON-NLS-1$
			db.insert("stream_server", null, cv); //$NON-NLS-1$
		}
		db.close();
	}

	/**
	 * All ids in the stream table; updateStreamList uses them to tell new streams from stored
	 * ones.
	 */
	public List<Integer> getAllStreamIds() {

		String[] fields = { "id" }; //$NON-NLS-1$

		SQLiteDatabase db = getReadableStreamDatabase();
		ArrayList<Integer> list = new ArrayList<Integer>();
		Cursor cursor = db.query(TABLE_NAME, fields, null, null, null, null,
				null);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Integer row = cursor.getInt(0);
				list.add(row);
				cursor.moveToNext();
			}
		}
		cursor.close();
		db.close();

		return list;

	}

	/**
	 * All id_stream_server values, used by updateStreamList in the same way for server rows.
	 */
	public List<Integer> getAllStreamServerIds() {

		String[] fields = { "id_stream_server" }; //$NON-NLS-1$

		SQLiteDatabase db = getReadableStreamDatabase();
		ArrayList<Integer> list = new ArrayList<Integer>();
		Cursor cursor = db.query("stream_server", fields, null, null, null, null, //$NON-NLS-1$
				null);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Integer row = cursor.getInt(0);
				list.add(row);
				cursor.moveToNext();
			}
		}
		cursor.close();
		db.close();

		return list;

	}

	/**
	 * Rewrites the catalogs, name, site, country and city block of each stored stream, matched by
	 * id. Name, site and the accent-stripped name are bound as arguments; the other values are
	 * written into the SQL text. stream_ranking, stream_band and stream_dial keep their values.
	 */
	public void updateStream(List<Stream> list) {

		SQLiteDatabase db = getWritableStreamDatabase();
		for (Stream stream : list) {
			String sql = "UPDATE stream SET "; //$NON-NLS-1$

			sql += "id_catalog_one = " + stream.getIdCatalogOne() + ", "; //$NON-NLS-1$ //$NON-NLS-2$
			sql += "id_catalog_two = " + stream.getIdCatalogTwo() + ", "; //$NON-NLS-1$ //$NON-NLS-2$
			sql += "id_catalog_three = " + stream.getIdCatalogThree() + ", "; //$NON-NLS-1$ //$NON-NLS-2$
			sql += "id_catalog_four = " + stream.getIdCatalogFour() + ", "; //$NON-NLS-1$ //$NON-NLS-2$
			sql += "id_catalog_five = " + stream.getIdCatalogFive() + ", "; //$NON-NLS-1$ //$NON-NLS-2$
			sql += "stream_name = ?, "; //$NON-NLS-1$
			sql += "stream_site = ?, "; //$NON-NLS-1$
			sql += "STREAM_COUNTRY = '" + stream.getIdCountry() + "', "; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			sql += "ID_CITYBLOCK = '" + stream.getIdGeoBlock() + "', "; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			// Derived from the same name as stream_name, so the two columns stay in step after an
			// update.
			sql += "stream_name_no_accents = ? "; //$NON-NLS-1$
			sql += "WHERE id  = " + stream.getId(); //$NON-NLS-1$
			db.execSQL(sql, new Object[] { stream.getStreamName(), stream.getStreamSite(),
					Utils.removeAccents(stream.getStreamName()) });
		}
		db.close();
	}

	/**
	 * Inserts new streams under the id they came with. Ranking starts at 0, so in ranking-ordered
	 * queries new streams sort after any stream with a positive ranking until updateStreamRanking
	 * sets a score. Band and dial start as empty strings.
	 */
	public void insertStream(List<Stream> list) {
		SQLiteDatabase db = getWritableStreamDatabase();
		for (Stream stream : list) {
			ContentValues cv = new ContentValues();
			cv.put("id", stream.getId()); //$NON-NLS-1$
			cv.put("id_catalog_one", stream.getIdCatalogOne()); //$NON-NLS-1$
			cv.put("id_catalog_two", stream.getIdCatalogTwo()); //$NON-NLS-1$
			cv.put("id_catalog_three", stream.getIdCatalogThree()); //$NON-NLS-1$
			cv.put("id_catalog_four", stream.getIdCatalogFour()); //$NON-NLS-1$
			cv.put("id_catalog_five", stream.getIdCatalogFive()); //$NON-NLS-1$
			cv.put("stream_site", stream.getStreamSite()); //$NON-NLS-1$
			cv.put("STREAM_COUNTRY", stream.getIdCountry()); //$NON-NLS-1$
			cv.put("ID_CITYBLOCK", stream.getIdGeoBlock()); //$NON-NLS-1$			
			cv.put("stream_name", stream.getStreamName()); //$NON-NLS-1$
			cv.put("stream_name_no_accents", Utils.removeAccents(stream.getStreamName())); //$NON-NLS-1$
			cv.put("stream_ranking", 0); //$NON-NLS-1$
			cv.put("stream_band", ""); //$NON-NLS-1$ //$NON-NLS-2$
			cv.put("stream_dial", ""); //$NON-NLS-1$ //$NON-NLS-2$
			db.insert(TABLE_NAME, null, cv);

		}
		db.close();
	}

	/**
	 * Fetches positive scores from the score service and writes each as the stream_ranking of its
	 * stream id; an id with no local row updates nothing. lastDateUpdate is not sent to the
	 * service and is only stored under RANKING_UPDATE_LAST afterwards. Any exception is printed
	 * and ends the method before the date is stored.
	 */
	public void updateStreamRanking(int lastDateUpdate) {
		try {
			StreamScoreServiceClient sssc = new StreamScoreServiceClient();
			List<StreamScore> streamScore = sssc.getPositiveScore();
			SQLiteDatabase db = getWritableStreamDatabase();
			if (streamScore.size() > 0) {
				for (StreamScore score : streamScore) {
					String sql = "UPDATE stream SET stream_ranking = " + score.getScore() + " "; //$NON-NLS-1$ 
					sql += " WHERE id  = " + score.getStreamId(); //$NON-NLS-1$
					db.execSQL(sql);
				}
			}
			
			ParamGeralBO paramGeralBO = new ParamGeralBO(getContext());
			paramGeralBO.setParameter(
					ParamGeralBO.RANKING_UPDATE_LAST,
					String.valueOf(lastDateUpdate));			

			db.close();
		} catch(Exception e){
			e.printStackTrace();
		}

	}

	/**
	 * Returns up to three streams whose first catalog column equals catalogId, highest ranking
	 * first, with servers filled. Streams that carry catalogId only in columns two to five are
	 * left out, and no favorites, catalog, city or country data are attached.
	 */
	public Stream[] getStreamPivotByCatalog(int catalogId, List<String> ignoreUrlList ) {

		String[] fields = QueryUtils.getStreamFieldList();

		String whereClause;

		whereClause = "id_catalog_one = '" + catalogId + "'"; //$NON-NLS-1$ //$NON-NLS-2$
		
		String orderByClause = " stream_ranking DESC";

		SQLiteDatabase db = getReadableStreamDatabase();
		ArrayList<Stream> list = new ArrayList<Stream>();
		Cursor cursor = db.query(TABLE_NAME, fields, whereClause, null, null,
				null, orderByClause, "3");//$NON-NLS-1$
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Stream row = QueryUtils.fillStreamByDefaultCursor(cursor);
				list.add(row);
				cursor.moveToNext();
			}
		}
		cursor.close();
		db.close();

	
		StreamServerBO streamServerBO = new StreamServerBO(getContext());
		Stream[] ret = new Stream[list.size()];
		for (int index = 0; index < list.size(); index++) {
			ret[index] = streamServerBO.fillStreamServer(list.get(index));
		}	
		
		return ret;
	}

	/**
	 * Page of streams that are in the country and match the catalog clause, ordered by ranking and
	 * paged like getContentByCountry, with favorites, catalogs, city and country attached.
	 */
	public Stream[] getContentBySports( Integer idCountry, int catalogId, int start) {
		
		Integer limit = getDefaultPageSize() + start;

		String[] fields = QueryUtils.getStreamFieldList();

		String whereClause = "stream_country = '" + idCountry + "' AND (";
		
		// The parentheses keep any OR inside the catalog clause under the country condition;
		// without them a row from another country that matched one catalog term would pass.
		whereClause += QueryUtils.getWhereClauseByCatalogId(catalogId) + ") ";

		String orderByClause = "stream_ranking DESC";

		SQLiteDatabase db = getReadableStreamDatabase();
		ArrayList<Stream> list = new ArrayList<Stream>();
		Cursor cursor = db.query(TABLE_NAME, fields, whereClause, null, null,
				null, orderByClause, String.valueOf(limit));
		int cont = 0;
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Stream row = QueryUtils.fillStreamByDefaultCursor(cursor);

				list.add(row);
				cursor.moveToNext();
				cont++;
			}
		}
		cursor.close();
		db.close();

		StreamServerBO streamServerBO = new StreamServerBO(getContext());
		Stream[] ret = new Stream[list.size()];
		for (int index = 0; index < list.size(); index++) {
			if (start == 0) {
				ret[index] = streamServerBO.fillStreamServer(list.get(index));
			} else {
				ret[index] = list.get(index);
			}
		}

		if (start > 0) {
			int count = 0;
			Stream[] page = new Stream[getDefaultPageSize()];
			for (int i = 0; i < ret.length; i++) {
				if (i >= start) {
					page[count] = streamServerBO.fillStreamServer(ret[i]);
					count++;
				}
			}
			ret = page;
		}

		FavoritesBO favoritesBO = new FavoritesBO(getContext());
		ret = favoritesBO.fillFavorites(ret);

		CatalogBO catalogBO = new CatalogBO(getContext());
		ret = catalogBO.fillCatalog(ret);
		
		GeoCityBO geoCityBO = new GeoCityBO(getContext());
		ret = geoCityBO.fillGeoCity(ret);


		CountryBO countryBO = new CountryBO(getContext());
		ret = countryBO.fillCountries(ret);

		return ret;
	}
}
