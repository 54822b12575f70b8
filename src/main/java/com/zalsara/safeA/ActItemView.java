/*
 * Shows one stored record read-only: its decoded notes and one label and value row per field that
 * has a value. onCreate loads the DatItem named by the intent extras and, when it has fields,
 * calls createFields to inflate rows from the parallel newline-separated field and value strings.
 * The Edit button hands the record to ActItemEdit; whatever that screen returns, this one finishes
 * as well, and keepOpen stops onPause from closing it while help or the editor is in front.
 */
package com.zalsara.safeA;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

/**
 * View record
 */
public class ActItemView extends Activity implements View.OnClickListener {

	static final private int MENU_HELP = Menu.FIRST;
	static final private int MENU_DELETE = Menu.FIRST + 1;
	static final private int MENU_EXIT = Menu.FIRST + 2;
	
	private TextView txtNotes;
	private Button cmdHide;
	private Button cmdEdit;
	private ViewGroup layoutFields;
	private TextView[] txtValues;
	private DatItem datItem;
	private boolean keepOpen = false;
	private LayoutInflater mInflater;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);     
			
		// There is no insert path here: a missing record ends the screen with RESULT_NOTFOUND.
		datItem = Main.db.getItem(intent.getStringExtra("category"),intent.getStringExtra("name"));
		if (datItem == null) {
			setResult(Main.RESULT_NOTFOUND);  
			finish();
		}
		else {
			setTitle(Main.title + datItem.name);
			setContentView(R.layout.view_item);			
			txtNotes = (TextView)findViewById(R.id.textNotes);    
			String sData = Crypt.decode(datItem.notes);
			// If the notes cannot be decoded the view closes with RESULT_CANCELED and rows and
			// buttons are never set up.
			if (sData == null) {
				Toast.makeText(this,R.string.msgTimeout,Toast.LENGTH_LONG).show();
				setResult(Activity.RESULT_CANCELED);				
				finish();
			}
			else {
				// Empty notes hide both the label and the text but keep their space, since
				// INVISIBLE is used rather than GONE.
				if (sData.length() == 0) {
					TextView lblNotes = (TextView)findViewById(R.id.labelNotes);  
					lblNotes.setVisibility(View.INVISIBLE);
					txtNotes.setVisibility(View.INVISIBLE);
				}
				else
					txtNotes.setText(sData);					
				cmdHide = (Button)findViewById(R.id.buttonHide);
				cmdHide.setOnClickListener(this);
				cmdEdit = (Button)findViewById(R.id.buttonEdit);  
				cmdEdit.setOnClickListener(this);	
				layoutFields = (ViewGroup)findViewById(R.id.layoutFields);			
				if (datItem.fields.length() > 0)
					createFields();
			}
		}		
	}
	
	/**
	 * Destroy the activity if it is in background
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// Same one-shot rule as the editor: only the pause caused by help or the editor is
		// skipped.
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
		String[] fields = datItem.fields.split("\n");
		String sData = Crypt.decode(datItem.values);
		if (sData != null) {
			String[] values = sData.split("\n");
			txtValues = new TextView[fields.length];
			int i = 0;
			for (String fl : fields) {
				// Only fields with a non-empty value get a row, but i advances for every line so
				// labels stay aligned with values; fields a, b, c with values x, empty, z show
				// rows a=x and c=z.
				if (fl.length() > 0 && (i<values.length && values[i].length() > 0)) {
					String[] ff = fl.split(";");				
					View v = mInflater.inflate(R.layout.view_field, null, false);
					layoutFields.addView(v);
					TextView lblField = (TextView)v.findViewById(R.id.labelName);  
					lblField.setText(ff[0]);
					txtValues[i] = (TextView)v.findViewById(R.id.textName);
					txtValues[i].setText(values[i]);
				}
				i ++;
			}						
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);  
		menu.add(0, MENU_HELP, 0, R.string.help).setShortcut('1', 'h').setIcon(android.R.drawable.ic_menu_help);
		menu.add(0, MENU_EXIT, 0, R.string.exit).setShortcut('0', 'x').setIcon(android.R.drawable.ic_menu_close_clear_cancel);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {		
		switch (item.getItemId()) {
		case MENU_HELP:
			keepOpen = true;
			Main.showHelp(this,"ActItemView");
			break;				
		case MENU_EXIT:
			setResult(Main.RESULT_EXIT);  
			finish();					
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Detect the click events of the buttons
	 */
	@Override
	public void onClick(View v) {
		if (v == cmdHide) {
			setResult(Activity.RESULT_CANCELED);  
			finish();
		}
		else if (v == cmdEdit) {
			// Set before launching the editor so the pause it causes does not finish this view.
			keepOpen = true;
			Intent newIntent = new Intent(Intent.ACTION_EDIT);
			newIntent.setClassName(this.getBaseContext(),"com.zalsara.safeA.ActItemEdit");
			newIntent.putExtra("category",datItem.category);
			newIntent.putExtra("name",datItem.name);
			startActivityForResult(newIntent,Main.REQUEST_CODE_EDIT);
		}
	}
	
	/**
	 * Detect the return of the edit item
	 */
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data) {
		super.onActivityResult(requestCode,resultCode,data);
		// Any return from the editor closes this view too: RESULT_EXIT is passed on, everything
		// else reports RESULT_CANCELED.
		if (resultCode == Main.RESULT_EXIT) {
			setResult(Main.RESULT_EXIT);
			finish();
		}		
		else {
			setResult(Activity.RESULT_CANCELED);  
			finish();
		}			
	}	
}
