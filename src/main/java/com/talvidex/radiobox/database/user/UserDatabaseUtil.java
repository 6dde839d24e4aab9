/*
 * Gets a writable or readable SQLiteDatabase from a UserDatabase, retrying while opening throws or
 * another thread holds the lock. After one attempt, each method makes up to five more, two seconds
 * apart, closing any locked handle, and returns null if none succeeds.
 */
package com.talvidex.radiobox.database.user;

import android.database.sqlite.SQLiteDatabase;

public class UserDatabaseUtil {
	
	
	public static SQLiteDatabase getNoLockWritableDatabase(UserDatabase userDatabase) {
		SQLiteDatabase db = null;
		boolean retrievedDatabase=false;
		try{
			db = userDatabase.getWritableDatabase();
			retrievedDatabase=true;
		}catch(Exception ex){
			
		}
		if(!retrievedDatabase || db.isDbLockedByOtherThreads()){
			if(db!=null){
				db.close();
			}
			int maxTries = 5;
			// Interrupted sleeps are swallowed, so the loop still makes all five tries.
			for(int i=0; i<maxTries;i++){
				
				try{
					Thread.sleep(2000);
				}catch(Exception ex){
					
				}
				db=null;
				try{
					db = userDatabase.getWritableDatabase();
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
	
	public static SQLiteDatabase getNoLockReadableDatabase(UserDatabase userDatabase) {
		SQLiteDatabase db = null;
		boolean retrievedDatabase=false;
		try{
			db = userDatabase.getReadableDatabase();
			retrievedDatabase=true;
		}catch(Exception ex){
			
		}
		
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
					db = userDatabase.getReadableDatabase();
				}catch(Exception ex){
					
				}
				// Closing and nulling here means exhausting all tries returns null instead of a
				// locked handle.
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
