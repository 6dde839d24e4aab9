/*
 * Changes the user's nickname through the remote user service. It first asks whether the name is
 * taken; if not, it sets the name remotely for the stored user id and saves it as a local
 * parameter. It then passes a localized result message to the activity on the UI thread.
 */
package com.talvidex.radiobox.runnable;

import com.talvidex.radiobox.MainActivity;
import com.talvidex.radiobox.R;
import com.talvidex.radiobox.business.ParamGeralBO;
import com.talvidex.radiobox.engine.RadioBoxLog;
import com.talvidex.radiobox.services.UserServiceClient;

public class ConfigNicknameChangeRunnable implements Runnable{
	private MainActivity main;
	private String nickname;
	private String rtnMsg;
	
	public ConfigNicknameChangeRunnable(MainActivity main, String nickname){
		this.main = main;
		this.nickname = nickname;
		rtnMsg = "";
	}

	@Override
	public void run() {
		try{
			boolean nicknameSet,nicknameUsed;
			UserServiceClient usc = new UserServiceClient();
			ParamGeralBO paramGeralBO = new ParamGeralBO(main);
			Integer userId = paramGeralBO.getUserId();
			nicknameUsed = usc.isNicknameUsed(nickname);
			// A taken name ends here: no remote or local change is made, and only the message is
			// set.
			if(nicknameUsed){
				rtnMsg = main.getResources().getString(R.string.nickname_esta_em_usa);
			}else{
				nicknameSet = usc.setNickname(userId,nickname);
				paramGeralBO.setParameter(ParamGeralBO.NICKNAME,nickname);
				if(nicknameSet){
					rtnMsg = main.getResources().getString(R.string.operacao_realizada_com_sucesso);	
				}else{
					rtnMsg = main.getResources().getString(R.string.nickname_esta_em_usa);
				}
			}

			final Runnable r = new Runnable() {
				public void run() {
					main.configResultSaveNickname(rtnMsg);
				}
			};
			paramGeralBO.close();
			main.runOnUiThread(r);
		}catch (Exception exception) {
			exception.printStackTrace();
			RadioBoxLog.getInstance().log(exception.getMessage());
		} 
	}

}
