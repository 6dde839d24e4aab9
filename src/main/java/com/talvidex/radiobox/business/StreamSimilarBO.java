/*
 * Finds streams related to a given stream, using a local table of source/destiny pairs where the
 * stream may appear on either side. When that yields no id, it asks StreamSimilarServiceClient
 * instead. The ids are then resolved to full Stream objects through StreamBO.getStreamsByIds.
 * createHistory adds a pair to the same table.
 */
package com.talvidex.radiobox.business;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talvidex.radiobox.dto.Stream;
import com.talvidex.radiobox.services.StreamSimilarServiceClient;

import java.util.ArrayList;
import java.util.List;

public class StreamSimilarBO extends AbstractBO {

	public static String TABLE_NAME = "stream_similar";
	
	public StreamSimilarBO(Context context) {
		super(context);
	}
	
	public Stream[] getSimilarStream(Integer streamid, Integer qtd){

		
		List<Integer> listIds=new ArrayList<Integer>();
							
		String columns[] = {"source","destiny"};
		// For streamid 5, a first row (5, 9) skips the source because it equals 5 and adds 9,
		// giving [9].
		String where = " source = '"+streamid+"' OR destiny = '"+streamid+"'";
		
		SQLiteDatabase db = getReadableStreamDatabase();
		Cursor cursor = db.query(TABLE_NAME,columns,where,null, null, null, null);
				
		if (cursor.getCount()> 0)
		{	
			cursor.moveToFirst();
			
			// somente o primeiro registro é lido
			if ( !cursor.isAfterLast()){
				
				int source = cursor.getInt(0);
				int destiny = cursor.getInt(1);
				boolean limitReached = false;
				
				if( source!=streamid && !listIds.contains(source)){
					listIds.add(source);
					
					// With qtd 0, adding the source makes the size 1, which is greater than 0, so
					// the destiny is skipped.
					limitReached = listIds.size()>qtd.intValue();
				}
				
				if( !limitReached && destiny!=streamid && !listIds.contains(destiny)){
					listIds.add(destiny);
				}	
			}
		}
		
		cursor.close();
		db.close();
		
		// The service result replaces the empty list, and it is asked for qtd ids.
		if(listIds.size()==0){
			
			StreamSimilarServiceClient sssc = new StreamSimilarServiceClient();
			
			listIds = sssc.getSimilar(streamid, qtd.intValue());
		}
		
		StreamBO streamBO = new StreamBO(getContext());
		return streamBO.getStreamsByIds(listIds, false, true);
	}
	
	
	/**
	 * Duplicate pairs are not checked, and a failed insert is printed and ignored.
	 */
	public void createHistory(int source, int destiny){
		
		ContentValues cv = new ContentValues();
		cv.put("source", source);
		cv.put("destiny", destiny);
		
		try {
			SQLiteDatabase db = getWritableStreamDatabase();
			db.insert(TABLE_NAME, null, cv);
			db.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
	}
}
