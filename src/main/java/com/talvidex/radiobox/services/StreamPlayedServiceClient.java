/*
 * Records that a user played a stream; addPlayed has an empty body.
 */
package com.talvidex.radiobox.services;

public class StreamPlayedServiceClient {
    public static final String wsdlClass = "StreamPlayedService?wsdl";

    public StreamPlayedServiceClient() {
    }

    public void addPlayed(Integer userId, Integer streamId) {
    }
    
}
