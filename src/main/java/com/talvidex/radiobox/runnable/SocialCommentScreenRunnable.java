/*
 * Loads every comment of one stream through the comment service off the UI thread and hands the
 * list to renderCommentByStream on the UI thread. It passes true as the flag, unlike the remove
 * and send runnables, which pass false after changing a comment.
 */
package com.talvidex.radiobox.runnable;

import com.talvidex.radiobox.MainActivity;
import com.talvidex.radiobox.dto.Stream;
import com.talvidex.radiobox.dto.StreamComment;
import com.talvidex.radiobox.services.StreamCommentServiceClient;

import java.util.List;

public class SocialCommentScreenRunnable implements Runnable {
	
	private MainActivity main;
	private Stream stream;

	private List<StreamComment> list;
	
	public SocialCommentScreenRunnable(MainActivity main, Stream stream) {
		super();
		this.main = main;
		this.stream = stream;
	}


	@Override
	public void run() {
		StreamCommentServiceClient scsc = new StreamCommentServiceClient();
		this.list = scsc.getCommentsByStream(this.stream.getId());
		
		Runnable r = new Runnable() {
			@Override
			public void run() {
				main.renderCommentByStream(list,true);
			}
		};
		
	    main.runOnUiThread(r);
	}
	
}
