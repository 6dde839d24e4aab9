/*
 * Accepts a stream bug report keyed by user, stream and bug type; insert has an empty body.
 */
package com.talvidex.radiobox.services;

public class StreamBugServiceClient {
    public static final String wsdlClass = "StreamBugService?wsdl";

    public StreamBugServiceClient() {
    }

    public void insert(Integer userId, Integer streamId, Integer typeBugId) {
    }
}
