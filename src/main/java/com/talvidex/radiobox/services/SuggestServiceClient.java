/*
 * Takes a user's free-text suggestion with the user id; the call does nothing.
 */
package com.talvidex.radiobox.services;

public class SuggestServiceClient {
    public static final String wsdlClass = "SuggestService?wsdl";

    public SuggestServiceClient() {
    }

    public void sendSuggest(int userId, String comment) {
    }
    
}
