/*
 * Protocol kinds for stream servers, each holding a fixed int code from 0 to 9, which getType
 * returns.
 */
package com.talvidex.radiobox.engine;

public enum ProtocolTypes {
	
	SHOUTCAST(0),
	ICECAST(1),
	HTTP(2),
	PLAINHTTP(3),
	RTMP(4),
	ICYX(5),
	MMS(6),
	RTSP(7),
	UL(8),
	UNKNOW(9);
	
	private int type;
	
	private ProtocolTypes(int type) {
		this.type = type;
	}
	
	public int getType() {
		return this.type;
	}
	
}
