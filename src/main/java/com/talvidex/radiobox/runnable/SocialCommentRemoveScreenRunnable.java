/*
 * Deletes one comment, identified by its stream id, user id and sequence number, through the
 * comment service. It then reloads that stream's comments and renders them on the UI thread with
 * false as the flag, as the send runnable does after adding a comment. The reload follows the
 * delete, so the rendered list is fetched after the removal request.
 */
package com.talvidex.radiobox.runnable;

import com.talvidex.radiobox.MainActivity;
import com.talvidex.radiobox.dto.StreamComment;
import com.talvidex.radiobox.services.StreamCommentServiceClient;

import java.util.List;

public class SocialCommentRemoveScreenRunnable implements Runnable {
	
	private MainActivity main;
	private StreamComment streamComment;

	private List<StreamComment> list;
	
	public SocialCommentRemoveScreenRunnable(MainActivity main, StreamComment streamComment) {
		super();
		this.main = main;
		this.streamComment = streamComment;
	}


	@Override
	public void run() {
		StreamCommentServiceClient scsc = new StreamCommentServiceClient();		
		scsc.removeComment(this.streamComment.getStreamId(), this.streamComment.getUserId(), this.streamComment.getSeq());
		
		this.list = scsc.getCommentsByStream(this.streamComment.getStreamId());
		
		Runnable r = new Runnable() {
			@Override
			public void run() {
				main.renderCommentByStream(list,false);
			}
		};
		
	    main.runOnUiThread(r);
	}
	
}
