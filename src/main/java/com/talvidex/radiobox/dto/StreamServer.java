/*
 * Describes one server entry for a stream: its own id, a stream id, Integer quality and protocol
 * values, and the URL string.
 */
package com.talvidex.radiobox.dto;

public class StreamServer {
	
	/**
	 * All Integer wrappers, so any of them may be null, depending on which constructor was used.
	 */
	private Integer idServerStream;
	private Integer idStream;
	private Integer streamQuality;
	private Integer protocol;
	private String streamUrl;

	/**
	 * Leaves every field null.
	 */
	public StreamServer(){
		
	}

	/**
	 * Sets only idServerStream; the stream id, quality, protocol and URL stay null.
	 */
	public StreamServer(Integer idServerStream){
		this.idServerStream = idServerStream;
	}
	
	/**
	 * Argument order matches the field declarations; the four Integer parameters come first, and
	 * any two of them can be swapped without a compile error.
	 */
	public StreamServer(Integer idServerStream, Integer idStream, Integer streamQuality, Integer protocol, String streamUrl){
		this.idServerStream = idServerStream;
		this.idStream = idStream;
		this.streamQuality = streamQuality;
		this.protocol = protocol;
		this.streamUrl = streamUrl;
	}

	public Integer getIdServerStream() {
		return idServerStream;
	}

	public void setIdServerStream(Integer idServerStream) {
		this.idServerStream = idServerStream;
	}

	public Integer getIdStream() {
		return idStream;
	}

	public void setIdStream(Integer idStream) {
		this.idStream = idStream;
	}

	public Integer getStreamQuality() {
		return streamQuality;
	}

	public void setStreamQuality(Integer streamQuality) {
		this.streamQuality = streamQuality;
	}

	public Integer getProtocol() {
		return protocol;
	}

	public void setProtocol(Integer protocol) {
		this.protocol = protocol;
	}

	public String getStreamUrl() {
		return streamUrl;
	}

	public void setStreamUrl(String streamUrl) {
		this.streamUrl = streamUrl;
	}

	
}
