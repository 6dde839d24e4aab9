package com.talvidex.radiobox.database.user;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.talvidex.radiobox.engine.RadioBoxLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Unlike the stream helper, the copy runs only when the file is missing or forceRecreate is set;
 * file size is not checked.
 */
public class UserDatabaseHelper extends SQLiteOpenHelper{

	private static String DB_NAME = "user2";
	private String DB_PATH;
	private SQLiteDatabase myDataBase;
	private final Context myContext;

	/**
	 * Constructor Takes and keeps a reference of the passed context in order to
	 * access to the application assets and resources.
	 */
	public UserDatabaseHelper(Context context) {
		super(context, DB_NAME, null, 1);
		this.myContext = context;
		// The databases folder of this app, where SQLiteOpenHelper opens DB_NAME.
		DB_PATH = myContext.getDatabasePath(DB_NAME).getParent() + "/";
	    System.out.println(DB_PATH);
	}
	 /**
	  * Removes only the file; nothing here closes an open handle to it. deleteDatabase behaves the
	  * same way.
	  */
	 public void destroyCurrentVersion(){
			
	    	String outFileName = DB_PATH + DB_NAME;
	    	File f= new File(outFileName);
	    	f.delete();
	    	System.out.println("Destroy Current Base");
	    }

	/**
	 * Creates a empty database on the system and rewrites it with your own
	 * database.
	 * */
	public void createDataBase() throws IOException {
		// By default, old user files are removed after a copy, and an existing file is never
		// recopied.
		createDataBase(true,false);
	}

	public void createDataBase(boolean deleteOldVersions,boolean forceRecreate) throws IOException {
		boolean dbExist = checkDataBase();
		if (!dbExist || forceRecreate) {
			if(forceRecreate){
				try{
					String outFileName = DB_PATH + DB_NAME;
			    	File file = new File(outFileName);
			    	file.delete();
				}catch (Exception ex) {
		    		RadioBoxLog.getInstance().error(ex.getMessage());
				}
			}
			try {
				SQLiteDatabase db=getReadableDatabase();
				if(db!=null){
				// Closed again so the helper holds no handle while the copy below writes the file.
				db.close();
				}
			} catch (Exception e) {

			}
			try {
				// Copy failures are only printed; createDataBase does not rethrow them.
				copyDataBase();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if(deleteOldVersions) {
				try {
					System.out.println("deleting old versions");
					deleteOlderVersionsDatabase();
				} catch (Exception e) {

					e.printStackTrace();
				}
			}
		}else{
		System.out.println("##DBEXISTS");
		}
		
	}

	/**
	 * Check if the database already exist to avoid re-copying the file each
	 * time you open the application.
	 * 
	 * @return true if it exists, false if it doesn't
	 */
	public boolean checkDataBase() {
		SQLiteDatabase checkDB = null;
		try {
			String myPath = DB_PATH + DB_NAME;
			checkDB = SQLiteDatabase.openDatabase(myPath, null,
					SQLiteDatabase.OPEN_READONLY);
		} catch (SQLiteException e) {
			// database does't exist yet.
		}
		if (checkDB != null) {
			checkDB.close();
		}
		return checkDB != null ? true : false;
	}

	/**
	 * Copies your database from your local assets-folder to the just created
	 * empty database in the system folder, from where it can be accessed and
	 * handled. This is done by transferring bytestream.
	 * */
	private void copyDataBase() throws IOException {

		String outFileName = DB_PATH + DB_NAME;
    	// Open the empty db as the output stream
    	OutputStream myOutput = new FileOutputStream(outFileName);

    	byte[] buffer = new byte[1024];
    	int i = 0;
    	int length;
    	InputStream myInput;
    	String[] path = myContext.getAssets().list("");
    	int size = 0;
    	for (String fileName : path) {	
			// The part count is the number of asset names containing "user" in any case; each must
			// match a part user2.db.1 to user2.db.N.
			if (fileName.toLowerCase().indexOf("user") >= 0) {
				size++;
			}

		}
    	
    	System.out.println("Number of parts" + String.valueOf(size));
    	for (i=1; i<=size;i++) {
    		myInput = myContext.getAssets().open(DB_NAME+".db" +"." + String.valueOf(i));
    		System.out.println("Processing"+DB_NAME+".db" +"." + String.valueOf(i));
    	// transfer bytes from the inputfile to the outputfile
    		while ((length = myInput.read(buffer)) > 0)
    		{
    			myOutput.write(buffer, 0, length);
    		}

    	// Close the streams
  		myInput.close();
		}
  		myOutput.flush();
  		myOutput.close();
    }

	public void deleteOlderVersionsDatabase() throws Exception {
		Integer nFiles = Integer.parseInt("2");
		if (nFiles > 1) {
			File f;
			// With nFiles 2 only "user1" is deleted; i stays below nFiles, so the current "user2"
			// is kept.
			for (int i = 1; i < nFiles; i++) {
				f= new File(DB_PATH + "user"+i);
				if (f.exists()) {
					System.out.println("Deleting user"+ i);
					f.delete();
				}
			}
		}

	}

	public void openDataBase() throws SQLException {
		// Open the database
		String myPath = DB_PATH + DB_NAME;
		myDataBase = SQLiteDatabase.openDatabase(myPath, null,
				SQLiteDatabase.OPEN_READONLY);
	}

	@Override
	public synchronized void close() {

		if (myDataBase != null)
			myDataBase.close();

		super.close();

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
 
	}

	public void deleteDatabase() throws Exception {
		
			
				File f= new File(DB_PATH + UserDatabaseHelper.DB_NAME);
				if (f.exists()) {
					System.out.println("Deleting "+ UserDatabaseHelper.DB_NAME);
					f.delete();
				}
			
	}
	
	

}
