/*
 * Lets the user create a template or rename one, and reports the outcome to the calling activity
 * through the result code. On success the saved name goes back in the "template" extra, so the
 * caller can open the fields of a new template.
 */
package com.zalsara.safeA;

import android.app.Activity;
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
// Edit template
//------------------------------------------------------------------------------

public class ActTemplate extends Activity implements View.OnClickListener {

	// Menu
	private static final int MENU_HELP = Menu.FIRST;
	
	// Resources
	private Resources res;
	
	// Widgets
	private Button cmdOk;
	/**
	 * Both buttons send their clicks to onClick, which tells them apart by comparing the view with
	 * these fields.
	 */
	private Button cmdCancel;
	private EditText txtName;
	
	// Data
	private DatTemplate datTemplate;
	
	// Intent
	private Intent intent;
	
//------------------------------------------------------------------------------
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState); 
		
		// Resources, intent
		res = getResources();
		// Kept for its action and its "template" extra, the two inputs that decide between
		// creating and renaming.
		intent = getIntent();
		
		// ACTION_INSERT starts from a blank template; any other action loads the template named by
		// the "template" extra.
		if (intent.getAction().equals(Intent.ACTION_INSERT)) {
			
			// Insert a template
			datTemplate = new DatTemplate("");
			setTitle(Main.title+res.getString(R.string.newTemplate));
		}
		else {
			
			// Edit a template
			datTemplate = Main.db.getTemplate(intent.getStringExtra("template"));
			setTitle(Main.title+res.getString(R.string.editTemplate));
		}
		
		// Null means the database has no template of the given name: the caller gets
		// RESULT_NOTFOUND, and the layout is never set.
		if (datTemplate == null) {
			
			setResult(Main.RESULT_NOTFOUND);
			finish();
			
		} else {
			
			// Initialize layout
			setContentView(R.layout.edit_name);
		   	
			// Initialize widgets
			txtName = (EditText)findViewById(R.id.textName);
			// In insert mode this is the empty name, so the box starts blank.
			txtName.setText(datTemplate.template);
			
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
		
		return true;
	} 

	//------------------------------------------------------------------------------
	
	@Override 
	public boolean onOptionsItemSelected(MenuItem item) { 
		 
	    // The help page is looked up by the screen name "ActTemplate"; the item still goes on to
	    // the superclass.
	    if (item.getItemId() == MENU_HELP)
    		Main.showHelp(this,"ActTemplate");
	    
	    return super.onOptionsItemSelected(item); 
	} 

	//------------------------------------------------------------------------------
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Back runs the same path as OK, so an empty name keeps the screen open with a toast
		// instead of leaving; true consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
		    	
			// Back is treated as OK
			onClick(cmdOk);
		    return true;
		}
		return super.onKeyDown(keyCode,event);
	}
	
	//------------------------------------------------------------------------------

	public void onClick(View view) {
		
		String template;
		int rc,msg;
		
		if (view == cmdOk) {
			
			// Save template
			template = txtName.getText().toString().trim();
			// The name was trimmed, so a name of only spaces is refused like an empty one.
			if (template.length() == 0) {
				
				Toast.makeText(this,R.string.msgName,Toast.LENGTH_LONG).show();
				txtName.requestFocus();
				
			} else {
				
				// rc and msg stay 0 when an existing template keeps its name, which counts as
				// saved: no database call and no toast, but still RESULT_OK.
				rc = 0; msg = 0;
				// A negative state is taken as a template not yet in the database, so it is
				// inserted; otherwise it is renamed from its old name to the new one.
				if (datTemplate.state < 0) {
					
					// Insert the new template
					rc = Main.db.insertTemplate(template);
					msg = R.string.msgTemplateInserted;
					
				} else if (!datTemplate.template.equals(template)) {
					
					// Update the template
					rc = Main.db.updateTemplate(datTemplate.template,template);
					msg = R.string.msgTemplateUpdated;
				}
				
				switch (rc) {
					
					// Save failed
					case Database.DB_ERROR_CONSTRAINT:
						Main.showMessage(this,R.string.errorDb,R.string.msgSaveTemplate);
						break;
					
					// Database full
					case Database.DB_ERROR_FULL:
						Main.showMessage(this,R.string.errorDb,R.string.msgDbFull);
						break;
						
					// Saved
					case 0:
						
						// msg is above 0 only when an insert or update actually ran.
						if (msg > 0)
							Toast.makeText(this,msg,Toast.LENGTH_SHORT).show();  
						// The trimmed name goes back to the caller in the "template" extra.
						setResult(RESULT_OK,new Intent().putExtra("template",template));
						finish();
						break;
						
					default:
						
						// Any other nonzero code shows the generic database message with
						// Database.lastError appended.
						Main.showMessage(this,res.getString(R.string.errorDb),
							res.getString(R.string.msgDbError)+Database.lastError);
				}
			}
			
		} else if (view == cmdCancel) {
			
			// Cancel reports RESULT_NOREFRESH so the caller can skip reloading its list.
			setResult(Main.RESULT_NOREFRESH);
			finish();
		}
	}
}
