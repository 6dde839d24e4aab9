/*
 * Downloads the archive over HTTPS into a uniquely named temporary file in the cache directory,
 * unzips it into that same directory, and derives the database file's path from dbName. zipFile is
 * set only by downloadDatabase and dbFile only by decompressDatabase, so the later methods depend
 * on that order. The unzip helper is static and works on any archive path and target folder.
 */
package com.talvidex.radiobox.database.server;

import com.talvidex.radiobox.MainActivity;
import com.talvidex.radiobox.R;
import com.talvidex.radiobox.engine.InternetUtil;
import com.talvidex.radiobox.engine.RadioBoxLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Fetches a zipped database into the app cache directory and unpacks it there. Call
 * downloadDatabase, then decompressDatabase, before getDBFile or removeFiles.
 */
public class ServerDatabaseDownload {
	
	private final MainActivity context;
	
	/**
	 * Null until downloadDatabase creates the temporary archive.
	 */
	private File zipFile;
	/**
	 * Null until decompressDatabase runs; getDBFile returns it as is.
	 */
	private File dbFile;
	private String dbName;
	
    public ServerDatabaseDownload(MainActivity myContext, String dbName) { 
    	this.dbName=dbName;
    	context = myContext;
    }	
    
    /**
     * Both fields must already be set; called earlier, this throws NullPointerException.
     */
    public void removeFiles(){
    	dbFile.delete();
    	zipFile.delete();
    }
    
	public void downloadDatabase() throws Exception {
		boolean isWifi = InternetUtil.isWifiConnected(context);
		
		// Read timeout in milliseconds: 40 s by default, 20 s when Wi-Fi is connected.
		int timeout = 40000;
		if (isWifi) {
			timeout = 20000;
		}
		
		InputStream input = null;
		OutputStream output = null;
		HttpURLConnection connection = null;
	    try {			    	
	    	RadioBoxLog.getInstance().log(context.getResources().getString(R.string.connect_server_try));

	    	URL url = new URL("https://www.dropbox.com/s/k9tfrs9bby46arv/server2.zip");
	        connection = (HttpURLConnection) url.openConnection();
	
	        connection.setReadTimeout(timeout);

			connection.connect();

			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
			{
				RadioBoxLog.getInstance().log(context.getResources().getString(R.string.connected_server));				
			}
	
			connection.getContentLength();

			input = connection.getInputStream();		

			File outputDir = context.getCacheDir();
			// A fresh file on each call, with dbName as prefix; only the latest one is kept in
			// zipFile.
			zipFile = File.createTempFile(dbName, "zip", outputDir);
			
			output = new FileOutputStream(zipFile);
						
			byte data[] = new byte[4096];
			long total = 0;
			int count;
			// Copies in 4 KB chunks until read returns -1 at end of stream.
			while ((count = input.read(data)) != -1) {
			    total += count;

			    output.write(data, 0, count);
			}
						
	    } finally {
	        // Close failures are swallowed so they cannot replace an exception thrown in the try
	        // block, and the connection is still released afterwards.
	        try {
	            if (output != null)
	                output.close();
	            if (input != null)
	                input.close();
	        }
	        catch (IOException ignored) {
	        }
	
	        if (connection != null)
	            connection.disconnect();
	    }				
	}
	
	public void decompressDatabase() throws Exception {
		RadioBoxLog.getInstance().log("Descompress data");
		String filename = zipFile.getAbsolutePath();		
		File outputDir = context.getCacheDir();
		
		// The trailing slash matters because unzip builds each output path by plain concatenation
		// with the entry name.
		unzip(filename,outputDir.getAbsolutePath()+"/");
		
		
		// Expects the archive to hold an entry named dbName plus .db at its top level; for
		// example, dbName server2 gives cache/server2.db. Whether that file exists is not checked.
		dbFile= new File(outputDir.getAbsoluteFile()+"/"+dbName+".db");				
	}
	
	public File getDBFile() {
		return dbFile;
	}
		
	/**
	 * Any exception inside is caught and printed, so callers such as decompressDatabase see no
	 * failure from a bad or missing archive.
	 */
	public static void unzip(String zipFile, String location) throws IOException { 
		try  { 
			File f = new File(location); 
			if(!f.isDirectory()) { 
				f.mkdirs(); 
			} 
			ZipInputStream zin = new ZipInputStream(new FileInputStream(zipFile));
			try { 
				ZipEntry ze = null; 
				while ((ze = zin.getNextEntry()) != null) { 					
					// Example: with location /data/cache/, an entry ../x resolves to /data/x and
					// is skipped, while db/x stays under the target and is kept.
					String path = location + ze.getName(); 
					
					// Skip entries that would land outside the target directory
					if (!new File(path).getCanonicalPath().startsWith(new File(location).getCanonicalPath() + File.separator)) {
						continue;
					}
					
					if (ze.isDirectory()) { 
						File unzipFile = new File(path); 
						if(!unzipFile.isDirectory()) { 
							unzipFile.mkdirs(); 
						} 
					}
					else { 						
						// Overwrites any existing file of the same name rather than appending to
						// it.
						FileOutputStream fout = new FileOutputStream(path, false); 
						try { 
							byte[] buf = new byte[4096];
							int r;
							while ((r = zin.read(buf)) != -1) { 
								fout.write(buf, 0, r);
							}
							zin.closeEntry();
						} finally { 
							fout.close(); 
						} 						
					} 
				} 
			}
			finally { 
				zin.close(); 
			} 
		} 
		catch (Exception e) { 
			e.printStackTrace();
		} 		
	}
	
	
	
	
}
