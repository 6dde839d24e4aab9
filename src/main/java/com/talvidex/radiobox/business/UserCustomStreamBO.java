/*
 * Keeps user-saved stream URLs in the user_custom_stream table of the user database, supporting
 * lookup by id, text search, a duplicate check, insert, update and delete. Each method opens its
 * own database handle and closes it before returning. insertSimple takes its id from getRecordId
 * (MAX(ID)+1) and reads the new row back through getCustomUrl(int). The read methods return null,
 * false, 1 or an empty array when getReadableUserDatabase returns null. The write methods catch,
 * print and log their exceptions instead of throwing.
 */
package com.talvidex.radiobox.business;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.talvidex.radiobox.dto.CustomUrl;
import com.talvidex.radiobox.engine.RadioBoxLog;

import java.util.ArrayList;
import java.util.Date;

public class UserCustomStreamBO extends AbstractBO {
	
	private static String TABLE_NAME = "user_custom_stream";

	public UserCustomStreamBO(Context context) {
		super(context);
	}
	
	/**
	 * The id column is not read back, since the argument id is used. If several rows matched, the
	 * last one would win.
	 */
	public CustomUrl getCustomUrl(int id){
		
		SQLiteDatabase db = getReadableUserDatabase();
		
		if(db == null)
			return null;
		
		String where = " id = "+ id;
		
		Cursor cursor = db.query(TABLE_NAME,
								 new String[]{"id","name","url","ID_CATALAG","MOMENT"},
								 where,null, null, null, null, null);
		
		CustomUrl customUrl = null;
		
		if (cursor.getCount()> 0)
		{	
			cursor.moveToFirst();
			
			while ( !cursor.isAfterLast()){
				
				String name 		= cursor.getString(1);
				String url 			= cursor.getString(2);
				Integer idCatalog  	= cursor.getInt(3);
				Integer moment 		= cursor.getInt(4);
				
				customUrl = new CustomUrl(id,name,url,idCatalog,moment);	
				
				cursor.moveToNext();
			}
			
		}
		
		cursor.close();
		db.close();
		
		return customUrl; 
		
	}
	
	/**
	 * filter must not be null. An empty filter lists every row, and any other filter matches name
	 * or URL without regard to case, so "rock" becomes "%ROCK%". Rows come back newest first by
	 * MOMENT.
	 */
	public CustomUrl[] getCustomUrl(String filter){
		
		ArrayList<CustomUrl> listCustomUrl = new ArrayList<CustomUrl>();
		
		SQLiteDatabase db = getReadableUserDatabase();
		
		if(db !=null){
			
			String where = null;		
			String[] whereArgs = null;
			if(!filter.equals("")){
				String likeFilter 	= "%"+filter.toUpperCase()+"%";
				String whereName 	= " UPPER(name) LIKE ?";
				where = whereName + " OR UPPER(URL) LIKE ?";
				whereArgs = new String[]{likeFilter, likeFilter};
			}
			
			String orderBy = " MOMENT DESC";
			
			Cursor cursor = null;
			try{
				cursor = db.query(TABLE_NAME,
						 new String[]{"id","name","url","ID_CATALAG","MOMENT"},
						 where,whereArgs, null, null, orderBy, null);
			}catch(Exception e){
				
				//se a consulta acima falhar, busca todos os registros sem filtro nem ordenação
				cursor = db.query(TABLE_NAME,
								 new String[]{"id","name","url","ID_CATALAG","MOMENT"},
								 null,null, null, null, null, null);
					
			}
	
			
			if (cursor.getCount()> 0)
			{	
				cursor.moveToFirst();
				
				while ( !cursor.isAfterLast()){
					
					Integer id 	 		= 	Integer.valueOf(cursor.getInt(0));
					String name 		= 	cursor.getString(1);
					String url 			= 	cursor.getString(2);
					Integer idCatalog  	= 	Integer.valueOf(cursor.getInt(3));
					Integer moment 		= 	Integer.valueOf(cursor.getInt(4));
					
					CustomUrl customUrl = new CustomUrl(id.intValue(),name,url,idCatalog.intValue(),moment.intValue());
					listCustomUrl.add(customUrl);
					
					cursor.moveToNext();
				}
				
			}
			
			cursor.close();
			db.close();
			
		}
		
		// The list is copied into an array, which is empty when no database was available.
		CustomUrl []arrayCustomUrl =  new CustomUrl[listCustomUrl.size()];
		
		for(int i=0;i<listCustomUrl.size();i++){
			arrayCustomUrl[i] = listCustomUrl.get(i);
		}
		
		return arrayCustomUrl;
	}
	
	public boolean containsUrl(String url){
		boolean contains = false;
		
		String query;
		
		query = "SELECT count(*) as qtd FROM " + TABLE_NAME;
		query += " WHERE url = ?";
		
		SQLiteDatabase db = getReadableUserDatabase();
		
		if(db == null)
			return false;
		
		
		// The URL is bound as a parameter and must match exactly; any count above zero means it is
		// already saved.
		Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(url)});
		
		if (cursor.getCount()> 0){	
			
			cursor.moveToFirst();
			
			int total = cursor.getInt(0);
			
			if(total > 0){
				contains = true;
			}
		}
		
		cursor.close();
		db.close();
		
		return contains;
	}
	
	/**
	 * The next id is the highest stored id plus one, so a maximum of 7 gives 8. If the query
	 * throws, 1 is returned.
	 */
	public int getRecordId(){
		String query = "SELECT MAX(ID) FROM " + TABLE_NAME;
		
		SQLiteDatabase db = getReadableUserDatabase();
		
		if(db == null)
			return 1;

		int total = 1;
		try {
			total = (int) DatabaseUtils.longForQuery(db, query, null);
			total = total + 1;
		}catch(Exception e){}
		
		db.close();
		
		return total;
		
	}
	
	public CustomUrl insertSimple(String url){
					
		int id 	= getRecordId();
		// The current time in milliseconds is stored as MOMENT.
		Long moment = new Date().getTime();
		
		ContentValues cv = new ContentValues();
		
		cv.put("id", id);
		// The name starts out as the URL itself, and ID_CATALAG is set to 0.
		cv.put("name", 	url);
		cv.put("URL", 	url);
		cv.put("ID_CATALAG", 0);
		cv.put("MOMENT", moment);
		
		try {
			SQLiteDatabase db = getWritableUserDatabase();
			db.insert(TABLE_NAME, null, cv);
			db.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		// The row is read back by id, which gives null if no row has that id after a failed
		// insert.
		return getCustomUrl(id);
	}
	
	/**
	 * customUrl only supplies the id, and the new name and URL come from newObj. String.valueOf
	 * stores a null name or URL as the text "null".
	 */
	public void updateSimple(CustomUrl customUrl, CustomUrl newObj){
		try
		{
			
			String updateTable =  "update "+TABLE_NAME+" set "; 	
			
			String sql = updateTable + " name = ?, ";
			sql += " URL = ? ";		
			sql += " where id = '"+customUrl.getId()+"'";
			
			
			SQLiteDatabase db = getWritableUserDatabase();
			
			db.execSQL(sql, new Object[]{String.valueOf(newObj.getName()), String.valueOf(newObj.getUrl())});
				
			db.close();
			
		}catch (Exception e)
		{
			e.printStackTrace();
			RadioBoxLog.getInstance().log(e.getMessage());
		}
	}
	
	/**
	 * Deleting an id that does not exist changes nothing; errors are printed and logged.
	 */
	public void delete(int id){
		try
		{
			
			String deleteFrom =  "DELETe FROM "+TABLE_NAME; 	
			
			String sql = deleteFrom + " where id = '"+id+"'";
			
			SQLiteDatabase db = getWritableUserDatabase();
			
			db.execSQL(sql);
				
			db.close();
			
		}catch (Exception e)
		{
			e.printStackTrace();
			RadioBoxLog.getInstance().log(e.getMessage());
		}
	}	
}
