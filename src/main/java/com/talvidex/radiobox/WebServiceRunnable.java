/*
 * Performs one web service action on a background thread, chosen by a WebServiceFunction code,
 * after an optional delay. It first reads the user id from ParamGeralBO, then casts param to the
 * type the chosen action expects and calls the matching service client. Actions that change the
 * screen post their work to the UI thread through MainActivity.runOnUiThread.
 */
package com.talvidex.radiobox;

import com.talvidex.radiobox.business.ParamGeralBO;
import com.talvidex.radiobox.engine.RadioBoxLog;
import com.talvidex.radiobox.services.StreamBugServiceClient;
import com.talvidex.radiobox.services.StreamFavoriteServiceClient;
import com.talvidex.radiobox.services.StreamLikeServiceClient;
import com.talvidex.radiobox.services.StreamPlayedServiceClient;
import com.talvidex.radiobox.services.StreamUserWishServiceClient;
import com.talvidex.radiobox.services.SuggestServiceClient;

import java.util.HashMap;

public class WebServiceRunnable implements Runnable {

	private MainActivity main;
	/**
	 * A WebServiceFunction code; it is compared by value, because the Integer unboxes against the
	 * int constants.
	 */
	private Integer function;
	/**
	 * Argument for the action: an Integer stream id, a String for SUGGEST, a HashMap with streamId
	 * and typeId for REPORT_BUG, or any object whose toString is used for ADD_RADIO.
	 */
	private Object param;
	/**
	 * Delay in seconds before the action runs; run converts it to milliseconds in place.
	 */
	private int delayToInvoke;
	
	public WebServiceRunnable(MainActivity main,Integer function, Object param, int delayToInvoke) {
		super();
		this.main = main;
		this.function = function;
		this.param = param;
		this.delayToInvoke = delayToInvoke;
	}

	@Override
	public void run() {
		if (this.delayToInvoke > 0) {
			// Seconds to milliseconds, for example 5 becomes 5000; zero or a negative value skips
			// the wait.
			this.delayToInvoke = this.delayToInvoke*1000;
			try {
				Thread.sleep(this.delayToInvoke);
			} catch (Exception e) {
			}; 
		}
		ParamGeralBO pgBO = new ParamGeralBO(this.main);
		// Stays 0 if getUserId throws, and that 0 is then sent to the service clients.
		int id = 0;
		try {
			id = pgBO.getUserId();
		} catch (Exception e) {
			e.printStackTrace();
			RadioBoxLog.getInstance().log(e.getMessage());
		}
		if (this.function == WebServiceFunction.STREAM_PLAYED_ADD) {
			// The played event is sent only when the activity reports social mode; the other
			// actions do not check it.
			if (main.isSocial()) {
				Integer streamId = (Integer)this.param;
				StreamPlayedServiceClient spsc = new StreamPlayedServiceClient();
				spsc.addPlayed(id, streamId);	
			}
		} else if (this.function == WebServiceFunction.STREAM_LIKE_LIKE || 
				this.function == WebServiceFunction.STREAM_LIKE_DISLIKE) {
			Boolean like;
			// Like and dislike share one setLike call and differ only in the boolean.
			if (this.function == WebServiceFunction.STREAM_LIKE_LIKE) {
				like = true;
			} else {
				like = false;
			}
			Integer streamId = (Integer)this.param;
			StreamLikeServiceClient slsc = new StreamLikeServiceClient();
			slsc.setLike(id, streamId, like);	
		} else if (this.function == WebServiceFunction.STREAM_LIKE_CLEAR) {
			Integer streamId = (Integer)this.param;
			StreamLikeServiceClient slsc = new StreamLikeServiceClient();
			slsc.removeLike(id, streamId);	
		}
		else if (this.function == WebServiceFunction.STREAM_FAVORITE_TRUE) {
			Integer streamId = (Integer)this.param;
			StreamFavoriteServiceClient sfsc = new StreamFavoriteServiceClient();
			sfsc.addFavorite(id, streamId);	
		} else if (this.function == WebServiceFunction.STREAM_FAVORITE_FALSE) {
			Integer streamId = (Integer)this.param;
			StreamFavoriteServiceClient sfsc = new StreamFavoriteServiceClient();
			sfsc.removeFavorite(id, streamId);	
		} else if (this.function == WebServiceFunction.SUGGEST) {
			String text = (String)this.param;
			SuggestServiceClient ssc = new SuggestServiceClient();
			ssc.sendSuggest(id, text);	
		} else if (this.function == WebServiceFunction.GET_USER_PREFERENCES) {
			
			// The layout rebuild is posted to the UI thread before the id lookup below, which runs
			// on this thread and drops its result and any error.
			Runnable r = new Runnable() {
				@Override
				public void run() {
				     WebServiceRunnable.this.main.createMainLayout(); 
				}
			};
			
			this.main.runOnUiThread(r);

			try {
				RadioBoxLog.getInstance().log("WebServiceFunction.GET_USER_PREFERENCES getParamUserId");
				ParamGeralBO pgBo = new ParamGeralBO(this.main);
				pgBo.getUserId();
	        } catch (Exception e) {
	        	
	        }
		} else if (this.function == WebServiceFunction.UPDATE_STREAM_RANKING ||
				this.function == WebServiceFunction.UPDATE_STREAM_LIST	) {
			
		} else if (this.function == WebServiceFunction.REPORT_BUG) {
			StreamBugServiceClient sbsc = new StreamBugServiceClient();
			// REPORT_BUG expects param to be a HashMap with streamId and typeId entries; a missing
			// key gives null for that argument.
			HashMap<String,Integer> map = (HashMap<String,Integer>)this.param;
			Integer streamId = map.get("streamId");
			Integer typeId = map.get("typeId");
			sbsc.insert(id, streamId, typeId);
		} else if (this.function == WebServiceFunction.ADD_RADIO) {
			StreamUserWishServiceClient suwsc = new StreamUserWishServiceClient();
			// insertOrUpdateWish returns whether the wish was stored, and that decides which
			// MainActivity callback is posted to the UI thread.
			boolean inserted = suwsc.insertOrUpdateWish(id, param.toString());
			Runnable r;
			if (inserted) {
				r = new Runnable() {
					@Override
					public void run() {
						main.addRadioSuccess();
					}
				};	
			} else {
				r = new Runnable() {
					@Override
					public void run() {
						main.addRadioError();
					}
				};
			}
			
			this.main.runOnUiThread(r);	
		}
	}

}
