package com.talvidex.radiobox.services;

public class StreamUserWishServiceClient {
    public static final String wsdlClass = "StreamUserWishService?wsdl";

    public StreamUserWishServiceClient() {
    }

    /**
     * Insert or updates a stream request from user (currently always succeeds)
     * @param userId
     * @param streamSite
     * @return
     */
    public boolean insertOrUpdateWish(Integer userId, String streamSite) {
	// Stores nothing, yet returns true for any input, including null arguments.
	return true;
    }
}
