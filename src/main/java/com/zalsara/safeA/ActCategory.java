/*
 * Lets the user create a category, rename one or delete one, and reports the outcome to the
 * calling activity through the result code. onCreate picks insert or edit mode from the intent
 * action and loads the record. The OK button, the Back key and the delete confirmation all end in
 * calls on Main.db, and each finishes with RESULT_OK on success. Every handler shares the loaded
 * DatCategory: its category text is the key for update and delete, and a negative state sends a
 * save down the insert path.
 */
package com.zalsara.safeA;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

//------------------------------------------------------------------------------
// Edit category
//------------------------------------------------------------------------------

public class ActCategory extends Activity implements View.OnClickListener,DialogInterface.OnClickListener {

	// Menu
	private static final int MENU_HELP = Menu.FIRST;
	private static final int MENU_DELETE = MENU_HELP + 1;
	private static final int MENU_EXIT = MENU_DELETE + 1;
	
	// Resources
	private Resources res;
	
	// Widgets
	private Button cmdOk;
	private Button cmdCancel;
	private EditText txtName;
	
	/**
	 * Holds the dialog returned by show(), so the shared DialogInterface callback can tell the
	 * delete confirmation apart from any other dialog by identity.
	 */
	private DialogInterface dlgDelete;
	
	// Data
	private DatCategory datCategory;
	
	// Intent
	private Intent intent;
	
//------------------------------------------------------------------------------
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState); 
		
		// Resources, intent
		res = getResources();
		intent = getIntent();
		
		// The action sets the mode: ACTION_INSERT starts from an empty record, and any other
		// action loads the record named by the "category" extra.
		if (intent.getAction().equals(Intent.ACTION_INSERT)) {
			
			// Insert a category
			datCategory = new DatCategory("");
			setTitle(Main.title+res.getString(R.string.newCategory));
		}
		else {
			
			// Edit a category
			datCategory = Main.db.getCategory(intent.getStringExtra("category"));
			setTitle(Main.title+res.getString(R.string.editCategory));
		}
		
		// A lookup that found nothing leaves datCategory null. RESULT_NOTFOUND tells the caller
		// that no record was opened, and no layout is set, so no button handler can run.
		if (datCategory == null) {
			
			setResult(Main.RESULT_NOTFOUND);
			finish();
			
		} else {
			
			// Initialize layout
			setContentView(R.layout.edit_name);
		   	
			// Initialize widgets
			txtName = (EditText)findViewById(R.id.textName);
			txtName.setText(datCategory.category);
			
		   	cmdOk = (Button)findViewById(R.id.buttonOk);
		   	cmdOk.setOnClickListener(this);
		   	
		   	cmdCancel = (Button)findViewById(R.id.buttonCancel);
		   	cmdCancel.setOnClickListener(this);
		}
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
		menu.add(0,MENU_DELETE,0,R.string.removeCategory).
	    	 setShortcut('2','s').
	    	 setIcon(android.R.drawable.ic_menu_delete);
		
		return true;
	} 

	//------------------------------------------------------------------------------
	
	@Override 
	public boolean onOptionsItemSelected(MenuItem item) { 
		 
	    switch (item.getItemId()) { 
	    
	    	case MENU_HELP:
	    		
	    		Main.showHelp(this,"ActCategory");
	    		break;
	    	    
	    	case MENU_DELETE:
	    		
	    		// Remove category
	    		dlgDelete = new AlertDialog.Builder(this)
	    		
	    				.setTitle(res.getString(R.string.deleteConfirmationTitle)+" "+datCategory.category)
	    				.setIcon(android.R.drawable.ic_dialog_alert)
	    				.setMessage(R.string.deleteConfirmationCategory)
	    				.setNegativeButton(R.string.noButton,null)
	    				.setPositiveButton(R.string.yesButton,this)
	    				.setCancelable(false)
	    				.show();
	    		
	    		break; 
	    		
	    	case MENU_EXIT:
	    		
	    		setResult(Main.RESULT_EXIT);
				finish();
	    		break;
	    } 
	    
	    // Every branch falls through to the superclass call, so its return value is what the menu
	    // receives.
	    return super.onOptionsItemSelected(item); 
	} 

	//------------------------------------------------------------------------------
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		switch (keyCode) {
		
			case KeyEvent.KEYCODE_BACK:
		    	
				// Back is treated as OK: the name is checked and saved, so an empty name shows a
				// toast and keeps the screen open instead of closing it.
				onClick(cmdOk);
		    	return true;
		}
		return super.onKeyDown(keyCode,event);
	}
	
	//------------------------------------------------------------------------------

	public void onClick(DialogInterface dialog, int button) {
		
		// Only the yes button is wired to this listener. A nonzero return from deleteCategory
		// keeps the screen open and shows an error.
		if (dialog == dlgDelete) {
			
			// Delete the category
			if (Main.db.deleteCategory(datCategory.category) != 0)
				Main.showMessage(ActCategory.this,R.string.errorDb,R.string.msgRemoveCategory);
			else {
				
				setResult(RESULT_OK);
				finish();
			}
		}
	}
	
	//------------------------------------------------------------------------------

	public void onClick(View view) {
		
		String category;
		int rc,msg;
		
		if (view == cmdOk) {
			
			// Save item
			category = txtName.getText().toString().trim();
			// Trimming first means a name made only of spaces is rejected like an empty one.
			if (category.length() == 0) {
				
				Toast.makeText(this,R.string.msgName,Toast.LENGTH_LONG).show();
				txtName.requestFocus();
				
			} else {
				
				// rc and msg start at zero. An existing category whose name is unchanged therefore
				// skips the database, shows no toast and still finishes with RESULT_OK.
				rc = 0; msg = 0;
				if (datCategory.state < 0) {
					
					// Insert the new category
					rc = Main.db.insertCategory(category);
					msg = R.string.msgCategoryInserted;
					
				} else if (!datCategory.category.equals(category)) {
					
					// Update the category
					rc = Main.db.updateCategory(datCategory.category,category);
					msg = R.string.msgCategoryUpdated;
				}
				
				// Database return codes: 1 means the save failed, 2 means the database is full and
				// 0 means success. Any other value shows Database.lastError appended to the
				// generic message.
				switch (rc) {
					
					// Save failed
					case Database.DB_ERROR_CONSTRAINT:
						Main.showMessage(this,R.string.errorDb,R.string.msgSaveCategory);
						break;
					
					// Database full
					case Database.DB_ERROR_FULL:
						Main.showMessage(this,R.string.errorDb,R.string.msgDbFull);
						break;
						
					// Saved
					case 0:
						
						if (msg > 0)
							Toast.makeText(this,msg,Toast.LENGTH_SHORT).show();  
						setResult(RESULT_OK);
						finish();
						break;
						
					default:
						
						Main.showMessage(this,res.getString(R.string.errorDb),
							res.getString(R.string.msgDbError)+Database.lastError);
				}
			}
			
		} else if (view == cmdCancel) {
			
			// Cancel returns RESULT_NOREFRESH, which differs from the lookup failure RESULT_NOTFOUND
			// and RESULT_EXIT, so the caller can tell how the screen ended.
			setResult(Main.RESULT_NOREFRESH);
			finish();
		}
	}
}
