/*
 * Supplies ranked stream score lists for hot and for positively scored streams; both methods
 * return a new empty list on every call.
 */
package com.talvidex.radiobox.services;

import com.talvidex.radiobox.dto.StreamScore;

import java.util.ArrayList;
import java.util.List;

public class StreamScoreServiceClient {
    public static final String wsdlClass = "StreamScoreService?wsdl";
    
    public StreamScoreServiceClient() {
    }

    public List<StreamScore> getHotStreams() {
	return new ArrayList<StreamScore>();
    }
    
    public List<StreamScore> getPositiveScore() {
	return new ArrayList<StreamScore>();
    }

}
