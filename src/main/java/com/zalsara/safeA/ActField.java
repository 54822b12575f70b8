/*
 * Lets the user add, edit or delete one field definition of a template; the template name and
 * field number come in as intent extras. onCreate builds the record (new for ACTION_INSERT, loaded
 * from Main.db otherwise) and fills the name, the number and a type spinner whose position is the
 * stored type digit. Saving checks the input. With an empty template name it hands the field back
 * through Main; otherwise it writes to the database and maps the return code to a message. The
 * delete menu item asks for confirmation, then removes the row keyed by the record's template and
 * number.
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.Vector;

//------------------------------------------------------------------------------
// Edit field definition
//------------------------------------------------------------------------------

public class ActField extends Activity implements View.OnClickListener,DialogInterface.OnClickListener {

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
	private EditText txtNumber;
	private Spinner cboType;
	
	private DialogInterface dlgDelete;
	/**
	 * Spinner entries. Each entry's position is its type code, and position 0 is the empty entry,
	 * meaning no type.
	 */
	private Vector<String> listTypes;
	
	// Data
	private DatField datField;
	
	// Intent
	private Intent intent;
	
//------------------------------------------------------------------------------
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState); 
		listTypes = new Vector<String>();
		
		// Resources, intent
		res = getResources();
		intent = getIntent();
		
		String action = intent.getAction();
		String template = intent.getStringExtra("template");
		// The fieldno extra must be a decimal string. A missing or non-numeric value throws a
		// NumberFormatException here, before any layout is set.
		int fieldNo = Integer.parseInt(intent.getStringExtra("fieldno"));
		
		if (action.equals(Intent.ACTION_INSERT)) {
			
			// Insert a field definition
			datField = new DatField(template,fieldNo);
			setTitle(Main.title+res.getString(R.string.newField));
			
		} else {
			
			// Edit a field definition
			datField = Main.db.getField(template,fieldNo);
			setTitle(Main.title+res.getString(R.string.editField));
		}
		
		// RESULT_NOTFOUND tells the caller that the requested field could not be loaded.
		if (datField == null) {
			
			setResult(Main.RESULT_NOTFOUND);
			finish();
			
		} else {
			
			// Initialize layout
			setContentView(R.layout.edit_templ_field);
		   	
			// Initialize widgets
			txtName = (EditText)findViewById(R.id.textName);
			txtName.setText(datField.name);
			
			txtNumber = (EditText)findViewById(R.id.textNumber);
			txtNumber.setText(String.valueOf(datField.fieldNo));
			
			// The order of these entries fixes the type codes: 0 none, 1 integer, 2 signed, 3
			// decimal, 4 numeric.
			listTypes.add("");
			listTypes.add(res.getString(R.string.typeInteger));
			listTypes.add(res.getString(R.string.typeSigned));
			listTypes.add(res.getString(R.string.typeDecimal));
			listTypes.add(res.getString(R.string.typeNumeric));
			
			cboType = (Spinner)findViewById(R.id.spinnerType);
			
			ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item,listTypes);
			arrayAdapter.setDropDownViewResource(
					android.R.layout.simple_spinner_dropdown_item);
			cboType.setAdapter(arrayAdapter);
		
			// The stored type is a one-digit string. For example, "3" gives '3' - '0' = 3 and
			// selects the decimal entry, while an empty type selects position 0.
			int type = 0;
			if (datField.type.length() > 0)
				type = datField.type.charAt(0)-'0';
			cboType.setSelection(type);
			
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
		menu.add(0,MENU_DELETE,0,R.string.removeItem).
	    	 setShortcut('2','s').
	    	 setIcon(android.R.drawable.ic_menu_delete);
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
	    		
	    		Main.showHelp(this,"ActField");
	    		break;
	    	    
	    	case MENU_DELETE:
	    		
	    		// Remove field
	    		dlgDelete = new AlertDialog.Builder(this)
	    		
	    				.setTitle(res.getString(R.string.deleteConfirmationTitle)+" "+datField.name)
	    				.setIcon(android.R.drawable.ic_dialog_alert)
	    				.setMessage(R.string.deleteConfirmationField)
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
	    
	    return super.onOptionsItemSelected(item); 
	} 

	//------------------------------------------------------------------------------
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		switch (keyCode) {
		
			case KeyEvent.KEYCODE_BACK:
		    	
				// Back runs the same checks and save as the OK button, so invalid input keeps the
				// screen open.
				onClick(cmdOk);
		    	return true;
		}
		return super.onKeyDown(keyCode,event);
	}
	
	//------------------------------------------------------------------------------

	public void onClick(DialogInterface dialog, int button) {
		
		// The row is deleted by the template and number held in the record, not by the values
		// currently typed on the form.
		if (dialog == dlgDelete) {
			
			// Delete the field
			if (Main.db.deleteField(datField.template,datField.fieldNo) != 0)
				Main.showMessage(ActField.this,R.string.errorDb,R.string.msgRemoveField);
			else {
				
				setResult(RESULT_OK);
				finish();
			}
		}
	}
	
	//------------------------------------------------------------------------------

	public void onClick(View view) {
		
		String name,type;
		int fieldNo,rc,msg;
		
		if (view == cmdOk) {
			
			// Save field
			name = txtName.getText().toString().trim();
			// The type is saved as the spinner position in text, the inverse of the digit parsing
			// in onCreate; for example, position 2 is stored as "2".
			type = String.valueOf(cboType.getSelectedItemPosition());
			
			// An empty or non-numeric number leaves fieldNo at 0, which the check below rejects
			// with a toast and moves focus to the number box.
			fieldNo = 0;
			try {
				fieldNo = Integer.parseInt(txtNumber.getText().toString());
			} catch (Throwable thr) {}
			
			if (name.length() == 0) {
				
				Toast.makeText(this,R.string.msgName,Toast.LENGTH_LONG).show();
				txtName.requestFocus();
				
			} else if (fieldNo == 0) {
				
				Toast.makeText(this,R.string.msgNumber,Toast.LENGTH_LONG).show();
				txtNumber.requestFocus();
				
			} else {
				
				// With an empty template name, the definition is passed to the caller as name and
				// type joined by a semicolon, for example "PIN;1", with the number in
				// Main.fieldNo.
				if (datField.template.length() == 0) {
					
					Main.fieldName = name+";"+type;
					Main.fieldNo = fieldNo;
					setResult(RESULT_OK);
					finish();
					return;
				}
				
				// When name, type and number are all unchanged, nothing is written and msg stays
				// 0, so no toast appears. updateField gets both the old and the new number, so the
				// stored row is found by its old key even when it is renumbered.
				rc = 0; msg = 0;
				if (datField.state < 0) {
					
					// Insert the new field
					rc = Main.db.insertField(datField.template,fieldNo,name,type);
					msg = R.string.msgFieldInserted;
					
				} else if (!datField.name.equals(name) || !datField.type.equals(type) ||
				datField.fieldNo != fieldNo) {
					
					// Update the field
					rc = Main.db.updateField(datField.template,
						datField.fieldNo,fieldNo,name,type);
					msg = R.string.msgFieldUpdated;
				}
				
				// Return code 1 means the save failed, 2 means the database is full and 0 means
				// success. Any other value shows Database.lastError after the generic error text.
				switch (rc) {
					
					// Save failed
					case Database.DB_ERROR_CONSTRAINT:
						Main.showMessage(this,R.string.errorDb,R.string.msgSaveField);
						break;
					
					// Database full
					case Database.DB_ERROR_FULL:
						Main.showMessage(this,R.string.errorDb,R.string.msgDbFull);
						break;
						
					// Saved
					case 0:
						
						if (msg > 0)
							Toast.makeText(this,msg,Toast.LENGTH_SHORT).show();  
						// Marking the record as stored means a later save of the same object takes
						// the update path instead of inserting again.
						datField.state = 0;
						setResult(RESULT_OK);
						finish();
						break;
						
					default:
						
						Main.showMessage(this,res.getString(R.string.errorDb),
							res.getString(R.string.msgDbError)+Database.lastError);
				}
			}
			
		} else if (view == cmdCancel) {
			
			// Cancel returns RESULT_CANCELED, unlike the RESULT_NOREFRESH that the category screen
			// uses.
			setResult(RESULT_CANCELED);
			finish();
		}
	}
}
