/*
 * Finds the ids of streams similar to a given one, with an optional result limit. The one-argument
 * form passes a limit of 18, and both forms return an empty list.
 */
package com.talvidex.radiobox.services;

import java.util.ArrayList;
import java.util.List;

public class StreamSimilarServiceClient {
    public static final String wsdlClass = "StreamSimilarService?wsdl";

    public StreamSimilarServiceClient() {
    }

    public List<Integer> getSimilar(Integer streamId) {
	return getSimilar(streamId, 18);
    }
    public List<Integer> getSimilar(Integer streamId, int limit) {
	return new ArrayList<Integer>();
    }
}
