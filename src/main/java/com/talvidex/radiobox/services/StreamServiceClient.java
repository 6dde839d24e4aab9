package com.talvidex.radiobox.services;

import com.talvidex.radiobox.dto.Stream;

import java.util.ArrayList;
import java.util.List;

/**
 * Webservice client for stream data
 */
public class StreamServiceClient {
    public static final String wsdlClass = "StreamService?wsdl";
    
    public StreamServiceClient() {
    }

    /**
     * Returns the count of available streams (currently always 0)
     * @return
     */
    public Integer getCountStreamAvailable() {
	// Always 0, independent of what getStreamList returns.
	return 0;
    }

    /**
     * Returns the streams updated until the given date (currently always empty)
     * @param date
     * @return
     */
    public List<Stream> getListOfStreamsUpdateUntilDate(int date) throws Exception {
	return new ArrayList<Stream>();
    }
    
    /**
     * Convert the protocol informed to integer value
     * 
     * @param protocol
     * @return integer code for protocol
     */
    public static Integer convertProtocol(String protocol) {
	// Matching ignores case, so "RTMP" and "rtmp" both give 4; any name not listed gives 9, e.g.
	// "udp". A null protocol throws NullPointerException at the first comparison. Codes run 0 to 9
	// in branch order.
	Integer protocolCode;
	if (protocol.equalsIgnoreCase("shoutcast")) {
	    protocolCode = 0;
	} else if (protocol.equalsIgnoreCase("icecast")) {
	    protocolCode = 1;
	} else if (protocol.equalsIgnoreCase("http")) {
	    protocolCode = 2;
	} else if (protocol.equalsIgnoreCase("plain http")) {
	    protocolCode = 3;
	} else if (protocol.equalsIgnoreCase("rtmp")) {
	    protocolCode = 4;
	} else if (protocol.equalsIgnoreCase("icyx")) {
	    protocolCode = 5;
	} else if (protocol.equalsIgnoreCase("mms")) {
	    protocolCode = 6;
	} else if (protocol.equalsIgnoreCase("rtsp")) {
	    protocolCode = 7;
	} else if (protocol.equalsIgnoreCase("ul")) {
	    protocolCode = 8;
	} else {
	    protocolCode = 9;
	}
	return protocolCode;
    }
    
    /**
     * Returns the stream list starting at the given position (currently always empty)
     * @return
     */
    public List<Stream> getStreamList(int startPosition) {
	return new ArrayList<Stream>();
    }
}
