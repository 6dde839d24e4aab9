/*
 * Adds the user's comment to a stream, using the user id read from ParamGeralBO, then reloads that
 * stream's comments and renders them on the UI thread with false as the flag. The insert runs
 * before the fetch, so the new comment can be part of the result. An exception in the id lookup,
 * the insert or the fetch is printed and logged and nothing is posted, so the screen keeps its
 * earlier comments.
 */
package com.talvidex.radiobox.runnable;

import com.talvidex.radiobox.MainActivity;
import com.talvidex.radiobox.business.ParamGeralBO;
import com.talvidex.radiobox.dto.Stream;
import com.talvidex.radiobox.dto.StreamComment;
import com.talvidex.radiobox.engine.RadioBoxLog;
import com.talvidex.radiobox.services.StreamCommentServiceClient;

import java.util.List;

public class SocialCommentSendScreenRunnable implements Runnable {
	
	private MainActivity main;
	private Stream stream;
	private String comment;

	private List<StreamComment> list;
	
	public SocialCommentSendScreenRunnable(MainActivity main, Stream stream, String comment) {
		super();
		this.main = main;
		this.stream = stream;
		this.comment = comment;
	}


	@Override
	public void run() {
		try{
			StreamCommentServiceClient scsc = new StreamCommentServiceClient();
			
			ParamGeralBO paramGeralBO = new ParamGeralBO(this.main);
			Integer userId = paramGeralBO.getUserId();
			
			scsc.insertComment(this.stream.getId(), userId, this.comment);
			
			this.list = scsc.getCommentsByStream(this.stream.getId());
			
			Runnable r = new Runnable() {
				@Override
				public void run() {
					main.renderCommentByStream(list,false);
				}
			};
			
		    // The post stays inside the try, so a failure in any earlier step skips the render
		    // entirely.
		    main.runOnUiThread(r);
			
		}catch(Exception e){
			e.printStackTrace();
			RadioBoxLog.getInstance().log(e.getMessage());
		}
		
		
	}
	
}
