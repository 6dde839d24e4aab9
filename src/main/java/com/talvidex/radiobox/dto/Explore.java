/*
 * Carries one stream entry as a mutable bean: ids and texts, an image URL with its search
 * reference, an in-memory cover Bitmap, a list of StreamServer entries and two int states, all
 * reached only through plain getters and setters.
 */
package com.talvidex.radiobox.dto;

import android.graphics.Bitmap;

import java.util.List;

public class Explore {
	
	/**
	 * Boxed Integer, so the id and type stay null until set, whereas the two int state fields
	 * below start at 0.
	 */
	private Integer streamId;
	private Integer streamType;
	private String streamTitle;
	private String streamCaption;
	private String imageUrl;
	private String imageSearchReference;
	/**
	 * Holds the decoded pixels, so each instance keeps that Bitmap memory alive until the field is
	 * replaced or cleared.
	 */
	private Bitmap bitmapCover;
	private int streamState = 0;
	/**
	 * Holds StreamServer objects rather than one URL string, and stays null until setStreamUrl is
	 * called.
	 */
	private List<StreamServer> streamUrl;
	private int musicState = 0;
	
	public Integer getStreamId() {
		return streamId;
	}
	public void setStreamId(Integer streamId) {
		this.streamId = streamId;
	}
	public Integer getStreamType() {
		return streamType;
	}
	public void setStreamType(Integer streamType) {
		this.streamType = streamType;
	}
	public String getStreamTitle() {
		return streamTitle;
	}
	public void setStreamTitle(String streamTitle) {
		this.streamTitle = streamTitle;
	}
	public String getStreamCaption() {
		return streamCaption;
	}
	public void setStreamCaption(String streamCaption) {
		this.streamCaption = streamCaption;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public String getImageSearchReference() {
		return imageSearchReference;
	}
	public void setImageSearchReference(String imageSearchReference) {
		this.imageSearchReference = imageSearchReference;
	}
	public Bitmap getBitmapCover() {
		return bitmapCover;
	}
	public void setBitmapCover(Bitmap bitmapCover) {
		this.bitmapCover = bitmapCover;
	}
	
	public int getStreamState() {
		return streamState;
	}
	
	public void setStreamState(int streamState) {
		this.streamState = streamState;
	}
	
	public List<StreamServer> getStreamUrl() {
		return streamUrl;
	}
	
	public void setStreamUrl(List<StreamServer> streamUrl) {
		this.streamUrl = streamUrl;
	}
	
	public int getMusicState() {
		return musicState;
	}
	
	public void setMusicState(int musicState) {
		this.musicState = musicState;
	}
}
