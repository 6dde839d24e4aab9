package com.talvidex.radiobox.business;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talvidex.radiobox.dto.History;
import com.talvidex.radiobox.dto.Stream;
import com.talvidex.radiobox.engine.DateDatabaseUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Class para gerenciamento dos históricos
 */
public class HistoryBO extends AbstractBO {

	private static String TABLE_NAME = "history";

	/**
	 * Codes stored in the history type column; they are also passed on to notification scheduling.
	 */
	public static final int STREAM = 1;
	public static final int FM = 4;
	public static final int URL = 3;
	public static final int AUTOSTREAM = 5;
	public static final int RECORD = 2;
	
	public HistoryBO(Context context) {
		super(context);

	}

	/**
	 * Cria um registro de histórico
	 * @param id do item
	 * @param type tipo do item
	 */
	public void createHistory(int id, int type) {
		// A failed insert is printed and ignored. The notification is scheduled either way.
		String moment = DateDatabaseUtil.getFormattedDate();
		ContentValues cv = new ContentValues();
		cv.put("id_stream", id);
		cv.put("moment", moment);
		cv.put("type", type);
		try {
			SQLiteDatabase db = getWritableUserDatabase();
			db.insert(TABLE_NAME, null, cv);
			db.close();						
		} catch (Exception e) {
			e.printStackTrace();			
		}
		NotificationBO nBO = new NotificationBO(context);
		nBO.createNotificationSchedule(id, type, 2);
	}

	/**
	 * Retorna o último histórico.
	 * @return Último histórico
	 */
	public History getLastHistory() {
		// declara
		int id = 0;
		int type = 0;
		int moment = 0;
		String[] fields = { "id_stream", "type", "moment" };
		String orderBy = " moment DESC";
		SQLiteDatabase db = getReadableUserDatabase();
		// Without a user database a fixed stream id is returned instead of an empty history.
		if (db == null) {
			return new History(37058, STREAM);
		}
		Cursor cursor = db.query(this.TABLE_NAME, fields, null, null, null, null, orderBy);
		// With no rows, id, type and moment all stay 0.
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			id = cursor.getInt(0);
			type = cursor.getInt(1);
			moment = cursor.getInt(2);
		}
		cursor.close();
		db.close();
		History history = new History(id, moment, type);
		return history;
	}
	
	/**
	 * Retorna o último stream que foi reproduzido
	 * @return
	 */
	public Stream getLastStream() {
		// Returns null when history is empty or the stored id has no matching stream.
		Stream stream = null;
		int id = 0;
		String[] fields = { "id_stream" };
		String orderBy = " moment DESC";
		SQLiteDatabase db = getReadableUserDatabase();
		if (db == null) {
			id = 37058;
		} else {
			Cursor cursor = db.query(this.TABLE_NAME, fields, null, null, null, null, orderBy);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				id = cursor.getInt(0);				
			}
			cursor.close();
			db.close();
		}
		// Busca o stream correspondente ao último histórico.
		if (id>0) {
			StreamBO sBO = new StreamBO(getContext());
			ArrayList<Integer> ids = new ArrayList<Integer>();
			ids.add(id);
			// Only the first stream found for the one-element id list is used.
			Stream[] streams = sBO.getStreamsByIds(ids);
			if (streams.length>0) {
				stream = streams[0];
			}
		}
		return stream;
	}

	/**
	 * Retorna uma lista dos históricos.
	 * 
	 * @param limite numero de registro na lista
	 * @return Lista dos históricos.
	 */
	public Stream[] getHistory(String limite) {
		// declara
		ArrayList<Integer> list = new ArrayList<Integer>();
		String[] fields = { "id_stream" };
		String orderBy = " moment DESC";
		// limite must parse as an integer, or NumberFormatException is thrown.
		int intLimite = Integer.parseInt(limite);
		int current = 0;
		SQLiteDatabase db = getReadableUserDatabase();
		if (db == null) {
			list.add(37058);
		} else {
			Cursor cursor = db.query(this.TABLE_NAME, fields, null, null, null, null, orderBy);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					// Up to limite ids are read, newest first.
					if (current >= intLimite) {
						break;
					} else {
						current++;
					}
					
					Integer id = cursor.getInt(0);
					
					list.add(id);
					cursor.moveToNext();
				}
			}
			cursor.close();
			db.close();
			
		}
		// Busca os streams do histórico.
		Stream[] streams = new Stream[0];
		// When no ids are found the result is an empty array, never null.
		if (list.size() > 0) {
			StreamBO streamBO = new StreamBO(getContext());
			streams = streamBO.getStreamsByIds(list);
			// getStreamsByIds orders by ranking: back to the order of the history, newest first
			final ArrayList<Integer> order = list;
			Arrays.sort(streams, new Comparator<Stream>() {
				public int compare(Stream a, Stream b) {
					return order.indexOf(a.getId()) - order.indexOf(b.getId());
				}
			});

			CatalogBO catalogBO = new CatalogBO(getContext());
			streams = catalogBO.fillCatalog(streams);
		}
		return streams;
	}

	/**
	 * Metodo responsavel por remover todos os registros da tabela
	 * history.
	 */
	public void removeAll() {
		String sql = "";

		sql = "DELETE FROM " + TABLE_NAME;

		// grava
		SQLiteDatabase db = getWritableUserDatabase();
		db.execSQL(sql);
		db.close();
	}
	
}
