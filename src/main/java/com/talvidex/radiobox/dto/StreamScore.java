/*
 * Pairs a stream id with an Integer score; neither constructor sets the Stream field, so it stays
 * null until setStream is called.
 */
package com.talvidex.radiobox.dto;

public class StreamScore {
	
	private Integer streamId;
	private Integer score;
	private Stream stream;

	/**
	 * Leaves all three fields null.
	 */
	public StreamScore(){
		
	}
	
	public StreamScore(Integer streamId, Integer score){
		this.streamId = streamId;
		this.score = score;
	}

	public Integer getStreamId() {
		return streamId;
	}

	public void setStreamId(Integer streamId) {
		this.streamId = streamId;
	}

	public Integer getScore() {
		return score;
	}

	public void setScore(Integer score) {
		this.score = score;
	}
	
	public Stream getStream() {
		return stream;
	}

	public void setStream(Stream stream) {
		this.stream = stream;
	}
}
