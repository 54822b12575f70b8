/*
 * Lists the stored templates from Main.db, followed by one placeholder row, and sends taps and
 * menu choices to the template editor (ActTemplate) or the field screen (ActFields). The field
 * datTemplate holds the row last picked by a click, a long-press or the New menu entry, and
 * showItem, the context-menu handler and the delete dialog all read it, so it must be set before
 * any of them runs. Creating a template takes two steps: when the editor returns RESULT_OK for a
 * MENU_NEW request, onActivityResult opens ActFields in edit mode for the template name that came
 * back. Any other OK or cancelled result reloads the list, and Main.RESULT_EXIT closes this screen
 * and passes the same result on to its caller.
 */
package com.zalsara.safeA;

import android.app.Activity;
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

// class:	ActTemplates
// base:	ListActivity
// function:	select a template for editing
//
public class ActTemplates extends ListActivity implements View.OnCreateContextMenuListener, DialogInterface.OnClickListener
{
	private static final String LOG = "ActTemplates"; 

	/**
	 * Context-menu ids, which showItem also uses as request codes; MENU_ITEM_EDIT has the same
	 * value (Menu.FIRST) as MENU_HELP below.
	 */
	private static final int MENU_ITEM_EDIT = Menu.FIRST + 0;
	private static final int MENU_ITEM_DELETE = Menu.FIRST + 1;
	private static final int MENU_ITEM_VIEW = Menu.FIRST + 2;
	
	/**
	 * Options-menu ids; MENU_NEW equals MENU_ITEM_DELETE (Menu.FIRST + 1) and is the request code
	 * onActivityResult tests to start field editing.
	 */
	private static final int MENU_HELP = Menu.FIRST + 0;
	private static final int MENU_NEW = Menu.FIRST + 1;
	private static final int MENU_EXIT = Menu.FIRST + 2;

	private Resources res;
	private LayoutInflater mInflater;
	private ListView mList;
	private ItemListAdapter mAdapter;
	/**
	 * Backs the adapter; after refresh its last element is always the placeholder, whose state is
	 * -1.
	 */
	private Vector<DatTemplate> itemList;
	private DatTemplate datTemplate;
	
	/**
	 * Kept so onClick can tell that the answer came from the delete confirmation.
	 */
	private DialogInterface dlgDelete;

	// ---------------------------------------------------------------------------------------------

	// called at start of the activity
	//
	@Override public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
        res = getResources();
		setTitle(Main.title +res.getString(R.string.templates));
		setContentView(R.layout.list_content);

		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mList = (ListView) findViewById(android.R.id.list);
		mList.setFocusable(true);
		mList.setOnCreateContextMenuListener(this);
		refresh();
	}

	// ---------------------------------------------------------------------------------------------

	// refresh list view
	// 
	// parameters	:	none
	// return value	:	none			
	//
	public void refresh()
	{
		itemList = Main.db.getTemplates();
		// A new DatTemplate starts with state -1, and every handler treats a negative state as the
		// placeholder row.
		DatTemplate newTemplate = new DatTemplate(res.getString(R.string.newTemplate2));		
		itemList.add(newTemplate);
		// A new adapter is built on each refresh because the adapter wraps the itemList that
		// existed when it was constructed, and refresh replaces that list.
		mAdapter = new ItemListAdapter(this);
		mList.setAdapter(mAdapter);
	}
	
	// show an item for edit or view
	//
	// parameters	:	operation (edit / insert / view)
	// return value	:	none
	//
	public void showItem(int operation)
	{
		Intent it;
		// For example, MENU_ITEM_EDIT opens ActTemplate with ACTION_EDIT, and any value other than
		// edit or new, such as Main.REQUEST_CODE_VIEW, reaches the ActFields viewer.
		if (operation==MENU_ITEM_EDIT)
		{
			it = new Intent(Intent.ACTION_EDIT);
 			it.setClassName(getBaseContext(), com.zalsara.safeA.ActTemplate.class.getName());		// intent editor
		}
		else if (operation==MENU_NEW)
		{
			it = new Intent(Intent.ACTION_INSERT);
			it.setClassName(getBaseContext(), com.zalsara.safeA.ActTemplate.class.getName());		// intent editor
		}
		else
		{
			it = new Intent(Intent.ACTION_VIEW);
			it.setClassName(getBaseContext(), com.zalsara.safeA.ActFields.class.getName());		// intent viewer
		}	
		// Requires datTemplate to be set; for a new template it holds an empty name.
		it.putExtra("template", datTemplate.template);			// set current template
		// The operation doubles as the request code, so a MENU_NEW request can be recognised when
		// its result arrives.
		startActivityForResult(it, operation);
	}	
	
	// ---------------------------------------------------------------------------------------------

	// creates the context menu items
	//
	// parameters	:	context menu to build
	//					context view (a clicked item)
	//					addition information
	// return value	:	none
	//
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) 
	{
		AdapterView.AdapterContextMenuInfo info;
		try 
		{
			// If the menu info is not adapter info, no row can be found, so no menu is built.
			info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		} 
		catch (ClassCastException e) 
		{
			return;
		}

		// set variables
		datTemplate = mAdapter.getItem(info.position);
			
		// create context menu
		if (datTemplate!=null)
		{
			// The placeholder row gets no context menu.
			if (datTemplate.state >= 0)
			{
				menu.setHeaderTitle(datTemplate.template);
				Intent it = new Intent(Intent.ACTION_VIEW);
				it.putExtra("template", datTemplate.template);
				it.setClassName(getBaseContext(), com.zalsara.safeA.ActFields.class.getName());		// intent viewer
				// This item carries its own intent. onContextItemSelected has no case for it and
				// falls through to super, which lets the system start ActFields directly.
				menu.add(0, MENU_ITEM_VIEW, 0, R.string.menu_viewFields).setIntent(it);					// view fields
				menu.add(0, MENU_ITEM_EDIT, 0, R.string.menu_editTemplate);								// edit template
				menu.add(0, MENU_ITEM_DELETE, 0, R.string.menu_deleteTemplate);							// remove template
			} 
		}
	}
	
	// actions on context menu
	//
	// parameters	:	menu item id (edit / edit fields / delete)
	// return value	:	none
	//
	@Override public boolean onContextItemSelected(MenuItem item) 
	{	
		switch (item.getItemId()) 
		{
		case MENU_ITEM_EDIT:
			showItem(MENU_ITEM_EDIT);
			break;

		case MENU_ITEM_DELETE:
			// The No button has no listener and only dismisses, so onClick is reached only through
			// Yes.
			dlgDelete = new AlertDialog.Builder(this)
				.setTitle(res.getString(R.string.deleteConfirmationTitle)+" "+datTemplate.template)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setMessage(R.string.deleteConfirmationTemplate)
				.setNegativeButton(R.string.noButton,null)
				.setPositiveButton(R.string.yesButton,this)
				.setCancelable(false)
				.show();
			// Returning true marks the delete choice as handled.
			return true;
		}

		return super.onContextItemSelected(item);
	}

	// ---------------------------------------------------------------------------------------------

	// creates the options menu items
	//
	// parameters	:	options menu to build
	// return value	:	ok
	//
	@Override public boolean onCreateOptionsMenu(Menu menu) 
	{
		super.onCreateOptionsMenu(menu);
		MenuItem it;
		
		it = menu.add(0, MENU_HELP	, 0, R.string.help	 ).setShortcut('1', 'h');		// help
		it.setIcon(android.R.drawable.ic_menu_help);
		it = menu.add(0, MENU_NEW	, 0, R.string.newTemplate).setShortcut('4', 'e');		// new
		it.setIcon(android.R.drawable.ic_menu_add);
		it = menu.add(0, MENU_EXIT	, 0, R.string.exit	 ).setShortcut('0', 'x');		// exit
		it.setIcon(android.R.drawable.ic_menu_close_clear_cancel);
		return (true);
	}
	
	// actions on options menu
	//
	// parameters	:	menu item id (help / new / exit)
	// return value	:	none
	//
	@Override public boolean onOptionsItemSelected(MenuItem item) 
	{
		switch (item.getItemId()) 
		{
		case MENU_HELP:
			Main.showHelp(this,"ActTemplates");
			break;
			
		case MENU_NEW:
			// An empty template name tells the editor to create a new template instead of loading
			// one.
			datTemplate = new DatTemplate("");
			showItem(MENU_NEW);
			break;
			
		case MENU_EXIT:
			// Passes the exit request up so the calling activity can close as well.
			setResult(Main.RESULT_EXIT);
			finish();
			break;
		}
		// Returns the superclass result for every case, including the ones handled above.
		return super.onOptionsItemSelected(item);
	}
	
	// ---------------------------------------------------------------------------------------------

	@Override protected void onListItemClick(ListView l, View v, int position, long id) 
	{
		datTemplate = mAdapter.getItem(position);
		if (datTemplate!=null)
		{
			// A click on the placeholder starts a new template; any other row opens its field
			// view.
			if (datTemplate.state < 0)
			{
				// show a new item
				datTemplate = new DatTemplate("");
				showItem(MENU_NEW);
			}
			else
				showItem(Main.REQUEST_CODE_VIEW);
		}
	}
	
	// answers of the dialog
	//
	// parameters	:	invoking dialog
	//					answer
	// return value	:	none  			
	//
	public void onClick(DialogInterface dialog, int whichButton)
	{
		int dbResult;		
		if (dialog == dlgDelete)
		{
			// A non-zero result means the delete failed, and the list is left unchanged; on 0 the
			// list is reloaded.
			dbResult = Main.db.deleteTemplate(datTemplate.template);
			if (dbResult!=0)
				Main.showMessage(this,R.string.errorDb,R.string.msgRemoveTemplate);
			else
				refresh();
		}
	}
	
	// ---------------------------------------------------------------------------------------------

	// activity result
	// 
	// parameters	:	request code
	//					result code (ok / canceled / exit)
	//					data (template)
	// return value	:	none  			
	//
	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Reads the template name from the "template" extra of the returned data and reuses the
		// MENU_NEW request code for the field editor.
		if (requestCode==MENU_NEW && resultCode==Activity.RESULT_OK)
		{
			Intent it = new Intent(Intent.ACTION_EDIT);
			it.setClassName(getBaseContext(), com.zalsara.safeA.ActFields.class.getName());		// intent edit fields
			it.putExtra("template", data.getStringExtra("template"));
			startActivityForResult(it, requestCode);
		}
		else
		{
			// Reloads after either outcome, so edits and deletions made in a child screen appear
			// here.
			if (resultCode==Activity.RESULT_OK || resultCode==Activity.RESULT_CANCELED)
			{
				refresh();
			}
			// Passes the exit on to this screen's caller.
			if (resultCode==Main.RESULT_EXIT)
			{
				setResult(Main.RESULT_EXIT);
				finish();
			}
		}
	}
	
	// ---------------------------------------------------------------------------------------------
	
	// list adapter
	//
	private final class ItemListAdapter extends ArrayAdapter<DatTemplate> 
	{
		public ItemListAdapter(Context context) 
		{
			// Passing itemList keeps adapter positions equal to itemList indices, which getView
			// relies on.
			super(context, 0, itemList);
		}

		@Override public View getView(int position, View convertView, ViewGroup parent) 
		{
			DatTemplate datTemplate = itemList.elementAt(position);
			// Fills countFields from the database before the number is shown, once for each row
			// each time it is drawn.
			Main.db.readCountsTemplate(datTemplate);
			View view = mInflater.inflate(R.layout.list_item, parent, false);
			TextView txtName = (TextView) view.findViewById(R.id.name);
			txtName.setText(datTemplate.template);
			TextView txtNumber = (TextView) view.findViewById(R.id.number);
			txtNumber.setText(String.valueOf(datTemplate.countFields));
			TextView txtLabel = (TextView) view.findViewById(R.id.label);
			// The placeholder shows only its name; its count and label are hidden.
			if (datTemplate.state<0)
			{
				txtLabel.setVisibility(View.INVISIBLE);
				txtNumber.setVisibility(View.INVISIBLE);
			}
			else
				txtLabel.setText(R.string.fields);

			return view;
		}
	}
}
