/*
 * Keeps a like state for each stream in the user database: 1 for liked, -1 for disliked, and no
 * row for neutral. setLike reads the current value through getLike, then inserts, updates or
 * deletes the row.
 */
package com.talvidex.radiobox.business;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class StreamLikeBO extends AbstractBO {

	private static String TABLE_NAME = "stream_like";

	public StreamLikeBO(Context context) {
		super(context);
	}

	public Integer getLike(int idStream) {
    	int ret = 0;
    	String where = "id_stream = " + idStream;
    	SQLiteDatabase db = getReadableUserDatabase();
    	// With no user database the stream counts as neutral.
    	if (db == null) {
    	    return 0;
    	}
        Cursor cursor = db.query(TABLE_NAME, new String[] { "stream_like" }, where, null, null, null, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            ret = cursor.getInt(0);
        }
        cursor.close();
        db.close();
        return ret;            	
	}
	    
    public Integer setLike(int idStream, Boolean like) {
    	int ret = getLike(idStream);
    	// Inserir
    	if (ret == 0) {
    		ret = like ? 1 : -1;
    		ContentValues cv = new ContentValues();
    		cv.put("id_stream", idStream);
    		cv.put("stream_like", ret);
    		SQLiteDatabase db = getWritableUserDatabase();
    		db.insert(TABLE_NAME, null, cv);
    		db.close();
    	} else {
    		// Choosing the same option again clears it and choosing the opposite switches it. A
    		// stored 1 with like false becomes -1 and the row is updated; a stored 1 with like
    		// true becomes 0 and the row is deleted.
    		if (like && ret == 1) {
    			ret = 0;
    		} else if (!like && ret == 1) {
    			ret = -1;
    		} else if (like && ret == -1) {
    			ret = 1;
    		} else if (!like && ret == -1) {
    			ret = 0;
    		}
    		
    		String sql = "";
    		if (ret == 0) {
    			sql = "DELETE FROM " + TABLE_NAME + " WHERE ID_STREAM = " + idStream;
    		} else {
    			sql = "UPDATE " + TABLE_NAME + " SET stream_like = " + ret + " WHERE ID_STREAM = " + idStream;	
    		}
    		SQLiteDatabase db = getWritableUserDatabase();
	        db.execSQL(sql);
    		db.close();
    	}
    	return ret;        	    	    			
	}    
}
