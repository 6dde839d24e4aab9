/*
 * Loads the cover image for one auto stream off the UI thread. It takes the image from the
 * BitmapUtil cache when one is there; otherwise it downloads the coverImg URL, decodes it and
 * stores the result under the stream id. It then posts a task that shows the bitmap in the play
 * screen's background ImageView.
 */
package com.talvidex.radiobox.runnable;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.talvidex.radiobox.MainActivity;
import com.talvidex.radiobox.R;
import com.talvidex.radiobox.dto.AutoStream;
import com.talvidex.radiobox.engine.RadioBoxLog;
import com.talvidex.radiobox.util.BitmapUtil;

import java.io.InputStream;
import java.net.URL;

public class AutoStreamImageLinkRunnable implements Runnable {
	private MainActivity main;
	private AutoStream aStream;
	private Bitmap bitmap;

	public AutoStreamImageLinkRunnable(MainActivity mainActivity, AutoStream aStream) {
		this.main = mainActivity;
		this.aStream = aStream;
		this.bitmap = null;
	}

	@Override
	public void run() {
		try {
			// The cache is keyed by stream id, so a later run for the same stream skips the
			// network.
			if (BitmapUtil.containsAutoStreamBitmap(aStream.id)) {
				bitmap = BitmapUtil.getAutoStreamBitmap(aStream.id);
			} else {
				bitmap = BitmapFactory.decodeStream((InputStream) new URL(aStream.coverImg).getContent(), null, null);
				BitmapUtil.saveAutoStreamBitmap(aStream.id, bitmap);
			}
		} catch (Exception exception) {
			RadioBoxLog.getInstance().log(exception.getLocalizedMessage());
		} catch (OutOfMemoryError e) {
			RadioBoxLog.getInstance().log("OutofMemory - warning");
			// After an OutOfMemoryError the bitmap stays null, so the guard below skips the UI
			// update.
			System.gc();
		}

		final Runnable r = new Runnable() {
			public void run() {
				ImageView iv = (ImageView) main.playView.findViewById(R.id.playImageBackground);
				iv.setImageBitmap(bitmap);
				iv.setAdjustViewBounds(true);
				iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
			}
		};
		// A failed load or decode leaves bitmap null, and the current background image is then
		// left as it is.
		if (bitmap != null)
			main.runOnUiThread(r);
	}
}
