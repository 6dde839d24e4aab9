/*
 * Lists image links for a stream by stream id; every call returns a new, empty list whatever the
 * id.
 */
package com.talvidex.radiobox.services;

import com.talvidex.radiobox.dto.StreamImageLink;

import java.util.ArrayList;
import java.util.List;

public class StreamImageLinkServiceClient {
    public static final String wsdlClass = "StreamImageLinkService?wsdl";

    public StreamImageLinkServiceClient() {
    }

    public List<StreamImageLink> getLinkImagesByStream(int streamId) {
	return new ArrayList<StreamImageLink>();
    }
}
