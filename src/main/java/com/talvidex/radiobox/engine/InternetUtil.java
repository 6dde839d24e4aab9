/*
 * Network helpers: connectivity checks through ConnectivityManager, and HTTP fetches that read a
 * URL's response body into a String. The fetch methods open a URLConnection and hand its stream to
 * a converter, which reads lines with the platform default charset and closes the stream in its
 * finally block. Failures are logged or printed and come back as an empty string rather than an
 * exception, so callers cannot tell an error from an empty body.
 */
package com.talvidex.radiobox.engine;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

public class InternetUtil {
	
	public static boolean isOnline(Context context) {
		
	    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    // When there is no active network the call returns null, which counts as offline; a
	    // network that is still connecting counts as online.
	    if (netInfo != null && netInfo.isConnectedOrConnecting()) {
	        return true;
	    }
	    return false;
	}
	
	public static boolean isWifiConnected(Context context) {
		
		ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

	    // Checks only the Wi-Fi network's state, whichever network is active.
	    if (mWifi.isConnected()) {
			RadioBoxLog.getInstance().log("%%%%isOverWifi");
	        return true;
	    }
		RadioBoxLog.getInstance().log("%%%%isOverWifi");
	    return false;
	}
	
    public static String convertStreamToString(InputStream input)
    {
               BufferedReader reader = new BufferedReader(new InputStreamReader(input));
               StringBuilder sBuf = new StringBuilder();

               String line = null;
               try {
                       // Lines are appended without separators, so a multi-line body comes back
                       // joined into one line; on an IOException the text read so far is returned.
                       while ((line = reader.readLine()) != null)
                       {
                               sBuf.append(line);
                       }
               } catch (IOException e) {
                       Log.e(e.getMessage(), "Google parser, stream2string");
               } finally{
                       try {
                               input.close();
                       } catch (IOException e) {
                               Log.e(e.getMessage(), "Google parser, stream2string");
                       }
               }
               return sBuf.toString();
    }
    
    /**
     * No timeouts are set here, so the connection uses URLConnection's defaults.
     */
    public static String getSourceFromURI(String url){
        
        String source = "";
        try {
                URL feedUrl = new URL(url);
                InputStream input = feedUrl.openConnection().getInputStream();
                source = convertStreamToString(input);
        } catch(Exception e) {
            e.printStackTrace();
        }
        return source;
    }
    
    // Reads only the first line of the response
    public static String getFirstLineSourceFromURI(String url){
      // Uses 20 seconds for both the connect timeout and the read timeout.
      return getFirstLineSourceFromURI(url, 20000);
    }
    public static String getFirstLineSourceFromURI(String url, int timeoutMilliseconds){
        
        String source = "";
        try {
                URL feedUrl = new URL(url);
                URLConnection connection = feedUrl.openConnection();
                // Both limits take the same value; a timeout surfaces as an exception and yields
                // an empty string.
                connection.setConnectTimeout(timeoutMilliseconds);
                connection.setReadTimeout(timeoutMilliseconds);
                InputStream input = connection.getInputStream();
                source = convertFirstLineStreamToString(input);
        } catch(Exception e) {
            e.printStackTrace();
        }
        return source;
    }
    public static String convertFirstLineStreamToString(InputStream input)
    {
               BufferedReader reader = new BufferedReader(new InputStreamReader(input));
               StringBuilder sBuf = new StringBuilder();

               String line = null;
               int cont = 0;
               try {
                       // An empty stream leaves the builder empty, so an empty string is returned.
                       while ((line = reader.readLine()) != null)
                       {
                               sBuf.append(line);
                               // Stop after the first line
                               if(++cont == 1) break;
                       }
               } catch (IOException e) {
                       Log.e(e.getMessage(), "Google parser, stream2string");
               } catch (OutOfMemoryError e) {
                 // An out-of-memory error while reading discards any partial text; the finally
                 // block still closes the stream.
                 System.gc();
                 return "";
               } finally{
                       try {
                               input.close();
                       } catch (IOException e) {
                               Log.e(e.getMessage(), "Google parser, stream2string");
                       }
               }
               return sBuf.toString();
    }

}
