/*
 * Hands out a writable or readable SQLiteDatabase from a StreamDatabase, retrying while the handle
 * cannot be opened or is locked by another thread. Each method tries once, then up to five more
 * times two seconds apart, and returns null if every retry fails.
 */
package com.talvidex.radiobox.database.stream;

import android.database.sqlite.SQLiteDatabase;

public class StreamDatabaseUtil {
	
	
	public static SQLiteDatabase getNoLockWritableDatabase(StreamDatabase streamDatabase) {
		SQLiteDatabase db = null;
		boolean retrievedDatabase=false;
		try{
			db = streamDatabase.getWritableDatabase();
			retrievedDatabase=true;
		}catch(Exception ex){
			
		}
		// The || short-circuits, so a failed first attempt leaves db null without reaching
		// isDbLockedByOtherThreads; the worst case waits 5 × 2 s = 10 s.
		if(!retrievedDatabase || db.isDbLockedByOtherThreads()){
			if(db!=null){
				db.close();
			}
			int maxTries = 5;
			for(int i=0; i<maxTries;i++){
				
				try{
					Thread.sleep(2000);
				}catch(Exception ex){
					
				}
				db=null;
				try{
					db = streamDatabase.getWritableDatabase();
				}catch(Exception ex){
					
				}
				// A locked handle is closed and nulled, so after the fifth failed try the method
				// returns null, not a locked database.
				if(db!=null && db.isDbLockedByOtherThreads()){
					db.close();
					db=null;
				}else{
					return db;
				}
			}
			return db;
		}else{
			return db;
		}
	}
	
	public static SQLiteDatabase getNoLockReadableDatabase(StreamDatabase streamDatabase) {
		SQLiteDatabase db = null;
		boolean retrievedDatabase=false;
		try{
			db = streamDatabase.getReadableDatabase();
			retrievedDatabase=true;
		}catch(Exception ex){
			
		}
		
		if(!retrievedDatabase || db.isDbLockedByOtherThreads()){
			// A null db from a failed first attempt throws here, and the catch lets the retries go
			// on.
			try{
				db.close();
			}catch(Exception ex){
				
			}
			int maxTries = 5;
			for(int i=0; i<maxTries;i++){
				
				try{
					Thread.sleep(2000);
				}catch(Exception ex){
					
				}
				db=null;
				try{
					db = streamDatabase.getReadableDatabase();
				}catch(Exception ex){
					
				}
				if(db!=null && db.isDbLockedByOtherThreads()){
					db.close();
					db=null;
				}else{
					return db;
				}
			}
			return db;
		}else{
			return db;
		}
	}

}
