package com.talvidex.radiobox.dto;

/**
 * A timeline entry from the web service. streamId is an Integer (callers unbox it with
 * intValue()). type is 1 like, 2 comment, 3 favorite, 4 join, 5 listen, 6 create. insertDate is a
 * yyyyMMdd int and moment the seconds since midnight, as in DateDatabaseUtil. status starts at 0
 * (no metadata fetch started) and the list adapter sets it to 1.
 */
public class StreamTimeline {

	private Integer streamId;
	private String streamName;
	private String streamUrl;
	private int type;
	private String userNickname;
	private int insertDate;
	private int moment;
	private String currentMusic;
	private int status;

	public Integer getStreamId() {
		return streamId;
	}
	public String getStreamName() {
		return streamName;
	}
	public void setStreamName(String streamName) {
		this.streamName = streamName;
	}
	public void setStreamUrl(String streamUrl) {
		this.streamUrl = streamUrl;
	}
	public int getType() {
		return type;
	}
	public String getUserNickname() {
		return userNickname;
	}
	public int getInsertDate() {
		return insertDate;
	}
	public int getMoment() {
		return moment;
	}
	public String getCurrentMusic() {
		return currentMusic;
	}
	public void setCurrentMusic(String currentMusic) {
		this.currentMusic = currentMusic;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}

}
