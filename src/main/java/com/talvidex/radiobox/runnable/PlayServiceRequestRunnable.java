/*
 * Fills the activity's shared listStreamServer for the current streamId, then starts playback or
 * shows a connection error on the UI thread. The local database is tried first. If it has nothing,
 * the activity's isWaitingServerRequest flag decides between calling the web service and waiting
 * for another run's call to finish.
 */
package com.talvidex.radiobox.runnable;

import android.widget.TextView;

import com.talvidex.radiobox.MainActivity;
import com.talvidex.radiobox.R;
import com.talvidex.radiobox.business.StreamServerBO;
import com.talvidex.radiobox.engine.RadioBoxLog;
import com.talvidex.radiobox.services.StreamServerServiceClient;

public class PlayServiceRequestRunnable implements Runnable {
	private MainActivity main;

	public PlayServiceRequestRunnable(MainActivity mainActivity) {
		this.main = mainActivity;
	}

	public void run() {
		RadioBoxLog.getInstance().log("PlayServiceRequestRunnable - Database Datasource");
		try {
			StreamServerBO ssBO = new StreamServerBO(this.main);
			// A database failure is ignored; the list keeps its old value and an empty list falls
			// through to the paths below.
			this.main.listStreamServer = ssBO.getStreamServer(this.main.streamId);
		} catch (Exception e) {
		}

		if (this.main.listStreamServer == null || this.main.listStreamServer.size() == 0) {
			if (this.main.isWaitingServerRequest) {
				// Aguarda ate 30 segundos pela requisicao em andamento
				RadioBoxLog.getInstance().log("PlayServiceRequestRunnable - Waiting for Webservice Request");
				// Polls once a second for at most 30 seconds. The loop ends early once the other
				// run clears the flag in its finally block.
				for (int i = 0; i < 30; i++) {
					try {
						Thread.sleep(1000);
					} catch (Exception e) {
					}
					if (this.main.isWaitingServerRequest == false) {
						// sinalizador foi limpo, a requisicao terminou
						RadioBoxLog.getInstance().log("PlayServiceRequestRunnable - did Webservice Request");
						break;
					}
				}

				// The other run may already have filled the shared list; the database is read
				// again only if it is still empty.
				if (this.main.listStreamServer == null || this.main.listStreamServer.size() == 0) {
					RadioBoxLog.getInstance().log("PlayServiceRequestRunnable - Second Database Datasource");
					try {
						StreamServerBO ssBO = new StreamServerBO(this.main);
						this.main.listStreamServer = ssBO.getStreamServer(this.main.streamId);
					} catch (Exception e) {
					}
				}
			} else {
				RadioBoxLog.getInstance().log("PlayServiceRequestRunnable - Webservice Datasource");
				// The flag is set before the call, so any run that starts meanwhile waits instead
				// of sending a second request.
				this.main.isWaitingServerRequest = true;
				try {
					StreamServerServiceClient sssc = new StreamServerServiceClient();
					this.main.listStreamServer = StreamServerBO.convertToStreamServer(this.main.streamId,
							sssc.getStreamServer(this.main.streamId));
				} catch (Exception e) {
				} finally {
					// Cleared in finally so that waiting runs stop early even when the call fails.
					// A failure here leaves the list empty, so the connection error is shown below.
					this.main.isWaitingServerRequest = false;
				}
			}
		}

		// Verifica se encontrou resultados
		if (this.main.listStreamServer != null && this.main.listStreamServer.size() > 0) {
			RadioBoxLog.getInstance().log("PlayServiceRequestRunnable - Found results");
			Runnable r = new Runnable() {
				public void run() {
					// InitService
					main.playService(true);
				}
			};
			// playService runs on the UI thread. So does the error text below, where any exception
			// while setting the text is swallowed.
			this.main.runOnUiThread(r);
		} else {
			RadioBoxLog.getInstance().log("PlayServiceRequestRunnable - NO Found results");
			Runnable r = new Runnable() {
				public void run() {
					try {
						TextView t = (TextView) main.playView.findViewById(R.id.playStatusV2);
						t.setText(main.getResources().getString(R.string.erro_conexao_servidor));
					} catch (Exception e) {
					}
				}
			};
			this.main.runOnUiThread(r);
		}
	}
}
