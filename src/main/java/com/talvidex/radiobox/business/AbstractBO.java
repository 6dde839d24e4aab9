/*
 * Base class for the business objects: each instance creates its own user, stream and server
 * database helpers and hands out SQLiteDatabase handles for them. Handle requests go through the
 * NoLock util methods while holding a static lock object per database, so concurrent requests for
 * the same database from any business object run one at a time. The lock covers only getting the
 * handle, not the queries run on it.
 */
package com.talvidex.radiobox.business;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.talvidex.radiobox.database.server.ServerDatabase;
import com.talvidex.radiobox.database.server.ServerDatabaseUtil;
import com.talvidex.radiobox.database.stream.StreamDatabase;
import com.talvidex.radiobox.database.stream.StreamDatabaseUtil;
import com.talvidex.radiobox.database.user.UserDatabase;
import com.talvidex.radiobox.database.user.UserDatabaseUtil;
import com.talvidex.radiobox.util.ScreenUtil;

public class AbstractBO {
    public Context context;
    public UserDatabase userDatabase;
    public StreamDatabase streamDatabase;
    public ServerDatabase serverDatabase;
    
    /**
     * Lock monitors: synchronization uses the String objects these fields hold, and the literals
     * are interned, so every caller of the same field shares one lock as long as the field is not
     * reassigned.
     */
    public static String dbLockUser = "DBUser";
    public static String dbLockStream = "DBStream";
    public static String dbLockServer = "DBServer";

    public AbstractBO(Context context) {
        this.context = context;
        this.userDatabase = new UserDatabase(context);
        this.streamDatabase = new StreamDatabase(context);
        this.serverDatabase = new ServerDatabase(context);
    }
    
    public Context getContext() {
        return this.context;
    }

    public UserDatabase getUserDatabase() {
    	return userDatabase;
    }

    public StreamDatabase getStreamDatabase() {
    	return streamDatabase;
    }

    public ServerDatabase getServerDatabase() {
        return serverDatabase;
    }

    public void setServerDatabase(ServerDatabase serverDatabase) {
        this.serverDatabase = serverDatabase;
    }

    /**
     * The server database can be set to null through setServerDatabase, so only it is
     * null-checked.
     */
    public void close() {
        this.userDatabase.close();
        this.streamDatabase.close();
        if (serverDatabase != null) serverDatabase.close();
    }

	public SQLiteDatabase getWritableStreamDatabase() {
		synchronized (dbLockStream) {
			return StreamDatabaseUtil.getNoLockWritableDatabase(streamDatabase);
		}
	}

	public SQLiteDatabase getReadableStreamDatabase() {
		synchronized (dbLockStream) {
			return StreamDatabaseUtil.getNoLockReadableDatabase(streamDatabase);
		}
	}

	public SQLiteDatabase getWritableServerDatabase() {
	    synchronized (dbLockServer) {
	        return ServerDatabaseUtil.getNoLockWritableDatabase(serverDatabase);
	    }
	}

	public SQLiteDatabase getReadableServerDatabase() {
		synchronized (dbLockServer) {
			return ServerDatabaseUtil.getNoLockReadableDatabase(serverDatabase);
		}
	}

	public SQLiteDatabase getWritableUserDatabase() {
		synchronized (dbLockUser) {
			return UserDatabaseUtil.getNoLockWritableDatabase(userDatabase);
		}
	}
	
	public SQLiteDatabase getReadableUserDatabase() {
		synchronized (dbLockUser) {
			return UserDatabaseUtil.getNoLockReadableDatabase(userDatabase);
		}
	}

    /**
     * Rows per page: 10 on phones, 20 when ScreenUtil reports a tablet.
     */
    public int getDefaultPageSize() {
        int pageSize = 10;
        if (ScreenUtil.isTablet(this.context)) {
            pageSize = 20;
        }
        return pageSize;  
    }

}
