package com.talvidex.radiobox.dto;

/**
 * A comment from the comment web service. Date and time come already formatted for display.
 */
public class StreamComment {

	private int streamId;
	private int userId;
	private int seq;
	private String userNickname;
	private String comment;
	private String formattedDate;
	private String formattedTime;

	public int getStreamId() {
		return streamId;
	}
	public int getUserId() {
		return userId;
	}
	public int getSeq() {
		return seq;
	}
	public String getUserNickname() {
		return userNickname;
	}
	public String getComment() {
		return comment;
	}
	public String getFormattedDate() {
		return formattedDate;
	}
	public String getFormattedTime() {
		return formattedTime;
	}

}
