/*
 * Fetches the stream approvals belonging to the user id stored by ParamGeralBO and renders them
 * with renderYourAppScreen on the UI thread. The list is kept in a field set before the post, so
 * the posted runnable reads the fetched value. Any exception in the id lookup or the fetch is
 * printed and logged, and then nothing is rendered.
 */
package com.talvidex.radiobox.runnable;

import com.talvidex.radiobox.MainActivity;
import com.talvidex.radiobox.business.ParamGeralBO;
import com.talvidex.radiobox.dto.StreamApproval;
import com.talvidex.radiobox.engine.RadioBoxLog;
import com.talvidex.radiobox.services.StreamApprovalServiceClient;

import java.util.List;

public class StreamApprovalGetApprovalRunnable implements Runnable {
	
	private MainActivity main;

	private List<StreamApproval> list;
	
	public StreamApprovalGetApprovalRunnable(MainActivity main) {
		super();
		this.main = main;
	}


	@Override
	public void run() {
		try{
			
			ParamGeralBO paramGeralBO = new ParamGeralBO(this.main);
			Integer userId = paramGeralBO.getUserId();
			
			StreamApprovalServiceClient sasc = new StreamApprovalServiceClient();
			this.list = sasc.getApprovalByUser(userId);
			
			Runnable r = new Runnable() {
				@Override
				public void run() {
					main.renderYourAppScreen(list);
				}
			};
			
		    main.runOnUiThread(r);
			
		}catch(Exception e){
			e.printStackTrace();
			RadioBoxLog.getInstance().log(e.getMessage());
		}
		
		
	}
	
}
