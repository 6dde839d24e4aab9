/*
 * Opens a database through the given object's getWritableDatabase or getReadableDatabase. When the
 * first try fails or the handle reports a lock held by other threads, the handle is closed and the
 * open is retried up to five times, two seconds apart. Both methods return the handle or null, so
 * callers must check for null.
 */
package com.talvidex.radiobox.database.server;

import android.database.sqlite.SQLiteDatabase;

public class ServerDatabaseUtil {

	public static SQLiteDatabase getNoLockWritableDatabase(ServerDatabase databaseServer) {
		SQLiteDatabase dataBase = null;

		boolean connect=false;
		try {
			dataBase=databaseServer.getWritableDatabase();
			connect=true;
		} catch(Exception ers) {}

		// Short-circuit evaluation keeps isDbLockedByOtherThreads from being called on the null
		// left by a failed first open.
		if ((connect && dataBase.isDbLockedByOtherThreads()) || !connect) {
			if (dataBase != null)
				dataBase.close();
			//Try again in 2 seconds
			int cont=0;
			while(cont<5) {
				try {
					Thread.sleep(2000);
				} catch(Exception ers) {}

				dataBase=null;
				try {
					dataBase=databaseServer.getWritableDatabase();
				} catch(Exception ers) {}

				// Only a locked handle keeps the loop going. A retry that throws leaves dataBase
				// null and breaks out, so if the first and second opens both fail, null comes back
				// after one 2 s wait. Five locked tries return null after about 10 s.
				if(dataBase != null && dataBase.isDbLockedByOtherThreads()) {
					dataBase.close();
					dataBase=null;
				} else {
					//Was ok
					break;
				}

				cont++;
			}
		}

		return dataBase;
	}

	public static SQLiteDatabase getNoLockReadableDatabase(ServerDatabase databaseServer) {
		SQLiteDatabase dataBase = null;

		boolean connect=false;
		try {
			dataBase=databaseServer.getReadableDatabase();
			connect=true;
		} catch(Exception ers) {
		} catch(Error ers) {
			// Errors as well as exceptions are caught here, and the garbage collector is asked to
			// run before the retries.
			connect=false;
			//Try to reclaim some garbage collection
			System.gc();
		}

		if ((connect && dataBase.isDbLockedByOtherThreads()) || !connect) {
			if (dataBase != null)
				dataBase.close();
			//Try again in 2 seconds
			int cont=0;
			while(cont<5) {
				try {
					Thread.sleep(2000);
				} catch(Exception ers) {}

				dataBase=null;
				try {
					dataBase=databaseServer.getReadableDatabase();
				} catch(Exception ers) {}

				if(dataBase != null && dataBase.isDbLockedByOtherThreads()) {
					dataBase.close();
					dataBase=null;
				} else {
					//Was ok
					break;
				}

				cont++;
			}
		}

		return dataBase;
	}
	
}
