/*
 * Lists the field definitions of the template named by the "template" extra and opens ActField to
 * edit one or add a new one. refresh reads the fields from Main.db, works out the next field
 * number, and appends a placeholder row carrying that number, which a tap turns into an insert.
 * The chosen row is kept in datField for showItem and the delete dialog. RESULT_EXIT, whether from
 * a child or from this screen's exit item, is passed up with setResult before finishing, so the
 * screens that started this one close in turn.
 */
package com.zalsara.safeA;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Vector;

// class:	ActFields
// base:	ListActivity
// function:	list the field definitions of a template
//
public class ActFields extends ListActivity implements View.OnCreateContextMenuListener, DialogInterface.OnClickListener
{
	/**
	 * Context and options ids overlap, for example MENU_ITEM_DELETE equals MENU_NEW. Each group
	 * goes through its own callback, and showItem only ever receives MENU_ITEM_EDIT or MENU_NEW.
	 */
	private static final int MENU_ITEM_EDIT = Menu.FIRST + 0;
	private static final int MENU_ITEM_DELETE = Menu.FIRST + 1;
	
	private static final int MENU_HELP = Menu.FIRST + 0;
	private static final int MENU_NEW = Menu.FIRST + 1;
	private static final int MENU_EXIT = Menu.FIRST + 2;

	private Resources res;
	private LayoutInflater mInflater;
	private ListView mList;
	private ItemListAdapter mAdapter;
	private Vector<DatField> itemList;
	/**
	 * Row last chosen by a tap or long press; the edit number, the delete title and the delete
	 * itself read it.
	 */
	private DatField datField;
	private String template;
	/**
	 * One above the highest fieldNo read in refresh; the insert screen receives it as the number
	 * for the new field.
	 */
	private int nextFieldNo;
	
	private DialogInterface dlgDelete;

	// ---------------------------------------------------------------------------------------------

	// called at start of the activity
	//
	@Override public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
        res = getResources();
        // Every query and intent below uses this name, so the screen expects its caller to supply
        // it.
        template = getIntent().getStringExtra("template");
		setTitle(Main.title + template);
		setContentView(R.layout.list_content);

		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mList = (ListView) findViewById(android.R.id.list);
		mList.setFocusable(true);
		mList.setOnCreateContextMenuListener(this);
		refresh();
	}

	// ---------------------------------------------------------------------------------------------

	// refresh list view, the last row stands for a new field
	// 
	public void refresh()
	{
		itemList = Main.db.getFields(template);
		// Worked case: fields numbered 1, 2 and 5 give 6, so gaps are not reused; an empty
		// template gives 1.
		nextFieldNo = 1;
		for (DatField f : itemList)
			if (f.fieldNo >= nextFieldNo)
				nextFieldNo = f.fieldNo + 1;
		DatField newField = new DatField(template, nextFieldNo);
		newField.name = res.getString(R.string.newField2);
		// The placeholder carries nextFieldNo too, so the number it holds matches what an insert
		// will use.
		itemList.add(newField);
		mAdapter = new ItemListAdapter(this);
		mList.setAdapter(mAdapter);
	}
	
	// show a field for edit or insert
	//
	// parameters	:	operation (edit / insert)
	// return value	:	none
	//
	public void showItem(int operation)
	{
		Intent it = new Intent(operation==MENU_NEW ? Intent.ACTION_INSERT : Intent.ACTION_EDIT);
		it.setClassName(getBaseContext(), com.zalsara.safeA.ActField.class.getName());
		it.putExtra("template", template);
		// The number travels as a String. For insert it is nextFieldNo from the last refresh;
		// otherwise it is the number of the row in datField.
		it.putExtra("fieldno", String.valueOf(operation==MENU_NEW ? nextFieldNo : datField.fieldNo));
		startActivityForResult(it, operation);
	}	
	
	// ---------------------------------------------------------------------------------------------

	// creates the context menu items
	//
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) 
	{
		AdapterView.AdapterContextMenuInfo info;
		try 
		{
			info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		} 
		catch (ClassCastException e) 
		{
			return;
		}

		datField = mAdapter.getItem(info.position);
		// Negative-state rows get no context menu; a tap on them opens insert instead.
		if (datField!=null && datField.state >= 0)
		{
			menu.setHeaderTitle(datField.name);
			menu.add(0, MENU_ITEM_EDIT, 0, R.string.menu_editField);
			menu.add(0, MENU_ITEM_DELETE, 0, R.string.menu_deleteField);
		}
	}
	
	// actions on context menu
	//
	@Override public boolean onContextItemSelected(MenuItem item) 
	{	
		switch (item.getItemId()) 
		{
		case MENU_ITEM_EDIT:
			showItem(MENU_ITEM_EDIT);
			break;

		case MENU_ITEM_DELETE:
			// Only the yes button reaches onClick; no has no listener, and the back key cannot
			// dismiss the dialog.
			dlgDelete = new AlertDialog.Builder(this)
				.setTitle(res.getString(R.string.deleteConfirmationTitle)+" "+datField.name)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setMessage(R.string.deleteConfirmationField)
				.setNegativeButton(R.string.noButton,null)
				.setPositiveButton(R.string.yesButton,this)
				.setCancelable(false)
				.show();
			return true;
		}

		return super.onContextItemSelected(item);
	}

	// ---------------------------------------------------------------------------------------------

	// creates the options menu items
	//
	@Override public boolean onCreateOptionsMenu(Menu menu) 
	{
		super.onCreateOptionsMenu(menu);
		MenuItem it;
		
		it = menu.add(0, MENU_HELP	, 0, R.string.help	 ).setShortcut('1', 'h');		// help
		it.setIcon(android.R.drawable.ic_menu_help);
		it = menu.add(0, MENU_NEW	, 0, R.string.newField).setShortcut('4', 'e');		// new
		it.setIcon(android.R.drawable.ic_menu_add);
		it = menu.add(0, MENU_EXIT	, 0, R.string.exit	 ).setShortcut('0', 'x');		// exit
		it.setIcon(android.R.drawable.ic_menu_close_clear_cancel);
		return (true);
	}
	
	// actions on options menu
	//
	@Override public boolean onOptionsItemSelected(MenuItem item) 
	{
		switch (item.getItemId()) 
		{
		case MENU_HELP:
			Main.showHelp(this,"ActFields");
			break;
			
		case MENU_NEW:
			showItem(MENU_NEW);
			break;
			
		case MENU_EXIT:
			// Setting RESULT_EXIT lets each screen that started this one finish in turn.
			setResult(Main.RESULT_EXIT);
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	// ---------------------------------------------------------------------------------------------

	@Override protected void onListItemClick(ListView l, View v, int position, long id) 
	{
		datField = mAdapter.getItem(position);
		if (datField!=null)
			showItem(datField.state < 0 ? MENU_NEW : MENU_ITEM_EDIT);
	}
	
	// answers of the dialog
	//
	public void onClick(DialogInterface dialog, int whichButton)
	{
		if (dialog == dlgDelete)
		{
			// Fields are deleted by template and number. A nonzero result means failure, and the
			// list is reread only on success, which also recomputes nextFieldNo.
			if (Main.db.deleteField(datField.template, datField.fieldNo)!=0)
				Main.showMessage(this,R.string.errorDb,R.string.msgRemoveField);
			else
				refresh();
		}
	}
	
	// ---------------------------------------------------------------------------------------------

	// activity result: the list is read again, exit is passed on
	// 
	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Exit is forwarded upward. Any other result rereads the list, so a field added in
		// ActField raises nextFieldNo before the next insert.
		if (resultCode==Main.RESULT_EXIT)
		{
			setResult(Main.RESULT_EXIT);
			finish();
		}
		else
			refresh();
	}
	
	// ---------------------------------------------------------------------------------------------
	
	// list adapter
	//
	private final class ItemListAdapter extends ArrayAdapter<DatField> 
	{
		public ItemListAdapter(Context context) 
		{
			// Layout id 0 is passed because getView inflates its own rows; the adapter holds the
			// itemList Vector from when it is built.
			super(context, 0, itemList);
		}

		@Override public View getView(int position, View convertView, ViewGroup parent) 
		{
			DatField datField = itemList.elementAt(position);
			View view = mInflater.inflate(R.layout.list_item, parent, false);
			TextView txtName = (TextView) view.findViewById(R.id.name);
			txtName.setText(datField.name);
			TextView txtNumber = (TextView) view.findViewById(R.id.number);
			txtNumber.setText(String.valueOf(datField.fieldNo));
			// INVISIBLE hides the number but keeps its space, so the placeholder row keeps the
			// same layout as real rows.
			if (datField.state<0)
				txtNumber.setVisibility(View.INVISIBLE);
			return view;
		}
	}
}
