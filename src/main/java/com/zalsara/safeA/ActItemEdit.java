/*
 * Lets the user create or change one stored record: a name, a category, encoded notes and an
 * optional list of typed fields whose values sit in a parallel, encoded, newline-separated string.
 * onCreate builds or loads the DatItem from the intent extras and fills the widgets, and
 * createFields turns the field list into input rows. OK and back both go through onClick(View),
 * which either applies a chosen template or writes the record through Main.db. keepOpen must be
 * set before any child screen starts, or onPause finishes the activity.
 */
package com.zalsara.safeA;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Vector;

/**
 * Edit record
 */
public class ActItemEdit extends Activity implements
		View.OnClickListener,
		DialogInterface.OnClickListener {

	static final private int MENU_HELP = Menu.FIRST;
	static final private int MENU_DELETE = Menu.FIRST + 1;
	static final private int MENU_ADD_FIELD = Menu.FIRST + 2;
	static final private int MENU_EXIT = Menu.FIRST + 3;
	
	private EditText txtName;
	private EditText txtNotes;
	private Button cmdOk;
	private Button cmdCancel;
	private Spinner cboCategory;
	private Spinner cboTemplate;
	private TextView lblTemplate;
	private LinearLayout layoutFields;
	private EditText[] txtValues;
	private String[] fields;
	private String[] values;
	private Vector<DatTemplate> listTemplates;
	private Vector<DatCategory> listCategory;
	private DatItem datItem;
	private Intent intent;
	private DialogInterface dlgDelete;
	/**
	 * Cleared only around the internal OK call from MENU_ADD_FIELD, so that call applies the
	 * template without writing the record.
	 */
	private boolean doSave = true;
	/**
	 * Set when field values or the field list differ from what was loaded; it forces an update
	 * even if name, category and notes match.
	 */
	private boolean changed = false;
	/**
	 * One-shot guard read by onPause: set just before starting help or a child activity so the
	 * resulting pause does not close this screen.
	 */
	private boolean keepOpen = false;
	private LayoutInflater mInflater;
	private Resources res;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		res = getResources();
		intent = getIntent();
		String sAction = intent.getAction();
		mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);     
		
		// ACTION_INSERT starts a blank record in the requested category; any other action loads
		// the named record, which may come back null.
		if (sAction.equals(Intent.ACTION_INSERT)) {
			datItem = new DatItem(intent.getStringExtra("category"),"");
			this.setTitle(Main.title + res.getString(R.string.newItem));
		}
		else {
			datItem = Main.db.getItem(intent.getStringExtra("category"),intent.getStringExtra("name"));
			this.setTitle(Main.title + res.getString(R.string.editItem));
		}
		if (datItem != null) {
			setContentView(R.layout.edit_item);
			lblTemplate = (TextView)findViewById(R.id.labelTemplate);
			cboTemplate = (Spinner)findViewById(R.id.spinnerTemplate);  
			listTemplates = Main.db.getTemplates();
			// A blank entry at index 0 stands for no template, so a new record can be saved
			// without fields.
			listTemplates.add(0, new DatTemplate(""));
			ArrayAdapter<DatTemplate> adapter = new ArrayAdapter<DatTemplate>
					(this,android.R.layout.simple_spinner_item,listTemplates);          
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			cboTemplate.setAdapter(adapter);
			int position = listTemplates.indexOf(datItem.template);
			if (position >= 0)
				cboTemplate.setSelection(position);			
			cboCategory = (Spinner)findViewById(R.id.spinnerCategory);  
			listCategory = Main.db.getCategories();
			ArrayAdapter<DatCategory> adapterCategory = new ArrayAdapter<DatCategory>
					(this,android.R.layout.simple_spinner_item,listCategory);          
			adapterCategory.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			cboCategory.setAdapter(adapterCategory);
			position = 0;
			// Selects the spinner row whose category string matches the record's; with no match
			// the first category stays selected.
			for (DatCategory ic : listCategory) {
				if (ic.category.equals(datItem.category)) {
					cboCategory.setSelection(position);
					break;
				}
				position ++;
			}			
			txtName = (EditText)findViewById(R.id.textName);  
			txtName.setText(datItem.name);
			txtNotes = (EditText)findViewById(R.id.textNotes);    
			String sData = Crypt.decode(datItem.notes);
			// A null decode result ends the screen with RESULT_CANCELED and a timeout message
			// before any buttons are wired.
			if (sData == null) {
				Toast.makeText(this,R.string.msgTimeout,Toast.LENGTH_LONG).show();
				setResult(Activity.RESULT_CANCELED);				
				finish();
				return;
			}
			txtNotes.setText(sData);					
			cmdOk = (Button)this.findViewById(R.id.buttonOk);
			cmdOk.setOnClickListener(this);
			cmdCancel = (Button)this.findViewById(R.id.buttonCancel);  
			cmdCancel.setOnClickListener(this);	
			layoutFields = (LinearLayout)findViewById(R.id.layoutFields);			
			// Records with fields get their input rows now; otherwise an existing record still
			// hides the template choice.
			if (datItem.fields.length() > 0)
				createFields();
			else {
				// Existing item: hide the template selection
				if (datItem.state >= 0) {
					if (datItem.category != null)
						cboTemplate.setEnabled(false);
					cboTemplate.setVisibility(View.GONE);
					lblTemplate.setVisibility(View.GONE);
				}
			}
		}
		else {
			// RESULT_NOTFOUND tells the caller the record could not be loaded.
			setResult(Main.RESULT_NOTFOUND);  
			finish();
		}		
	}
	
	/**
	 * Destroy the activity if it is in background
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// Consumes the flag so only the single pause it was set for is skipped; any later pause
		// cancels the edit.
		if (keepOpen)
			keepOpen = false;
		else {
			setResult(Activity.RESULT_CANCELED);
			finish();
		}
	}

	/**
	 * Create a page with the fields of the record
	 */
	public void createFields() {
		// Building rows fixes the field list, so the template can no longer change. Each field
		// line is label;type and matches the value line at the same index: fields Pin;2 and User
		// with values 1234 and bob give a digits-only box holding 1234 and a plain box holding
		// bob.
		cboTemplate.setEnabled(false);
		cboTemplate.setVisibility(View.GONE);
		lblTemplate.setVisibility(View.GONE);
		fields = datItem.fields.split("\n");
		String sData = Crypt.decode(datItem.values);
		if (sData != null) {
			values = sData.split("\n");
			// Sized by all lines, but i only counts non-empty ones, so trailing slots can stay
			// null; onClick skips those.
			txtValues = new EditText[fields.length];
			int i = 0;
			for (String fl : fields) {
				if (fl.length() > 0) {
					String[] ff = fl.split(";");				
					View v = mInflater.inflate(R.layout.edit_field, null, false);
					layoutFields.addView(v);
					TextView lblField = (TextView)v.findViewById(R.id.labelName);  
					lblField.setText(ff[0]);
					txtValues[i] = (EditText)v.findViewById(R.id.textName);
					// Every inflated row carries the same textName id, so an offset by index keeps
					// the ids distinct.
					txtValues[i].setId(txtValues[i].getId() + i + 77);
					if (ff.length > 1) {
						// Only the first character of the type code picks the key listener;
						// unknown codes or a missing type leave plain text input.
						switch (ff[1].charAt(0)) {
						case '1': 
							// Date
							txtValues[i].setKeyListener(new DigitsKeyListener());
							break;
						case '2': 
							// Numeric 
							txtValues[i].setKeyListener(new DigitsKeyListener(true,false));
							break;
						case '3':
							// Decimal
							txtValues[i].setKeyListener(new DigitsKeyListener(true,true));
							break;
						case '4':
							// Numeric
							txtValues[i].setKeyListener(new InputNumeric());	
							break;
						}
					}
					if (i < values.length)
						txtValues[i].setText(values[i]);
					i ++;
					if (i == 1)
						txtValues[0].requestFocus();
				}
			}						
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);  
		menu.add(0, MENU_HELP, 0, R.string.help).setShortcut('1', 'h').setIcon(android.R.drawable.ic_menu_help);
		menu.add(0, MENU_ADD_FIELD, 0, R.string.addField).setShortcut('2', 'a').setIcon(android.R.drawable.ic_menu_add);
		if (datItem.state >= 0)
			menu.add(0, MENU_DELETE, 0, R.string.removeItem).setShortcut('3', 's').setIcon(android.R.drawable.ic_menu_delete);
		menu.add(0, MENU_EXIT, 0, R.string.exit).setShortcut('0', 'x').setIcon(android.R.drawable.ic_menu_close_clear_cancel);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {		
		switch (item.getItemId()) {
		case MENU_HELP:
			keepOpen = true;
			Main.showHelp(this,"ActItem");
			break;					
		case MENU_ADD_FIELD:
			// For a new record the OK path runs with saving off, which applies the selected
			// template and builds its rows first.
			if (datItem.state < 0) {
				doSave = false;
				onClick(cmdOk);
				doSave = true;
			}
			keepOpen = true;
			Intent newIntent = new Intent(Intent.ACTION_INSERT);
			newIntent.setClassName(this.getBaseContext(),"com.zalsara.safeA.ActField");
			newIntent.putExtra("template", "");
			// The new field number is one past the current field count, so the field is appended
			// unless the field screen returns another position.
			newIntent.putExtra("fieldno", fields == null ? "1" : String.valueOf(fields.length + 1));
			startActivityForResult(newIntent,Main.REQUEST_CODE_INSERT);
			break;
		case MENU_DELETE:
			// The dialog is stored so onClick(DialogInterface, int) can recognise this
			// confirmation; only the yes button is routed to this activity.
			dlgDelete = new AlertDialog.Builder(this).setTitle(res.getString(R.string.deleteConfirmationTitle) + " " + datItem.name).
					setIcon(android.R.drawable.ic_dialog_alert).
					setMessage(R.string.deleteConfirmationItem).    
					setNegativeButton(R.string.noButton, null).    
					setPositiveButton(R.string.yesButton, this).    
					setCancelable(false).    
					show();	
			break;
		case MENU_EXIT:
			// RESULT_EXIT asks the caller to close as well; onActivityResult here passes it on
			// the same way.
			setResult(Main.RESULT_EXIT);  
			finish();					
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Detect the back key and return to previous page
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		switch (keyCode) {
		  case KeyEvent.KEYCODE_BACK:
			  // Back is handled as OK, so leaving with back saves changes or applies a template
			  // instead of discarding them.
			  onClick(cmdOk);
			  break;
		default:
			ret = super.onKeyDown(keyCode, event);
		}
		return (ret);
	}	
	
	/**
	 * Delete confirmation
	 */
	@Override
	public void onClick(DialogInterface dialog,int which) {
		if (dialog == dlgDelete) {
			// A non-zero return from deleteItem counts as failure and keeps the screen open with
			// an error.
			if (Main.db.deleteItem(datItem.category,datItem.name) != 0)
				Main.showMessage(this,R.string.errorDb,R.string.msgRemoveItem);
			else {
				setResult(Activity.RESULT_OK);  
				finish();
			}
		}
	}	
	
	/**
	 * Detect the click events of the buttons
	 */
	@Override
	public void onClick(View v) {
		int rc = 0;
		int rcMsg = 0;
		if (v == cmdOk) {
			String sName = txtName.getText().toString().trim();
			String sCategory = listCategory.elementAt(cboCategory.getSelectedItemPosition()).toString();
			String sNotes = Crypt.encode(txtNotes.getText().toString().trim());	
			if (datItem.category == null)
				datItem.category = sCategory;
			// Values are saved once the record exists or its template is fixed; otherwise the
			// branch below applies the chosen template first.
			if (datItem.state >= 0 || cboTemplate.isEnabled() == false) {
				if (txtValues != null) {
					String sValues = "";
					// Values are joined in row order with a trailing newline each, then encoded
					// and compared with the stored string to detect a change.
					for (EditText txtValue : txtValues) {
						if (txtValue != null)
							sValues += txtValue.getText().toString().trim() + "\n";
					}
					sValues = Crypt.encode(sValues);					
					if (!sValues.equals(datItem.values)) {
						datItem.values = sValues;
						changed = true;
					}
				}	
			}
			else {
				// Builds the field list as name;type lines from the template's fields, skipping
				// unnamed ones.
				datItem.template = listTemplates.elementAt(cboTemplate.getSelectedItemPosition()).template;
				datItem.fields = "";
				if (datItem.template.length() > 0) {
					Vector<DatField> listFields = Main.db.getFields(datItem.template);
					for (DatField field : listFields) {
						if (field.name.length() > 0) { 
							datItem.fields += field.name + ";" + field.type + "\n";
						}
					}
				}
				// With a template the rows are shown and nothing is saved, so the user fills them
				// and presses OK again.
				if (datItem.template.length() > 0) {
					createFields();	
					return;
				}
			}
			if (sName.length() == 0) {
				Toast.makeText(this,R.string.msgName,Toast.LENGTH_LONG).show();
				txtName.requestFocus();
			}
			else if (doSave) {
				// A negative state marks a record not yet stored, so it is inserted; a stored one
				// is updated only when something differs, keyed by its old category and name.
				if (datItem.state < 0) {
					rc = Main.db.insertItem(sCategory, sName, datItem.template, datItem.fields, datItem.values, sNotes);
					rcMsg = R.string.msgItemInserted;
				}
				else if (changed || 
							(datItem.category.equals(sCategory) == false) ||
							(datItem.name.equals(sName) == false) ||	
							(datItem.notes.equals(sNotes) == false)) {
						rc = Main.db.updateItem(datItem.category, datItem.name, sCategory, sName, datItem.fields, datItem.values, sNotes);
					rcMsg = R.string.msgItemUpdated;						
				}		
				// rc stays 0 when nothing changed, so the screen closes with RESULT_OK but shows
				// no toast because rcMsg is still 0.
				switch (rc) {
				case 0:  

					if (rcMsg > 0)
						Toast.makeText(this,rcMsg,Toast.LENGTH_SHORT).show();	
					// Marks the record as stored and returns the possibly renamed name and
					// category in the original intent.
					datItem.state = 0;
					intent.putExtra("name",sName);
					intent.putExtra("category",sCategory);									
					setResult(Activity.RESULT_OK,intent);  	
					finish();
					break;					
				case Database.DB_ERROR_CONSTRAINT:
					Main.showMessage(this,R.string.errorDb,R.string.msgSaveItem);
					break;
				case Database.DB_ERROR_FULL: 
					Main.showMessage(this,R.string.errorDb,R.string.msgDbFull);
					break;
				default: 
					Main.showMessage(this,res.getString(R.string.errorDb), res.getString(R.string.msgDbError) + Database.lastError);
				}
			}				
		}
		else if (v == cmdCancel) {
			setResult(Activity.RESULT_CANCELED);  
			finish();
		}		
	}
	
	/**
	 * Detect the return of the add field
	 */
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data) {
		super.onActivityResult(requestCode,resultCode,data);
		// REQUEST_CODE_INSERT is the add-field screen; the new field line and its position are
		// read from Main.fieldName and Main.fieldNo.
		if (requestCode == Main.REQUEST_CODE_INSERT && resultCode == Activity.RESULT_OK) {
			changed = true;
			// The typed values are kept, with an empty value at the new field's position
			if (txtValues != null) {
				String sValues = "";
				for (int i=0; i < txtValues.length; i ++) {
					if (i == Main.fieldNo - 1)
						sValues += "\n";
					if (txtValues[i] != null)
						sValues += txtValues[i].getText().toString().trim() + "\n";
				}
				datItem.values = Crypt.encode(sValues);
			}
			// A number past the end appends; otherwise the new line goes before position fieldNo,
			// so fields a, b, c with fieldNo 2 become a, new, b, c.
			if (fields ==  null || Main.fieldNo > fields.length)
				datItem.fields += Main.fieldName + "\n";	
			else {
				datItem.fields = "";
				for (int i=0; i < fields.length; i ++) {
					if (i == Main.fieldNo - 1)
						datItem.fields += Main.fieldName + "\n";
					datItem.fields += fields[i] + "\n";
				}
			}
			layoutFields.removeAllViews();
			createFields();			
		}
		if (resultCode == Main.RESULT_EXIT) {
			setResult(Main.RESULT_EXIT);  
			finish();
		}	
	}
}
