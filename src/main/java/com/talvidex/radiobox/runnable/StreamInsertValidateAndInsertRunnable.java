/*
 * Validates the add-a-stream form and, if it passes, submits the stream for approval, reporting
 * the outcome to MainActivity on the UI thread. It reads the form's views and appends one message
 * to errorMsg for each failed check. It then posts either streamInsertError with that text or
 * streamInsertSuccess. The stream address check opens the URL through InternetUtil, so run()
 * blocks on the network and is meant for a worker thread.
 */
package com.talvidex.radiobox.runnable;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.talvidex.radiobox.MainActivity;
import com.talvidex.radiobox.R;
import com.talvidex.radiobox.business.ParamGeralBO;
import com.talvidex.radiobox.dto.Catalog;
import com.talvidex.radiobox.engine.InternetUtil;
import com.talvidex.radiobox.services.StreamApprovalServiceClient;

/**
 * Processo que valida os dados do formulário de inclusão de streams :D
 */
public class StreamInsertValidateAndInsertRunnable implements Runnable {

	
	private MainActivity main;
	/**
	 * Accumulated error text; it is a field so the posted UI runnables can read the final value
	 * that run() built.
	 */
	private String errorMsg;

	public StreamInsertValidateAndInsertRunnable(MainActivity main) {
		this.main = main;
	}
	
	@Override
	public void run() {

		
		EditText txtStreamName = (EditText)main.findViewById(R.id.insertStreamName);
		EditText txtStreamSite = (EditText)main.findViewById(R.id.insertStreamSite);
		EditText txtStreamUrl = (EditText)main.findViewById(R.id.insertStreamUrl);
		EditText txtStreamDescr = (EditText)main.findViewById(R.id.insertStreamDescricao);
		
		Spinner cbCatalog = (Spinner)main.findViewById(R.id.insertStreamCatalog);
		CheckBox cbTermos = (CheckBox)main.findViewById(R.id.insertStreamcbTermos);
		
		CheckBox cbAndroid = (CheckBox)main.findViewById(R.id.insertStreamcbAndroid);
		CheckBox cbIOs = (CheckBox)main.findViewById(R.id.insertStreamcbIOs);
		
		boolean isValid = true;
		
		// Each run starts again from the header line, so messages from an earlier attempt don't
		// carry over.
		errorMsg = "Dados Inv\ufffdlidos:\n";
		
		if (txtStreamName.getText().toString().trim().equals("")) { 
			isValid = false; 
			errorMsg += "Nome da r\ufffddio deve ser informado.\n";
		}
		
		if (txtStreamUrl.getText().toString().trim().equals("")) { 
			isValid = false; 
			errorMsg += "Endere\ufffdo de Stream deve ser informado.\n";
		}
		
		if (!cbTermos.isChecked()) {
			isValid = false; 
			errorMsg += "Termos de uso devem ser aceitos.\n";
		}
		
		// A description is required only when at least one of the Android or iOS boxes is checked.
		if ((cbAndroid.isChecked() || cbIOs.isChecked()) && txtStreamDescr.getText().toString().trim().equals("")) { 
			isValid = false; 
			errorMsg += "Descri\ufffd\ufffdo dos aplicativos deve ser informado.\n";
		}
		
		// A negative position means the spinner has no selection.
		if (cbCatalog.getSelectedItemPosition() < 0) { 
			isValid = false; 
			errorMsg += "Categoria deve ser selecionada.\n";
		}

		// The stream address is checked live: if it yields no first line (null or empty), the
		// check fails even when all other fields are valid.
		String firstLine = InternetUtil.getFirstLineSourceFromURI(txtStreamUrl.getText().toString());
		
		if (firstLine == null || firstLine.equals("")) { 
			isValid = false; 
			errorMsg += "Endere\ufffdo de Stream n\ufffdo retornou nada.\n" ;
		}
		
		
		if (!txtStreamSite.getText().toString().equals("") && txtStreamSite.getText().toString().equals("http://")) {
			InternetUtil.getFirstLineSourceFromURI(txtStreamSite.getText().toString());
			isValid = false; 
			errorMsg += "Site inv\ufffdlido.\n";
		}
		
		
		// Every check runs before anything is reported, so the user sees all problems at once; for
		// example, an empty name and unchecked terms give the header plus two message lines.
		if (!isValid) {

    		Runnable r = new Runnable() {
				@Override
				public void run() {
		        	main.streamInsertError(errorMsg);					
				}
			};
    		
    		main.runOnUiThread(r);
		}
		else {
			
			StreamApprovalServiceClient sasc = new StreamApprovalServiceClient();
			
			boolean ret = false;

			if (!ret) {
				isValid = false; 
				try {
					errorMsg += "Stream j\ufffd cadastrado no servidor.\n" ;
				}
				catch (Exception e) {
					e.printStackTrace();
					isValid = false; 
					errorMsg += main.getResources().getString(R.string.erro_conexao_servidor);
				}
			}
			
			if (!isValid) {
				
				Runnable r = new Runnable() {
					@Override
					public void run() {
						main.streamInsertError(errorMsg);					
					}
				};
				
				main.runOnUiThread(r);					
				
			} 
			else {
				
				try {
					ParamGeralBO pgBO = new ParamGeralBO(this.main);	
					
					Integer userId = pgBO.getUserId();
					
					// The catalog id comes from the Catalog object selected in the spinner, and
					// the user id comes from ParamGeralBO.
					sasc.insertToApproval(txtStreamName.getText().toString(), txtStreamUrl.getText().toString(), txtStreamSite.getText().toString(), ((Catalog)cbCatalog.getSelectedItem()).getId(), userId, cbAndroid.isChecked(), cbIOs.isChecked(), false, txtStreamDescr.getText().toString());
					
					Runnable r = new Runnable() {
						@Override
						public void run() {
							main.streamInsertSuccess();					
						}
					};
					
					main.runOnUiThread(r);						
				} catch (Exception e) {
					e.printStackTrace();
					
					errorMsg += main.getResources().getString(R.string.erro_conexao_servidor);
					
					Runnable r = new Runnable() {
						@Override
						public void run() {
							main.streamInsertError(errorMsg);					
						}
					};
					
					main.runOnUiThread(r);	
				}
				
			}
		}
	}
}
