/*
 * Reads the server rows for a stream (id, quality, URL, protocol) from the server database table
 * and turns them into StreamServer objects, ordered by protocol ascending. Queries run only when
 * isServerOK is true, unless a caller of fillStreamServer passes ignoreServerValidation. The
 * constructor copies that flag from MainActivity when the context is one, and sets it to false
 * otherwise. fillStreamServer attaches the built list to the given Stream. If the query throws, it
 * logs the error and starts a background thread that fetches URLs from StreamServerServiceClient,
 * converts them with convertToStreamServer and stores them on the activity's listStreamServer.
 */
package com.talvidex.radiobox.business;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talvidex.radiobox.MainActivity;
import com.talvidex.radiobox.dto.Stream;
import com.talvidex.radiobox.dto.StreamServer;
import com.talvidex.radiobox.engine.RadioBoxLog;
import com.talvidex.radiobox.services.StreamServerServiceClient;

import java.util.ArrayList;
import java.util.List;

public class StreamServerBO  extends AbstractBO {

	public static String TABLE_NAME = "stream_server";
	
	/**
	 * Set once at construction; later changes to the activity's own flag are not seen here.
	 */
	public boolean isServerOK;
	
	
	public StreamServerBO(Context context) {
		super(context);
		
		if(context instanceof MainActivity){
			isServerOK = ((MainActivity)context).isServerOK;
		}else{
			isServerOK = false;
		}
	}
	
	/**
	 * Returns an empty list, without touching the database, when isServerOK is false or idStream
	 * is null; failures are not caught here.
	 */
	public ArrayList<StreamServer> getStreamServer(Integer idStream){

		ArrayList <StreamServer> list = new ArrayList <StreamServer>();
			
		if ( isServerOK  && idStream != null){
			
			String columns[] = {"id_stream_server","stream_quality","stream_url","protocol"};
			// The id is written as a quoted literal, so 42 becomes id_stream = '42'.
			String where = "id_stream = '"+idStream+"'";
			String orderBy = " protocol ASC";
			
			SQLiteDatabase db = getReadableServerDatabase();

			Cursor cursor = db.query(TABLE_NAME,columns,where,null, null, null, orderBy);
					
			if (cursor.getCount()> 0)
			{	
				cursor.moveToFirst();
				
				while ( !cursor.isAfterLast()){
					
					// Columns are read by index in the order of the columns array above.
					Integer idStreamServer = 	Integer.valueOf(cursor.getInt(0));
					Integer streamQuality =  	Integer.valueOf(cursor.getInt(1));
					String streamUrl 	=		cursor.getString(2);		
					Integer protocol 	= 		Integer.valueOf(cursor.getInt(3));						
					StreamServer streamServer = new StreamServer(idStreamServer, idStream, streamQuality, protocol, streamUrl);
					list.add(streamServer);
					
					cursor.moveToNext();
				}
			}
			
			// The cursor is closed before its database.
			cursor.close();
			db.close();
		}
		
		return list;
	}
	
	public Stream fillStreamServer(Stream stream){
		return fillStreamServer(stream, false);
	}
	
	/**
	 * With a null stream nothing is queried and null is returned.
	 */
	public Stream fillStreamServer(Stream stream, boolean ignoreServerValidation){

		ArrayList <StreamServer> list = new ArrayList <StreamServer>();
		
		try
		{
			if ((isServerOK || ignoreServerValidation) && stream != null){
			
				String columns[] = {"id_stream_server","stream_quality","stream_url","protocol"};
				String where = "id_stream = '"+stream.getId()+"'";
				String orderBy = " protocol ASC";
				
				SQLiteDatabase db = getReadableServerDatabase();

				Cursor cursor = db.query(TABLE_NAME,columns,where,null, null, null, orderBy);
				
				if (cursor.getCount()> 0)
				{	
					cursor.moveToFirst();
					
					while ( !cursor.isAfterLast()){
						
						Integer idStreamServer = 	Integer.valueOf(cursor.getInt(0));
						Integer streamQuality =  	Integer.valueOf(cursor.getInt(1));
						String streamUrl 	=		cursor.getString(2);		
						Integer protocol 	= 		Integer.valueOf(cursor.getInt(3));						
						StreamServer streamServer = new StreamServer(idStreamServer, Integer.valueOf(stream.getId()), streamQuality, protocol, streamUrl);
						list.add(streamServer);
						
						cursor.moveToNext();
					}
				}
				
				cursor.close();
				db.close();
			}
		}catch (final Exception e) {
			
			// The fallback uses the activity's streamId and writes main.listStreamServer from
			// another thread. The method does not wait for it, so the returned Stream holds only
			// the rows read before the failure.
			final MainActivity main = (MainActivity) this.getContext(); 
			RadioBoxLog.getInstance().error(e.getLocalizedMessage());
			
			new Thread(
		    	    new Runnable() { 
		    	        public void run() { 
		    	        	
		    	        	StreamServerServiceClient sssc = new StreamServerServiceClient();					
							main.listStreamServer = convertToStreamServer(main.streamId, sssc.getStreamServer(main.streamId));
		    	        }
		    	    }).start();
			
			RadioBoxLog.getInstance().log("##Get server oN SERVER");
		}

		
		// When no query ran, the stream still gets an empty list rather than keeping its previous
		// one.
		if (stream != null){
			stream.setListStreamServer(list);
		}
		
		return stream;
	}

	
	
	/**
	 * Each URL becomes one server with fixed protocol 1 and quality 96, keeping the order of
	 * urls.
	 */
	public static List<StreamServer> convertToStreamServer(Integer streamId, List<String>  urls ){
		ArrayList<StreamServer> arrayList = new ArrayList<StreamServer>();
		
		// Ids follow the order of urls starting at 1; for example, two URLs get ids 1 and 2.
		int idServerStream = 1;
		for(String url: urls){
			StreamServer ss =  new StreamServer();
			ss.setIdServerStream(idServerStream);
			ss.setIdStream(streamId);
			ss.setProtocol(1);
			ss.setStreamQuality(96);
			ss.setStreamUrl(url);
			
			arrayList.add(ss);
			idServerStream++;
		}
		return arrayList;
	}
}
