package com.talvidex.radiobox.database.server;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.talvidex.radiobox.MainActivity;
import com.talvidex.radiobox.engine.RadioBoxLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Holds the "server2" database in the app's databases directory. It is filled from a download;
 * onCreate and onUpgrade do nothing.
 */
public class ServerDatabaseHelper extends SQLiteOpenHelper{
	 
    //The Android's default system path of your application database.
    private String DB_PATH; 
    private String dbName;
    private SQLiteDatabase myDataBase; 
 
    private final MainActivity myContext;
 
    /**
     * Constructor
     * Takes and keeps a reference of the passed context in order to download the database and access resources.
     * @param context
     */
    public ServerDatabaseHelper(MainActivity context) {
    	super(context, "server2", null, 1);
    	this.myContext = context;
    	// It must point at the same file SQLiteOpenHelper opens as "server2", because both are
    	// used for it.
    	DB_PATH = myContext.getDatabasePath("server2").getParent() + "/";
       	System.out.println(DB_PATH);        
        dbName="server2";        
    }	
 
    /**
     * True only if the file opens read-only and is larger than the size threshold. A missing file
     * gives false and no download happens.
     */
    public boolean isDatabaseCreated() {
    	boolean dbExist = checkDataBase();
    	boolean databaseIsValid=false;
    	if (dbExist) {
    		databaseIsValid=checkDatabaseIntegrity();
        	RadioBoxLog.getInstance().log("Database is valid?"+databaseIsValid);
    	}
    	
    	return databaseIsValid;
    }
    
    /**
     * Creates a empty database on the system and rewrites it with your own database.
     * */
    public void createDataBase() throws Exception {
    	createDataBase(true,false);
    }   
    
    /**
     * Creates a empty database on the system and rewrites it with your own database.
     * */
    public void createDataBase(boolean deleteOldVersions) throws Exception {
    	createDataBase(deleteOldVersions,false);
    }
    
    
    /**
     * Creates a empty database on the system and rewrites it with your own database.
     * */
    public void createDataBase(boolean deleteOldVersions, boolean forceRecreate) throws Exception {
    	// forceRecreate deletes the current file and skips the size check. Otherwise a download
    	// happens only if the file is missing or too small.
    	boolean dbExist = checkDataBase();
    	boolean databaseIsValid=false;
    	if (dbExist && !forceRecreate) {
    		databaseIsValid=checkDatabaseIntegrity();
        	RadioBoxLog.getInstance().log("Database is valid?"+databaseIsValid);
    	}
    	
    	if (forceRecreate) {
    		try {
    			String outFileName = DB_PATH+dbName;
    			File file=new File(outFileName);
    			file.delete();
    		}
    		catch (Exception ers) {    			
    			RadioBoxLog.getInstance().error(ers.getMessage());
    		}
    	}
    	
    	if(!databaseIsValid || forceRecreate){
    		try {
    			// Opening through the helper creates the databases directory and an empty file for
    			// the copy to overwrite. Failures are ignored.
    			getReadableDatabase();
    		} catch(Exception ers) {
    		}
        	ServerDatabaseDownload serverDatabaseDownload=new ServerDatabaseDownload(myContext,dbName);
    		
    		// Each pass tries the download twice, and cont counts passes where both tries failed.
    		// On the third failed pass (cont 3) the last error is rethrown, which is six attempts
    		// in all.
    		int cont=0;
    		boolean ok=false;
    		while (ok==false) {
    			try {
    				serverDatabaseDownload.downloadDatabase();
    				ok=true;
    			}
    			catch(Exception ers) {
    				try {
    					serverDatabaseDownload.downloadDatabase();
    					ok=true;
    				}
    				catch(Exception ers1) {
    					ers1.printStackTrace();
    					cont++;
    					if (cont>2) throw ers1;
    				}
    			}
    		}
    		
    		// Failures here are printed, not rethrown. removeFiles runs only when unpacking and
    		// copying both succeed.
    		try {
        		serverDatabaseDownload.decompressDatabase();
        		copyDataBase(serverDatabaseDownload.getDBFile().getAbsolutePath());
        		serverDatabaseDownload.removeFiles();    			
    		}
    		catch(Exception ee) {
    			ee.printStackTrace();		
    		}
    		
        	// Cleanup errors are printed and never end the method.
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
    }
    
    
    /**
     * Validates database integrity by checking the file size.
     * @return true if the database file is large enough to be considered complete
     */
    private boolean checkDatabaseIntegrity(){
		// Size is the only test. A file of 1345728 bytes or less, or a missing file (length 0),
		// counts as incomplete.
		String myPath = DB_PATH + dbName;
		File file=new File(myPath);
		//Higher than 1.3 MB
		if (file.length()>(1345728))
			return true;
		else
			return false;
   }
 
  
    /**
     * Check if the database already exist to avoid re-copying the file each time you open the application.
     * @return true if it exists, false if it doesn't
     */
    private boolean checkDataBase(){
 
    	// A successful read-only open is the existence test. Any SQLiteException, including one
    	// from an unreadable file, counts as absent.
    	SQLiteDatabase checkDB = null;
 
    	try{
    		String myPath = DB_PATH + dbName;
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
     * Copies the downloaded database file to the just created empty database in the
     * system folder, from where it can be accessed and handled.
     * This is done by transfering bytestream.
     * */
    private void copyDataBase(String file) throws IOException{ 
    	
    	// Path to the just created empty db
    	String outFileName = DB_PATH+dbName;
    	 
    	//Open the empty db as the output stream
    	OutputStream myOutput = new FileOutputStream(outFileName);
 
    	//transfer bytes from the inputfile to the outputfile
    	byte[] buffer = new byte[1024];
    	int length;
    	// Replaces the whole target file with the source, copied in 1 KB chunks.
    	InputStream myInput = new FileInputStream(file);
    	while ((length = myInput.read(buffer)) > 0){
    		myOutput.write(buffer, 0, length);
    	}
 
    	//Close the streams
    	myInput.close();
    	myOutput.flush();
    	myOutput.close();    
    }
 
    /**
     * Removes server1 up to one below the current version 2, then radiobox1 to radiobox15. Missing
     * files are skipped and a failed delete is ignored.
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
        String myPath = DB_PATH + dbName;
    	// The read-only handle is kept in myDataBase and released by close().
    	myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
 
    }
 
    @Override
	public synchronized void close() {
 
    	    // Closes the handle from openDataBase as well as any handle the helper opened.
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
 
	 public void deleteDatabase() throws Exception {
			File f=new File(DB_PATH+dbName);
			if (f.exists()) {
		    	System.out.println("Deleting " + dbName);
				f.delete();
			}	 
	 }
	 
}
