/*
 * Pairs an image URL with its loaded bitmap; imageUrl has no setter, and bitmap stays null until
 * setBitmap.
 */
package com.talvidex.radiobox.dto;

import android.graphics.Bitmap;

public class StreamImageLink {

	private String imageUrl;
	private Bitmap bitmap;

	public String getImageUrl() {
		return imageUrl;
	}
	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

}
