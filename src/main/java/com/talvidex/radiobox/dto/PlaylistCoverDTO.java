/*
 * Pairs a song text with a cover image URL; both start as empty strings, so the getters return
 * non-null values until a caller sets null.
 */
package com.talvidex.radiobox.dto;

public class PlaylistCoverDTO {

	private String song = "";
	private String coverImageUrl = "";
	
	public String getCoverImageUrl() {
		return coverImageUrl;
	}
	public void setCoverImageUrl(String coverImageUrl) {
		this.coverImageUrl = coverImageUrl;
	}
	public String getSong() {
		return song;
	}
	public void setSong(String song) {
		this.song = song;
	}
	
	
}
