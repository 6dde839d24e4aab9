/*
 * Manages stream likes: the liked stream ids per user, setting or removing a like, and the like
 * count per stream. Setting and removing do nothing, the list is always empty and the count is 0.
 */
package com.talvidex.radiobox.services;

import java.util.ArrayList;
import java.util.List;

public class StreamLikeServiceClient {
    public static final String wsdlClass = "StreamLikeService?wsdl";

    public StreamLikeServiceClient() {
    }

    public List<Integer> getStreamLikeByUser(Integer userId) {
	return new ArrayList<Integer>();
    }
    
    public void setLike(Integer userId, Integer streamId, Boolean like) {
    }

    public void removeLike(Integer userId, Integer streamId) {
    }
    
    public Integer countByStream(int streamId) {
	return 0;
    }
}
