/*
 * Fetches the like, favorite and comment counts for one stream from three service clients, one
 * after another and optionally after a delay. It then passes the three counts to
 * updateSocialActionNumbers on the UI thread. The counts are stored in fields before the post so
 * the posted runnable reads the fetched values.
 */
package com.talvidex.radiobox.runnable;

import com.talvidex.radiobox.MainActivity;
import com.talvidex.radiobox.dto.Stream;
import com.talvidex.radiobox.services.StreamCommentServiceClient;
import com.talvidex.radiobox.services.StreamFavoriteServiceClient;
import com.talvidex.radiobox.services.StreamLikeServiceClient;

public class SocialActionCountRunnable implements Runnable {
	
	private MainActivity main;
	private Stream stream;
	private Integer likeCount;
	private Integer favoriteCount;
	private Integer commentCount;
	private int delayToInvoke;
	
	public SocialActionCountRunnable(MainActivity main, Stream stream, int delayToInvoke) {
		super();
		this.main = main;
		this.stream = stream;
		this.delayToInvoke = delayToInvoke;
	}


	@Override
	public void run() {
		// delayToInvoke is in seconds, so 2 sleeps 2000 ms; zero or a negative value skips the
		// wait. An interrupted sleep is ignored and the fetch starts at once.
		if (delayToInvoke>0)
			try{
				Thread.sleep(delayToInvoke * 1000);
			}catch(Exception ers){
			}
		
		// Requisatr DADOS
		StreamLikeServiceClient slsc = new StreamLikeServiceClient();
		// The three requests block one after another, so the UI update is posted only after all
		// three have returned.
		this.likeCount = slsc.countByStream(this.stream.getId());
		
		StreamFavoriteServiceClient sfsc = new StreamFavoriteServiceClient();
		this.favoriteCount = sfsc.countByStream(this.stream.getId());
		
		StreamCommentServiceClient scsc = new StreamCommentServiceClient();
		this.commentCount = scsc.countByStream(this.stream.getId());

		// Atualiza a UI Thread
		Runnable r = new Runnable() {
			@Override
			public void run() {
				main.updateSocialActionNumbers(likeCount,favoriteCount,commentCount);				
			}
		};
		
		
	    main.runOnUiThread(r);
	}
	
}
