package com.talvidex.radiobox.database.stream;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.talvidex.radiobox.engine.RadioBoxLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Serves a read-only database shipped as numbered asset parts, which are joined into one file
 * under the app's databases directory.
 */
public class StreamDatabaseHelper extends SQLiteOpenHelper {

	private static String DB_NAME = "stream3";
	private String DB_PATH;
	private SQLiteDatabase myDataBase;
	private final Context myContext;

	/**
	 * Constructor Takes and keeps a reference of the passed context in order to
	 * access to the application assets and resources.
	 */
	public StreamDatabaseHelper(Context context) {
		// Version 1 with empty onCreate and onUpgrade: the schema comes only from the copied file,
		// never from this helper.
		super(context, DB_NAME, null, 1);
		this.myContext = context;
		// The databases folder of this app, where SQLiteOpenHelper opens DB_NAME.
		DB_PATH = myContext.getDatabasePath(DB_NAME).getParent() + "/";
	    System.out.println(DB_PATH);
	}

	private boolean checkDatabaseIntegrity() {
		String myPath = DB_PATH + DB_NAME;
		File file = new File(myPath);
		// A completely copied database is larger than this size
		if (file.length() > 3145728L) {
			return true;
		}else{
			return false;
		}
		
	}
	
	public boolean isDatabaseCreated(){
		boolean dbExist = checkDataBase();
		boolean databaseIsValid = false;
		if (dbExist) {
			databaseIsValid = checkDatabaseIntegrity();
			RadioBoxLog.getInstance().log("Database is valid?" + databaseIsValid);
		}
		return databaseIsValid;
	}

	/**
	 * Creates a empty database on the system and rewrites it with your own
	 * database.
	 * */
	public void createDataBase() {
		createDataBase(false);
	}
	
	public void createDataBase(boolean forceRecreate) {
		boolean dbExist = checkDataBase();
		boolean databaseIsValid = false;
		if (dbExist) {
			databaseIsValid = checkDatabaseIntegrity();
			RadioBoxLog.getInstance().log("Database is valid?" + databaseIsValid);
		}
		if(forceRecreate){
			try{
		    	String outFileName = DB_PATH + DB_NAME;
		    	File file = new File(outFileName);
		    	file.delete();
			}catch (Exception ex) {
	    		RadioBoxLog.getInstance().error(ex.getMessage());
			}
		}
		// The delete above runs after the validity check, so forceRecreate recopies even a file
		// that passed it.
		if ( !databaseIsValid || forceRecreate ) {
			// Opens through the helper first so the databases directory exists before
			// FileOutputStream writes to the path.
			getReadableDatabase();
			
			copyDataBase();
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
	private void copyDataBase() {
		byte[] buffer = new byte[1024];
		int i = 0;
    	String outFileName = DB_PATH + DB_NAME;
    	// Open the empty db as the output stream
    	OutputStream myOutput;
    	int size = 0;
		try {
			myOutput = new FileOutputStream(outFileName);
	    	String[] path = myContext.getAssets().list("");
	    	for (String fileName : path) {	
				// The part count is the number of asset names containing "stream" in any case;
				// each must match a part stream3.db.1 to stream3.db.N, or opening a missing part
				// fails.
				if (fileName.toLowerCase().indexOf("stream") >= 0) {
					size++;
				}
			}
		}catch (Exception ex) {
    		RadioBoxLog.getInstance().error("StreamDatabaseHelper " + ex.getLocalizedMessage());
    		// Failures become an Error, which callers' Exception handlers do not catch.
    		throw new Error(ex.getLocalizedMessage());
		}
		
		System.out.println("Number of parts" + String.valueOf(size));
    	int length;
    	InputStream myInput;
    	try {
			// Parts are appended in numeric order; size 3 reads stream3.db.1, .2 and .3 into one
			// file.
			for (i=1; i<=size;i++) {
				myInput = myContext.getAssets().open(DB_NAME+".db" +"." + String.valueOf(i));
				System.out.println("Processing"+DB_NAME+".db" +"." + String.valueOf(i));
				// transfer bytes from the inputfile to the outputfile
				while ((length = myInput.read(buffer)) > 0) {
					myOutput.write(buffer, 0, length);
				}
				// Close the streams
				myInput.close();
			}
			myOutput.flush();
			myOutput.close();
    		
    	}catch (Exception ex) {
    		RadioBoxLog.getInstance().error("StreamDatabaseHelper " + ex.getLocalizedMessage());
    		throw new Error(ex.getLocalizedMessage());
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

}
