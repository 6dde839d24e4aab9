package com.talvidex.radiobox.services;

import com.talvidex.radiobox.dto.StreamApproval;

import java.util.ArrayList;
import java.util.List;

/**
 * Client for the stream approval service; wsdlClass holds the service name with a "?wsdl" suffix.
 */
public class StreamApprovalServiceClient {
    public static final String wsdlClass = "StreamApprovalService?wsdl";

    public StreamApprovalServiceClient() {
    }

    /**
     * Request to get a stream approved on the app; currently does nothing
     * @param streamName
     * @param streamUrl
     * @param streamSite
     * @param catalogId
     * @param userId
     * @param androidApp
     * @param iosApp
     * @param wpApp
     * @param appDescription
     * @throws Exception
     */
    public void insertToApproval(String streamName, String streamUrl, String streamSite, Integer catalogId,
            Integer userId, Boolean androidApp, Boolean iosApp, Boolean wpApp, String appDescription) throws Exception {
    }

    /**
     * Returns a new empty list for any userId, including null; never returns null.
     */
    public List<StreamApproval> getApprovalByUser(Integer userId) {
	return new ArrayList<StreamApproval>();
    }
}
