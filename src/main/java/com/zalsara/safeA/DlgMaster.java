/*
 * Dialog that asks for a master key and an unlock code, plus an algorithm choice when Main.newKey
 * is set, and passes them to Crypt.checkMasterKey. On success it dismisses itself and calls the
 * listener with true; on failure it shows a message and keeps the dialog open.
 */
package com.zalsara.safeA;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.Vector;

public class DlgMaster extends Dialog implements View.OnClickListener {
	private Context context;
	private OnKeyListener listener;

	private Button cmdOk;
	private EditText txtMaster;
	private EditText txtUnlock;
	private CheckBox chkSave;
	private Spinner cboAlgorithm;

	private Vector<String> listAlgorithms;

	public DlgMaster(Context context, DlgMaster.OnKeyListener listener) {
		super(context);
		this.context = context;
		this.listener = listener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(context.getResources().getString(R.string.masterKey));
		// Only the new-key layout has the algorithm spinner; otherwise cboAlgorithm stays null,
		// which onClick checks.
		setContentView(Main.newKey ? R.layout.dialog_master : R.layout.dialog_master2);

		txtMaster = (EditText) findViewById(R.id.textMaster);
		txtUnlock = (EditText) findViewById(R.id.textUnlock);
		chkSave = (CheckBox) findViewById(R.id.checkSave);

		if (Main.newKey) {
			cboAlgorithm = (Spinner) findViewById(R.id.spinnerAlgorithm);
			listAlgorithms = Crypt.getAlgorithms();
			ArrayAdapter<String> adapter = 
					new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, listAlgorithms);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); // The drop down view
			cboAlgorithm.setAdapter(adapter);

			// Preselects the current Crypt.algorithm when it is in the list; otherwise the spinner
			// keeps its first entry.
			int pos = listAlgorithms.indexOf(Crypt.algorithm);
			if (pos >= 0)
				cboAlgorithm.setSelection(pos);			
		}
		
		cmdOk = (Button) findViewById(R.id.buttonOk);
		cmdOk.setOnClickListener(this);
	}

	@Override
	public void onStart() {
		super.onStart();

		// Both fields are cleared every time the dialog is shown, so earlier entries never
		// reappear.
		txtUnlock.setText("");
		txtMaster.setText("");
		txtMaster.requestFocus();
	}

	@Override
	public void onClick(View v) {
		String unlock = txtUnlock.getText().toString().trim();
		String key = txtMaster.getText().toString().trim();
		
		if (cboAlgorithm != null) {
			// The chosen algorithm is stored before the checks below, so it stays set even if the
			// key is rejected.
			Crypt.algorithm = listAlgorithms.elementAt(cboAlgorithm.getSelectedItemPosition());
		}

		boolean save = chkSave.isChecked();

		if (key.length() < 8) {
			Toast.makeText(context, R.string.msgMasterKeyLength, Toast.LENGTH_LONG).show();
			txtMaster.requestFocus();
		} else if ((unlock.length() <= 0 && !save) || unlock.length() >= 4) {
			// Any nonzero result is a failed key, and the key field is cleared.
			if (Crypt.checkMasterKey(key, unlock, save) != 0) {
				Toast.makeText(context, R.string.msgMasterKey, Toast.LENGTH_LONG).show();
				txtMaster.setText("");
				txtMaster.requestFocus();
			} else {
				dismiss();
				listener.onMasterKey(true);
			}
		} else {
			Toast.makeText(context, R.string.msgUnlockKeyLength, Toast.LENGTH_LONG).show();
			txtUnlock.requestFocus();
		}
	}

	public interface OnKeyListener {
		void onMasterKey(boolean ok);
	}
}
