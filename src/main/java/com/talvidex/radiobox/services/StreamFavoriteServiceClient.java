/*
 * Tracks a user's favourite streams as stream ids, with add, remove and a per-stream count. Add
 * and remove have empty bodies, the per-user list is always new and empty, and the count is always
 * 0.
 */
package com.talvidex.radiobox.services;

import java.util.ArrayList;
import java.util.List;

public class StreamFavoriteServiceClient {
    public static final String wsdlClass = "StreamFavoriteService?wsdl";

    public StreamFavoriteServiceClient() {
    }

    public List<Integer> getStreamFavoriteByUser(Integer userId) {
	return new ArrayList<Integer>();
    }

    public void addFavorite(Integer userId, Integer streamId) {
    }
    
    public void removeFavorite(Integer userId, Integer streamId) {
    }
    
    public Integer countByStream(int streamId) {
	return 0;
    }
}
