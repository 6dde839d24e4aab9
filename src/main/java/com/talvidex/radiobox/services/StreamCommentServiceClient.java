/*
 * Handles stream comments: insert and remove by stream, user and comment id, plus a per-stream
 * count and list. Insert and remove do nothing, the count is always 0 and the list is a new empty
 * list, so callers see no comments after inserting one.
 */
package com.talvidex.radiobox.services;

import com.talvidex.radiobox.dto.StreamComment;

import java.util.ArrayList;
import java.util.List;

public class StreamCommentServiceClient {
    public static final String wsdlClass = "StreamCommentService?wsdl";

    public StreamCommentServiceClient() {
    }
    
    public void insertComment(int streamId, int userId, String comment) {
    }

    public void removeComment(int streamId, int userId, int commentId) {
    }

    public Integer countByStream(int streamId) {
	return 0;
    }

    public List<StreamComment> getCommentsByStream(int streamId) {
	return new ArrayList<StreamComment>();
    }
}
