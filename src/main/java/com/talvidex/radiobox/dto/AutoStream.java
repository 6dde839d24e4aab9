package com.talvidex.radiobox.dto;

import android.graphics.Bitmap;

import java.util.List;

/**
 * A hard-coded station filled field by field by AutoStreamBO. state starts at 0 (no cover
 * requested); the list adapter sets it to -1 once it starts the cover fetch.
 */
public class AutoStream {

	public int id;
	public String style;
	public String description;
	public List<StreamServer> streamUrl;
	public String coverImg;
	public String currentMusic;
	public Bitmap bitmap;
	public int state = 0;

	public int getId() {
		return id;
	}
	public String getStyle() {
		return style;
	}
	public String getDescription() {
		return description;
	}
	public String getCurrentMusic() {
		return currentMusic;
	}

	/**
	 * A Stream with this id (no 1000000 offset), description as its name and streamUrl as its
	 * server list. The list is shared, not copied. Every other Stream field keeps its default.
	 */
	public Stream toStream() {
		Stream stream = new Stream(id);
		stream.setStreamName(description);
		stream.setListStreamServer(streamUrl);
		return stream;
	}

}
