package com.talvidex.radiobox.database.server;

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
 * Uses the same name and path as ServerDatabaseHelper, but fills the file from numbered asset
 * parts instead of a download.
 */
public class ServerDatabaseLocalHelper extends SQLiteOpenHelper{
	 
    /**
     * Also passed to super, so DB_PATH + DB_NAME is the file the helper opens.
     */
    private static String DB_NAME = "server2";
    //The Android's default system path of your application database.
    private String DB_PATH;
    private SQLiteDatabase myDataBase; 
 
    private final Context myContext;
 
    /**
     * Constructor
     * Takes and keeps a reference of the passed context in order to access to the application assets and resources.
     * @param context
     */
    public ServerDatabaseLocalHelper(Context context) {
    	super(context, DB_NAME, null, 1);
    	this.myContext = context;
    	// The databases folder of this app, where SQLiteOpenHelper opens DB_NAME.
    	DB_PATH = myContext.getDatabasePath(DB_NAME).getParent() + "/";
       	System.out.println(DB_PATH);        
    }	
 
    /**
     * Validates database integrity by checking the file size.
     * @return true if the database file is large enough to be considered complete
     */
    private boolean checkDatabaseIntegrity(){
		// The threshold here is 3145728 bytes (3 * 1024 * 1024). A file of exactly that size
		// fails.
		String myPath = DB_PATH + DB_NAME;
		File file=new File(myPath);
		//Higher than 3 MB
		if (file.length()>(3145728))
			return true;
		else
			return false;
    }
 
    /**
     * Creates a empty database on the system and rewrites it with your own database.
     * */
    public void createDataBase(boolean deleteOldVersions, boolean forceRecreate) throws IOException{
 
    	// forceRecreate is not read here, so an existing file over the threshold is always kept.
    	boolean dbExist = checkDataBase();
    	boolean databaseIsValid=false;
    	if (dbExist) {
    		databaseIsValid=checkDatabaseIntegrity();
        	RadioBoxLog.getInstance().log("Database is valid?"+databaseIsValid);
    	}
    	
    	if(!databaseIsValid){
    		//If the database is missing or invalid, create a empty database on the system and overwrite it with the local copy.
    		this.getReadableDatabase();
 
    		try {
        		copyDataBase(deleteOldVersions);    			
    		}
    		catch (IOException e) {
        		e.printStackTrace();
        	    // The IOException becomes an Error, so callers that catch only Exception do not
        	    // catch it.
        	    throw new Error("Error copying database");
        	}	
    		
			// Runs only after a fresh copy. CREATE INDEX without IF NOT EXISTS throws if the
			// copied data already has this index.
			SQLiteDatabase db=SQLiteDatabase.openDatabase(DB_PATH+DB_NAME, null,SQLiteDatabase.OPEN_READWRITE);
    		
			String sql = "CREATE INDEX stream_server_id_idx ON stream_server(id_stream);";
			db.execSQL(sql);
			db.close();    		
    		
    	}
    }
 
    /**
     * Check if the database already exist to avoid re-copying the file each time you open the application.
     * @return true if it exists, false if it doesn't
     */
    public boolean checkDataBase(){
 
    	SQLiteDatabase checkDB = null;
 
    	try{
    		String myPath = DB_PATH + DB_NAME;
    		checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
 
    	}catch(SQLiteException e){
    		//database doesn't exist yet.
    	}
 
    	if(checkDB != null){
    		checkDB.close();
    	}
 
    	return checkDB != null ? true : false;
    }
 
    /**
     * Copies your database from your local assets-folder to the just created empty database in the
     * system folder, from where it can be accessed and handled.
     * This is done by transfering bytestream.
     * */
    private void copyDataBase() throws IOException{ 
    	copyDataBase(false);
    }

    private void copyDataBase(boolean deleteOldVersions) throws IOException{ 
    	
    	// Path to the just created empty db
    	String outFileName = DB_PATH+DB_NAME;
    	 
    	//Open the empty db as the output stream
    	OutputStream myOutput = new FileOutputStream(outFileName);
 
    	//transfer bytes from the inputfile to the outputfile
    	byte[] buffer = new byte[1024];
    	int length;
    	
    	// Every root asset whose lower-cased name contains "server" counts as one part. The parts
    	// must be DB_NAME.db.1 to DB_NAME.db.N with no gaps and no other matching assets, or open
    	// throws.
    	String[] path=myContext.getAssets().list("");
    	
    	// The database is split into numbered asset parts
    	int num=0;
    	for (String file : path) {
    		if(file.toLowerCase().indexOf("server")>=0) {
    			num++;
    		}
    	}
    	
    	System.out.println("Number of parts"+num);
    	int i = 1;    	
    	// Parts are appended in numeric order into one stream. For example, three parts give
    	// server2.db.1, .2 and .3 joined end to end.
    	while (i<=num) {
        	InputStream myInput = myContext.getAssets().open(DB_NAME +".db."+ String.valueOf(i));    		
        	System.out.println("Processing"+DB_NAME +".db."+ String.valueOf(i));
        	while ((length = myInput.read(buffer)) > 0){
        		myOutput.write(buffer, 0, length);
        	}
        	myInput.close();
        	i++;
    	}
 
    	myOutput.flush();
    	myOutput.close();        	
    	
    	// Reached only if the copy finished without an exception. Cleanup errors are printed and
    	// ignored.
    	if (deleteOldVersions) {
    		try {
            	System.out.println("Server Database deleting old versions");
				deleteOlderVersionsDatabase();    	        	
			} 
			catch (Exception e) {
				e.printStackTrace();
			}    		
    	}
    }
 
    /**
     * Removes server1 up to one below version 2, then radiobox1 to radiobox15. Missing files are
     * skipped.
     */
    public void deleteOlderVersionsDatabase() throws Exception{
      	Integer number=Integer.parseInt("2");
    	if (number>1) {
    		for (int i=1; i<number; i++) {
    			File f=new File(DB_PATH+"server"+i);
    			if (f.exists()) {
        			System.out.println("Deleting server"+i);
    				f.delete();
    			}
    		}
    	}
		for (int i=1; i<16; i++) {
			System.out.println("trying radiobox"+i);
			File f=new File(DB_PATH+"radiobox"+i);
			if (f.exists()) {
    			System.out.println("Deleting radiobox"+i);
				f.delete();
			}
		}    	
    }    
    
    public void openDataBase() throws SQLException{
 
    	//Open the database
        String myPath = DB_PATH + DB_NAME;
    	myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
 
    }
 
    @Override
	public synchronized void close() {
 
    	    if(myDataBase != null)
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
