/*
 * Fetches up to a requested number of stream timeline entries; the call returns a new empty list
 * whatever the size.
 */
package com.talvidex.radiobox.services;

import com.talvidex.radiobox.dto.StreamTimeline;

import java.util.ArrayList;
import java.util.List;

public class StreamTimelineServiceClient {
    public static final String wsdlClass = "StreamTimelineService?wsdl";

    public StreamTimelineServiceClient() {
    }

    public List<StreamTimeline> getTimeline(int size) throws Exception {
	return new ArrayList<StreamTimeline>();
    }
}
