/*
 * Downloads the image at the link's URL, decodes it into a Bitmap stored on the link, and records
 * that URL on MainActivity as the current stream image. It then asks the activity, on the UI
 * thread, to render the link in the play gallery.
 */
package com.talvidex.radiobox.runnable;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.talvidex.radiobox.MainActivity;
import com.talvidex.radiobox.dto.StreamImageLink;

import java.io.InputStream;
import java.net.URL;

public class StreamImageBitmapLinkRunnable implements Runnable {

	private MainActivity main;
	private StreamImageLink sil;
	
	public StreamImageBitmapLinkRunnable(MainActivity main, StreamImageLink sil) {
		
		this.main = main;
		
		this.sil = sil;		
	}
	
	@Override
	public void run() {
		try {
			Bitmap bitmap = BitmapFactory.decodeStream((InputStream) new URL(sil.getImageUrl()).getContent());
			sil.setBitmap(bitmap);
			main.streamImageLink = sil.getImageUrl();	    	
		} catch (Exception ers) {
			ers.printStackTrace();
		} catch (OutOfMemoryError oomre) {
			oomre.printStackTrace();
		}
		
		Runnable r = new Runnable() {
			
			@Override
			public void run() {
				main.renderPlayGalleryBitmap(sil);
			}
		};
		
		main.runOnUiThread(r);
	}
}
