package com.talvidex.radiobox.dto;

/**
 * Both getters turn null into "", so the playlist columns never get NULL.
 */
public class Music {

	private String title;
	private String artist;

	public Music(String title, String artist) {
		this.title = title;
		this.artist = artist;
	}

	public String getTitle() {
		return title != null ? title : "";
	}
	public String getArtist() {
		return artist != null ? artist : "";
	}

}
