/*
 * Collects import options, makes sure the data key is unlocked, since imported items are stored
 * encrypted with it, then reads the data file on a background thread while a progress dialog is
 * shown. A DAT file is read by Files.importData, a CSV file by Files.importCSV. The handler, on the
 * thread that built the activity, dismisses the progress dialog and reports either the record
 * count or the error text gathered in Main.
 */
package com.zalsara.safeA;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

//------------------------------------------------------------------------------
// Import data
//------------------------------------------------------------------------------

public class ActImport extends Activity 
		implements View.OnClickListener,DlgUnlock.OnKeyListener,DlgMaster.OnKeyListener,Runnable {
	
	// Menu
	private static final int MENU_HELP = Menu.FIRST;
	private static final int MENU_EXIT = MENU_HELP + 2;
	
	private static final int DIALOG_UNLOCK = 1;
	private static final int DIALOG_MASTER = 2;
	
	// Widgets
	private Spinner cboStorage;
	private Spinner cboFileType;
	private Button cmdImport;
	private EditText txtFileName;
	private CheckBox chkClearText;
	private CheckBox chkCompressed;
	
	// Resources, progress dialog
	private Resources res;
	private Activity context;
	private ProgressDialog dlgProgress;
	
	private String fileName;
	private boolean clearText,compressed,csv;
	/**
	 * Written by run() and read by the handler. A negative value means the import failed;
	 * otherwise it is the number of records read.
	 */
	private int rc;
	
//------------------------------------------------------------------------------
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// Resources
		context = this;
		res = getResources();
		setTitle(Main.title+res.getString(R.string.importData));
		
		// Initialize layout
		setContentView(R.layout.import1);
		
		// Initialize widgets
		cboStorage = (Spinner)findViewById(R.id.spinnerStorage);
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,
		 	android.R.layout.simple_spinner_item,Main.exportDirs);
		arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		cboStorage.setAdapter(arrayAdapter);
		cboStorage.setSelection(Main.exportDirectory);
		
		txtFileName = (EditText)findViewById(R.id.textFileName);
		txtFileName.setText(Main.exportFile);
		
		cboFileType = (Spinner)findViewById(R.id.textFileType);
        arrayAdapter = new ArrayAdapter<String>(this,
		 	android.R.layout.simple_spinner_item,Main.importFileTypes);
		arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		cboFileType.setAdapter(arrayAdapter);
		cboFileType.setSelection(Main.importFileTypes.indexOf(Main.importFileType));
		
	   	chkClearText = (CheckBox)findViewById(R.id.checkClearText);
	   	chkClearText.setChecked(false);
	   	
	   	chkCompressed = (CheckBox)findViewById(R.id.checkCompressed);
	   	chkCompressed.setChecked(true);
	   	
	   	cmdImport = (Button)findViewById(R.id.buttonImport);
	   	cmdImport.setOnClickListener(this);
	} 
	
	//------------------------------------------------------------------------------
	// Options menu
	//------------------------------------------------------------------------------

	@Override 
	public boolean onCreateOptionsMenu(Menu menu) {
	    
		super.onCreateOptionsMenu(menu); 
		
		menu.add(0,MENU_HELP,0,R.string.help).
	    	 setShortcut('1','h').
	    	 setIcon(android.R.drawable.ic_menu_help);
		menu.add(0,MENU_EXIT,0,R.string.exit).
	    	 setShortcut('0','x').
	    	 setIcon(android.R.drawable.ic_menu_close_clear_cancel);
		
		return true;
	} 

	//------------------------------------------------------------------------------
	
	@Override 
	public boolean onOptionsItemSelected(MenuItem item) { 
		 
	    switch (item.getItemId()) { 
	    
	    	case MENU_HELP:
	    		
	    		Main.showHelp(this,"ActImport");
	    		break;
	    	    
	    	case MENU_EXIT:
	    		
	    		setResult(Main.RESULT_EXIT);
				finish();
	    		break;
	    } 
	    
	    return super.onOptionsItemSelected(item); 
	} 

	//------------------------------------------------------------------------------
	
	public void onClick(View view) {
		
		if (view == cmdImport) {
			
			// The choices are kept, even when the file name is empty
			Main.exportDirectory = cboStorage.getSelectedItemPosition();
			Main.importFileType = (String)cboFileType.getSelectedItem();
			csv = !Main.importFileType.equals(Main.importFileTypes.elementAt(0));
			
			clearText = chkClearText.isChecked();
			compressed = chkCompressed.isChecked();
			
			fileName = txtFileName.getText().toString().trim();
			if (fileName.length() == 0) {
				
				txtFileName.requestFocus();
				
			} else if (!Crypt.initialized) {
				
				// Ask for the master key or the unlock key
				if (Crypt.checkMasterKey() != 0)
					showDialog(DIALOG_MASTER);
				else
					showDialog(DIALOG_UNLOCK);
				
			} else {
				
				// Start the import in a background thread with a progress dialog
				dlgProgress = new ProgressDialog(this);
				dlgProgress.setTitle(R.string.importData);
				dlgProgress.setMessage(res.getString(R.string.waitImport));
				dlgProgress.show();
				
				Thread thread = new Thread(this);
				thread.start();
			}
		}
	}
	
	//------------------------------------------------------------------------------
	
	@Override
	protected Dialog onCreateDialog(int id) {
		
	    Dialog dialog = null;
	    
	    switch(id) {
	    
			case DIALOG_UNLOCK:
				
				dialog = new DlgUnlock(this,this);
				dialog.setCancelable(true);
		       	break;
		       	
			case DIALOG_MASTER:
		       	
		       	dialog = new DlgMaster(this,this);
		       	dialog.setCancelable(true);
		       	break;
	    }
	    return dialog;
	}
	
	//------------------------------------------------------------------------------
	
	public void onUnlockKey(boolean okay) {
		
		if (okay)
			onClick(cmdImport);
	}
	
	//------------------------------------------------------------------------------
	
	public void onMasterKey(boolean okay) {
		
		if (okay)
			onClick(cmdImport);
	}
	
	//------------------------------------------------------------------------------

	// Import thread
	
	public void run() {
		
		Main.resetError();
		if (csv)
			rc = Files.importCSV(this,fileName);
		else
			rc = Files.importData(this,fileName,clearText,compressed);
		handler.sendEmptyMessage(0);
	}
	private Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			
			dlgProgress.dismiss();
			
			String err = "";              
			if (Main.errorMessage != null)
				err += "\n"+Main.errorMessage;
			if (Main.errorThrowable != null)
				err += "\n"+Main.errorThrowable.toString();
			
			if (rc < 0)
				Main.showMessage(context,res.getString(R.string.importData),
					res.getString(R.string.msgFileRead)+err);
			else
				Main.showInfo(context,res.getString(R.string.importData),
					String.valueOf(rc)+" "+res.getString(R.string.recordsImported));
		}
	};
}
