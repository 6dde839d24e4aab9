/*
 * Stores recordings of streams in the user database and loads them back with their stream
 * attached. Each row links a record id and a stream id to a file path, start and finish dates, and
 * start and finish moments. Stream ids at or above AutoStreamBO.plusSeparator point at auto
 * streams, offset by that separator; other ids are looked up through StreamBO. getStreamRecords
 * can also filter the list by stream name or date text.
 */
package com.talvidex.radiobox.business;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.talvidex.radiobox.dto.AutoStream;
import com.talvidex.radiobox.dto.Stream;
import com.talvidex.radiobox.dto.StreamRecord;
import com.talvidex.radiobox.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class StreamRecordBO extends AbstractBO {

	private static String TABLE_NAME = "STREAM_RECORD";

	public StreamRecordBO(Context ctx) {
		super(ctx);
	}

	/**
	 * The row is removed first and then the file at the stored path; the result of File.delete is
	 * ignored, so the row is gone even if the file cannot be deleted.
	 */
	public void deleteRecord(StreamRecord streamRecord) {
		String sql = "DELETE FROM " + TABLE_NAME;
		sql += " WHERE id_record = '" + streamRecord.recordId + "' ";
		SQLiteDatabase db = getWritableUserDatabase();
		db.execSQL(sql);
		db.close();

		File file = new File(streamRecord.file);
		file.delete();
	}

	public void saveRecord(int idStream, String filename, int startDate, int finishDate, int moment, int momentFinish) {
		// The id comes from a separate read of MAX(id_record) plus one, before the insert opens
		// its own connection.
		int idRecord = getRecordId();
		ContentValues cv = new ContentValues();
		cv.put("id_record", idRecord);
		cv.put("id_stream", idStream);
		cv.put("date_start", startDate);
		cv.put("date_finish", finishDate);
		cv.put("moment_start", moment);
		cv.put("moment", momentFinish);
		// The millisecond columns are always written as 0 here.
		cv.put("millis_start", 0);
		cv.put("millis_finish", 0);
		cv.put("file", filename);

		SQLiteDatabase db = getWritableUserDatabase();
		db.insert(TABLE_NAME, null, cv);
		db.close();
	}

	public int getRecordId() {
		String sql = "SELECT MAX(ID_RECORD) FROM " + TABLE_NAME;
		SQLiteDatabase db = getReadableUserDatabase();
		if (db == null) {
			return 1;
		}
		int maxId;
		int ret = 1;
		// If the MAX query throws, or the user database is missing, the id falls back to 1.
		try {
			maxId = (int) DatabaseUtils.longForQuery(db, sql, null);
			ret = maxId + 1;
		} catch (Exception ex) {

		}
		db.close();
		return ret;
	}

	public StreamRecord getStreamRecordById(int id) {
		StreamRecord sr = null;
		String where = "";
		where = "ID_RECORD = " + id;

		SQLiteDatabase db = getReadableUserDatabase();
		if (db == null) {
			return sr;
		}
		Cursor cursor = db.query(TABLE_NAME, new String[] { "id_record", "id_stream", "date_start", "date_finish", "moment_start", "moment", "file" }, where,
				null, null, null, null, null);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			// id_record picks one row; if several matched, the last one read would win.
			while (!cursor.isAfterLast()) {
				int idRecord = id;
				Integer idStream = cursor.getInt(1);
				Integer dateStart = cursor.getInt(2);
				Integer dateEnd = cursor.getInt(3);
				Integer momentStart = cursor.getInt(4);
				Integer momentEnd = cursor.getInt(5);
				String file = cursor.getString(6);
				sr = new StreamRecord();
				sr.recordId = idRecord;
				sr.streamId = idStream;
				sr.startDate = dateStart;
				sr.finishDate = dateEnd;
				sr.startMoment = momentStart;
				sr.finishMoment = momentEnd;
				sr.file = file;
				cursor.moveToNext();
			}
		}
		cursor.close();
		db.close();

		if (sr != null) {
			// The auto stream id is recovered by subtracting plusSeparator, so a stored stream id
			// of plusSeparator + 7 loads auto stream 7, which is converted with toStream.
			if (sr.streamId >= AutoStreamBO.plusSeparator) {
				AutoStreamBO aBO = new AutoStreamBO(getContext());
				AutoStream as = aBO.getAutoStreamById(sr.streamId - AutoStreamBO.plusSeparator);
				Stream stream = as.toStream();
				sr.stream = stream;
			} else {
				StreamBO streamBO = new StreamBO(getContext());
				Stream stream = streamBO.getStreamById(sr.streamId);
				// A stream id with no match in StreamBO leaves sr.stream null.
				if (sr != null && stream != null) {
					sr.stream = stream;
				}
			}
		}
		return sr;
	}

	public StreamRecord[] getStreamRecords(String filter) {
		ArrayList<StreamRecord> listRecord = new ArrayList<StreamRecord>();
		ArrayList<Integer> listStreamIds = new ArrayList<Integer>();
		String where = null;
		String limit = null;
		String orderBy = " id_record DESC";
		SQLiteDatabase db = getReadableUserDatabase();
		// Returns null when the user database is missing, but an empty array when the table has no
		// rows.
		if (db == null) {
			return null;
		}
		Cursor cursor = db.query(TABLE_NAME, new String[] { "id_record", "id_stream", "date_start", "date_finish", "moment_start", "moment", "file" }, where,
				null, null, null, orderBy, limit);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Integer idRecord = cursor.getInt(0);
				Integer idStream = cursor.getInt(1);
				Integer dateStart = cursor.getInt(2);
				Integer dateEnd = cursor.getInt(3);
				Integer momentStart = cursor.getInt(4);
				Integer momentEnd = cursor.getInt(5);
				String file = cursor.getString(6);
				StreamRecord sr = new StreamRecord();
				sr.recordId = idRecord;
				sr.streamId = idStream;
				sr.startDate = dateStart;
				sr.finishDate = dateEnd;
				sr.startMoment = momentStart;
				sr.finishMoment = momentEnd;
				sr.file = file;
				// Each stream id is collected only once so that all the streams can be fetched in
				// one batch.
				if (!listStreamIds.contains(idStream)) {
					listStreamIds.add(idStream);
				}
				listRecord.add(sr);
				cursor.moveToNext();
			}
		}
		cursor.close();
		db.close();

		if (listRecord.size() == 0) {
			return new StreamRecord[0];
		}

		StreamBO streamBO = new StreamBO(getContext());
		Stream[] streams = streamBO.getStreamsByIds(listStreamIds, false,false);
		HashMap<Integer, Stream> mapStream = new HashMap<Integer, Stream>();
		for (Stream s : streams) {
			mapStream.put(s.getId(), s);
		}

		// A record whose stream id was not returned keeps a null stream unless the auto stream
		// pass below fills it.
		for (StreamRecord sr : listRecord) {
			if (mapStream.containsKey(sr.streamId)) {
				sr.stream = mapStream.get(sr.streamId);
			}
		}

		// This test is strictly greater than plusSeparator. The Stream built here carries the auto
		// stream id, uses its description as the name and its URL as the server list.
		for (StreamRecord sr : listRecord) {
			if (sr.streamId > AutoStreamBO.plusSeparator) {
				Integer id = sr.streamId - AutoStreamBO.plusSeparator;
				AutoStreamBO autoStreamBO = new AutoStreamBO(getContext());
				AutoStream as = autoStreamBO.getAutoStreamById(id);
				Stream s = new Stream(id);
				s.setStreamName(as.getDescription());
				s.setListStreamServer(as.streamUrl);
				sr.stream = s;
			}
		}

		// The filter is stripped of accents and upper-cased. A record matches if its accent-free,
		// upper-cased stream name contains the filter, or if the filter contains the record's
		// start or finish date written as a number; "AB15" matches a record whose start date is
		// 15. The query's order is kept.
		if (filter != null && !filter.equals("")) {
			String s = StringUtil.removeAccents(filter).toUpperCase();
			if (!s.equals("")) {
				ArrayList<StreamRecord> listFilter = new ArrayList<StreamRecord>();
				boolean matches = false;
				for (StreamRecord sr : listRecord) {
					matches = false;
					if (sr.stream != null && sr.stream.getStreamNameNoAccents().toUpperCase().contains(s)) {
						matches = true;
					} else if (s.contains(String.valueOf(sr.startDate))) {
						matches = true;
					} else if (s.contains(String.valueOf(sr.finishDate))) {
						matches = true;
					}

					if (matches) {
						listFilter.add(sr);
					}
				}
				listRecord = listFilter;
			}
		}

		StreamRecord[] arStreamRecords = new StreamRecord[listRecord.size()];
		for (int i = 0; i < listRecord.size(); i++) {
			arStreamRecords[i] = listRecord.get(i);
		}
		return arStreamRecords;
	}

}
