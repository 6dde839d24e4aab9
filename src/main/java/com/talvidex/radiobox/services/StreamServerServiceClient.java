/*
 * Looks up server entries for a stream id as strings; every id gives a new empty list.
 */
package com.talvidex.radiobox.services;

import java.util.ArrayList;
import java.util.List;

public class StreamServerServiceClient {
    public static final String wsdlClass = "StreamServerService?wsdl";

    public StreamServerServiceClient() {
    }

    public List<String> getStreamServer(Integer streamId) {
	return new ArrayList<String>();
    }
}
