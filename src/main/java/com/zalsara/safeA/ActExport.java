/*
 * Collects export options, makes sure the data key is unlocked when a clear-text export is
 * requested, then writes the data file on a background thread while a progress dialog is shown.
 * onClick copies the widget values into fields. After a key is accepted, the unlock or master-key
 * dialog calls back into onClick, so the same checks run again. run() calls Files.exportData and
 * posts an empty message. The handler, on the thread that built the activity, dismisses the
 * progress dialog and reports either the record count or the error text gathered in Main. The
 * option fields and rc carry state between the two threads.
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
// Export data
//------------------------------------------------------------------------------

public class ActExport extends Activity 
		implements View.OnClickListener,DlgUnlock.OnKeyListener,DlgMaster.OnKeyListener,Runnable {
	
	// Menu
	private static final int MENU_HELP = Menu.FIRST;
	private static final int MENU_EXIT = MENU_HELP + 2;
	
	/**
	 * Dialog ids that are passed to showDialog and switched on in onCreateDialog.
	 */
	private static final int DIALOG_UNLOCK = 1;
	private static final int DIALOG_MASTER = 2;
	
	// Widgets
	private Spinner cboStorage;
	private Button cmdExport;
	private EditText txtFileName;
	private CheckBox chkClearText;
	private CheckBox chkTemplates;
	private CheckBox chkCompressed;
	
	// Resources, progress dialog
	private Resources res;
	/**
	 * Kept so the anonymous handler can pass the activity to Main's message helpers.
	 */
	private Activity context;
	private ProgressDialog dlgProgress;
	
	private String fileName;
	/**
	 * Copied from the check boxes before the thread starts, so run() reads plain fields rather
	 * than widgets.
	 */
	private boolean clearText,onlyTemplates,compressed;
	/**
	 * Written by run() and read by the handler. A negative value means the export failed;
	 * otherwise it is the number of records written.
	 */
	private int rc;
	
//------------------------------------------------------------------------------
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// Resources
		context = this;
		res = getResources();
		setTitle(Main.title+res.getString(R.string.exportData));
		
		// Initialize layout
		setContentView(R.layout.export);
		
		// Initialize widgets.
		cboStorage = (Spinner)findViewById(R.id.spinnerStorage);
		
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,
		 	android.R.layout.simple_spinner_item,Main.exportDirs);
		arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		cboStorage.setAdapter(arrayAdapter);
		
		// Main.exportDirectory is an index into Main.exportDirs. It is remembered across visits
		// because onClick stores the chosen position back into it.
		cboStorage.setSelection(Main.exportDirectory);
		
		txtFileName = (EditText)findViewById(R.id.textFileName);
		txtFileName.setText(Main.exportFile);
		
	   	chkClearText = (CheckBox)findViewById(R.id.checkClearText);
	   	chkClearText.setChecked(false);
	   	
	   	chkTemplates = (CheckBox)findViewById(R.id.checkTemplates);
	   	chkTemplates.setChecked(false);
	   	
	   	chkCompressed = (CheckBox)findViewById(R.id.checkCompressed);
	   	chkCompressed.setChecked(true);
	   	
	   	cmdExport = (Button)findViewById(R.id.buttonExport);
	   	cmdExport.setOnClickListener(this);
	} 
	
//------------------------------------------------------------------------------

	@Override
	public void onStart() {
		
		super.onStart();
		
		// Lock data key
		Crypt.initialized = false;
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
	    		
	    		Main.showHelp(this,"ActExport");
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
		
		if (view == cmdExport) {
			
			// The position is stored before validation, so the chosen storage is kept even when
			// the file name is empty.
			Main.exportDirectory = cboStorage.getSelectedItemPosition();
			
			clearText = chkClearText.isChecked();
			onlyTemplates = chkTemplates.isChecked();
			compressed = chkCompressed.isChecked();
			
			fileName = txtFileName.getText().toString().trim();
			// An empty name only moves focus to the field; no message is shown.
			if (fileName.length() == 0) {
				
				txtFileName.requestFocus();
				
			} else {
				
				// An export without clear text needs no key. A clear-text export needs the data
				// key unlocked, and onStart always clears it, so the key is asked for again on
				// every visit. A nonzero checkMasterKey result opens the master-key dialog;
				// otherwise the unlock dialog opens.
				if (clearText && !Crypt.initialized) {
					
					// Ask for the master key or the unlock key
					if (Crypt.checkMasterKey() != 0)
						showDialog(DIALOG_MASTER);
					else
						showDialog(DIALOG_UNLOCK);
					
				} else {
					
					// Start the export in a background thread with a progress dialog
					dlgProgress = new ProgressDialog(this);
					dlgProgress.setTitle(R.string.exportData);
					dlgProgress.setMessage(res.getString(R.string.waitExport));
					dlgProgress.show();
					
					// The thread runs this activity's run(). The progress dialog stays up until
					// the handler dismisses it.
					Thread thread = new Thread(this);
					thread.start();
				}
			}
		}
	}
	
	//------------------------------------------------------------------------------
	
	@Override
	protected Dialog onCreateDialog(int id) {
		
	    // An unknown id returns null.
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
		
		// A rejected key (okay false) does nothing and leaves the user on the form. An accepted
		// key reruns onClick, which now sees Crypt.initialized and starts the export.
		if (okay)
			onClick(cmdExport);
	}
	
	//------------------------------------------------------------------------------
	
	public void onMasterKey(boolean okay) {
		
		if (okay)
			onClick(cmdExport);
	}
	
	//------------------------------------------------------------------------------

	// Export thread
	
	public void run() {
		
		//  Start the export
		Main.resetError();
		// Main's error fields are cleared first, so the handler cannot report an error left over
		// from an earlier operation.
		rc = Files.exportData(this,fileName,clearText,onlyTemplates,compressed);
		// Only an empty message is sent; the result travels through rc. The handler touches the
		// dialogs on its own thread, not on the export thread.
		handler.sendEmptyMessage(0);
	}
	private Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			
			dlgProgress.dismiss();
			
			// err collects each non-null error detail on its own line and appends it to the
			// failure message.
			String err = "";              
			if (Main.errorMessage != null)
				err += "\n"+Main.errorMessage;
			if (Main.errorThrowable != null)
				err += "\n"+Main.errorThrowable.toString();
			
			if (rc < 0)
				Main.showMessage(context,res.getString(R.string.exportData),
					res.getString(R.string.msgFileWrite)+err);
			else
				Main.showInfo(context,res.getString(R.string.exportData),
					String.valueOf(rc)+" "+res.getString(R.string.recordsExported));
		}
	};
}
