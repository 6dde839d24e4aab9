/*
 * Holds one played-song entry with an id, an int date and an int time, and formats those ints for
 * display as day/month/year and hours:minutes.
 */
package com.talvidex.radiobox.dto;

import java.text.DecimalFormat;

public class StreamPlaylist {
	
	
	
	private int id;
	private int date;
	private int time;
	private String title;
	private String artist;
	
	/**
	 * Title and artist become "", so toString then yields " - ".
	 */
	public StreamPlaylist(int id,int date, int time) {
		this.id = id;
		this.date = date;
		this.time = time;
		this.title = "";
		this.artist = "";
	}
	
	public StreamPlaylist(int id,int date, int time, String title, String artist) {
		this.id = id;
		this.date = date;
		this.time = time;
		this.title = title;
		this.artist = artist;
	}
	
	/**
	 * Pads date to eight digits and reorders them as digits 7-8, 5-6, then 1-4, joined by slashes;
	 * 1234567 becomes "01234567" and then "67/45/0123".
	 */
	public String getFormattedDate(){
		DecimalFormat df = new DecimalFormat("00000000");
		String t = df.format(date);
		
		return t.substring(6,8) + "/" + t.substring(4,6) + "/" + t.substring(0, 4);
	}
	
	public String getFormattedTime(){
		// Pads time to four digits and splits after the second; 930 becomes "0930" and then
		// "09:30", while a value with more digits keeps all of the extra digits after the colon.
		DecimalFormat df = new DecimalFormat("0000");
		String t = df.format(time);
		return t.substring(0,2) + ":" + t.substring(2);
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getDate() {
		return date;
	}

	public void setDate(int date) {
		this.date = date;
	}

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getArtist() {
		return artist;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}

	@Override
	public String toString() {
		return title + " - " + artist;
	}
	
	
	
}
