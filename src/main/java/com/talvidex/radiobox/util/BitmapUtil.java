/*
 * Reads, checks and writes logo images on external storage, under radiobox/logo, with the
 * extension .rbi. Stream logos are named by stream id, and auto-stream logos by "autostream_" plus
 * their id. Each save runs on a new thread, so the call returns before the file exists, and a
 * contains check made right after it may still be false. Stream logos are written as PNG and
 * auto-stream logos as JPEG, though both use the same extension.
 */
package com.talvidex.radiobox.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.talvidex.radiobox.engine.RadioBoxLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class BitmapUtil {
	/**
	 * Returns null when the file is missing or cannot be decoded, because decodeFile returns null
	 * in those cases. It also returns null when decoding runs out of memory, since that error is
	 * caught.
	 */
	public static Bitmap getBitmap(int id) {
		
		Bitmap myBitmap = null;
		try {
			String path = Environment.getExternalStorageDirectory().getPath() + File.separator
					+ "radiobox" + File.separator + "logo" + File.separator + id	+ ".rbi";
						
			myBitmap = BitmapFactory.decodeFile(path);
		} catch (OutOfMemoryError ome) {
						
		}
		return myBitmap;
		
	}

	public static boolean containsBitmap(Integer id) {
		String path = Environment.getExternalStorageDirectory().getPath() + File.separator
				+ "radiobox" + File.separator + "logo" + File.separator + id	+ ".rbi";

		File f = new File(path);
		
		return f.exists();
	}
	
	/**
	 * Compresses and writes on a background thread, so bmp must not be recycled or changed until
	 * the write is done.
	 */
	public static void saveBitmap(final int streamId, final Bitmap bmp) {
		Runnable r = new Runnable(){
			@Override
			public void run() {
				String path = Environment.getExternalStorageDirectory().getPath() + File.separator
						+ "radiobox" + File.separator;
				File radioboxDir = new File(path);
				// mkdir creates only one level, so the radiobox directory has to exist before logo
				// is created under it.
				if (!radioboxDir.exists()){
					radioboxDir.mkdir();
				}
					
				path = path	+ "logo" + File.separator;

				File directory = new File(path);
				if (!directory.exists()){
					directory.mkdir();
				}
				
				path = path + streamId + ".rbi";

			    final File logoFile = new File(path);
			    try {

					final OutputStream outStream = new FileOutputStream(logoFile);
					// PNG is lossless, so the quality value of 60 has no effect here.
					bmp.compress(Bitmap.CompressFormat.PNG, 60, outStream);
					outStream.flush();
					outStream.close();
					RadioBoxLog.getInstance().log("Logo file saved");
			    } catch (Exception e) {
			    	// Failures are only logged; the caller gets no signal that the save failed.
			    	RadioBoxLog.getInstance().error(e.getMessage());
			    	e.printStackTrace();
			    }
			}
		};
		new Thread(r).start();
	}

	
	public static Bitmap getAutoStreamBitmap(int autoStreamId) {
		String path = Environment.getExternalStorageDirectory().getPath() + File.separator
				+ "radiobox" + File.separator + "logo" + File.separator + "autostream_"
				+ autoStreamId	+ ".rbi";
		
		// Unlike getBitmap, this method does not catch OutOfMemoryError, so that error reaches the
		// caller.
		Bitmap myBitmap = BitmapFactory.decodeFile(path);
		return myBitmap;
	}

	public static boolean containsAutoStreamBitmap(Integer autoStreamId) {
		String path = Environment.getExternalStorageDirectory().getPath() + File.separator
				+ "radiobox" + File.separator + "logo" + File.separator + "autostream_" + autoStreamId + ".rbi";
		File f = new File(path);
		
		return f.exists();
	}

	
	public static void saveAutoStreamBitmap(final int autoStreamId, final Bitmap bmp) {
	Runnable r = new Runnable(){
		@Override
		public void run() {
			String path = Environment.getExternalStorageDirectory().getPath() + File.separator
					+ "radiobox" + File.separator;
			File radioboxDir = new File(path);
			if (!radioboxDir.exists()){
				radioboxDir.mkdir();
			}
				
			path = path	+ "logo" + File.separator;

			File directory = new File(path);
			if (!directory.exists()){
				directory.mkdir();
			}
			
			path = path + "autostream_" + autoStreamId + ".rbi";

		    final File logoFile = new File(path);
		    try {

				final OutputStream outStream = new FileOutputStream(logoFile);
				// JPEG does use the quality value, so auto-stream logos are stored lossy at
				// quality 60.
				bmp.compress(Bitmap.CompressFormat.JPEG, 60, outStream);
				outStream.flush();
				outStream.close();
				RadioBoxLog.getInstance().log("Auto Logo file saved");
		    } catch (Exception e) {
		    	RadioBoxLog.getInstance().error(e.getMessage());
		    	e.printStackTrace();
		    }
		}
	};
	new Thread(r).start();
}
}
