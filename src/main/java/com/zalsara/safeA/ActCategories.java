/*
 * Shows the category list the app opens with. It first asks for the license agreement and, while
 * License.isValid() is false, opens the trial screen. refresh reads the categories from Main.db
 * and appends one extra row for a new category. A tap or long press stores the chosen row in
 * datCategory, which showItem, the delete dialog and onClick then read. Every child screen is
 * started for a result, and onActivityResult either finishes on Main.RESULT_EXIT or rebuilds the
 * list, so changes made elsewhere appear on return.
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

// class:	ActCategories
// base:	ListActivity
// function:	start of the app: the license agreement, the trial notice and the list of categories
//
public class ActCategories extends ListActivity implements View.OnCreateContextMenuListener, DialogInterface.OnClickListener
{
	/**
	 * Context menu ids share values with the options menu ids below: MENU_ITEM_EDIT equals
	 * MENU_HELP and MENU_ITEM_VIEW equals MENU_TEMPLATES. Each group is handled by its own
	 * callback, and showItem compares only against MENU_ITEM_VIEW and MENU_NEW.
	 */
	private static final int MENU_ITEM_EDIT = Menu.FIRST + 0;
	private static final int MENU_ITEM_DELETE = Menu.FIRST + 1;
	private static final int MENU_ITEM_VIEW = Menu.FIRST + 2;
	
	private static final int MENU_HELP = Menu.FIRST + 0;
	private static final int MENU_NEW = Menu.FIRST + 1;
	private static final int MENU_TEMPLATES = Menu.FIRST + 2;
	private static final int MENU_EXPORT = Menu.FIRST + 3;
	private static final int MENU_IMPORT = Menu.FIRST + 4;
	private static final int MENU_EXIT = Menu.FIRST + 5;

	private Resources res;
	private LayoutInflater mInflater;
	private ListView mList;
	private ItemListAdapter mAdapter;
	private Vector<DatCategory> itemList;
	/**
	 * Row last picked by a tap or a long press. showItem, the delete dialog title and the delete
	 * in onClick all read it, so it must be set before any of them runs.
	 */
	private DatCategory datCategory;
	
	/**
	 * Kept so that onClick, shared by both dialogs, can tell by identity which one was answered.
	 */
	private DialogInterface dlgDelete;
	private DialogInterface dlgAgree;

	// ---------------------------------------------------------------------------------------------

	// called at start of the activity
	//
	@Override public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
        res = getResources();
		setTitle(Main.title +res.getString(R.string.categories));
		setContentView(R.layout.list_content);

		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mList = (ListView) findViewById(android.R.id.list);
		mList.setFocusable(true);
		mList.setOnCreateContextMenuListener(this);
		// The list is built first and stays behind whichever agreement dialog or trial screen
		// opens next; the agreement dialog cannot be cancelled, so it is left only through
		// onClick.
		refresh();
		
		// The license agreement is asked until the user agrees, then the license is checked
		if (!Main.licenseAgreed)
			dlgAgree = new AlertDialog.Builder(this)
				.setTitle(R.string.licenseAgreement)
				.setMessage(R.string.license1)
				.setNegativeButton(R.string.agreeNo,this)
				.setPositiveButton(R.string.agreeYes,this)
				.setCancelable(false)
				.show();
		else
			checkLicense();
	}

	// show the trial notice while the license is not valid
	//
	private void checkLicense()
	{
		// Request code 0 matches no menu id, since those start at Menu.FIRST. When the trial
		// screen closes, onActivityResult ignores the code and either finishes on RESULT_EXIT or
		// refreshes the list.
		if (!License.isValid())
		{
			Intent it = new Intent(Intent.ACTION_VIEW);
			it.setClassName(getBaseContext(), com.zalsara.safeA.ActTrial.class.getName());
			startActivityForResult(it, 0);
		}
	}

	// ---------------------------------------------------------------------------------------------

	// refresh list view
	// 
	public void refresh()
	{
		// The placeholder is added to the end of the Vector from the database, so 3 categories
		// give 4 rows, with the new-category row last.
		itemList = Main.db.getCategories();
		DatCategory newCategory = new DatCategory(res.getString(R.string.newCategory2));		
		itemList.add(newCategory);
		// A new adapter is built on each refresh because the ItemListAdapter constructor binds to
		// whatever itemList holds at that moment.
		mAdapter = new ItemListAdapter(this);
		mList.setAdapter(mAdapter);
	}
	
	// show the items of a category, or the category for edit or insert
	//
	// parameters	:	operation (view / edit / insert)
	// return value	:	none
	//
	public void showItem(int operation)
	{
		Intent it;
		// Worked case: a context-menu edit passes MENU_ITEM_EDIT (Menu.FIRST), which is neither
		// MENU_ITEM_VIEW nor MENU_NEW, so ActCategory opens with ACTION_EDIT and the category
		// name. A tap on a negative-state row passes MENU_NEW and gets ACTION_INSERT with no
		// extra.
		if (operation==MENU_ITEM_VIEW)
		{
			it = new Intent(Intent.ACTION_VIEW);
			it.setClassName(getBaseContext(), com.zalsara.safeA.ActItems.class.getName());
		}
		else
		{
			it = new Intent(operation==MENU_NEW ? Intent.ACTION_INSERT : Intent.ACTION_EDIT);
			it.setClassName(getBaseContext(), com.zalsara.safeA.ActCategory.class.getName());
		}
		// Only view and edit send a name; for insert, datCategory is whatever row was picked, and
		// its name is not passed on.
		if (operation!=MENU_NEW)
			it.putExtra("category", datCategory.category);
		// The operation doubles as request code; onActivityResult does not look at it.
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
			// A menuInfo that is not list-row info leaves the menu empty, and nothing below runs.
			info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		} 
		catch (ClassCastException e) 
		{
			return;
		}

		datCategory = mAdapter.getItem(info.position);
		// Rows with a negative state get no context menu, and onListItemClick treats the same rows
		// as the new-category entry, so view, edit and delete only receive rows with state zero or
		// above.
		if (datCategory!=null && datCategory.state >= 0)
		{
			menu.setHeaderTitle(datCategory.category);
			menu.add(0, MENU_ITEM_VIEW, 0, R.string.menu_viewCategory);
			menu.add(0, MENU_ITEM_EDIT, 0, R.string.menu_editCategory);
			menu.add(0, MENU_ITEM_DELETE, 0, R.string.menu_deleteCategory);
		}
	}
	
	// actions on context menu
	//
	@Override public boolean onContextItemSelected(MenuItem item) 
	{	
		switch (item.getItemId()) 
		{
		case MENU_ITEM_VIEW:
		case MENU_ITEM_EDIT:
			showItem(item.getItemId());
			break;

		case MENU_ITEM_DELETE:
			// The answer arrives in onClick. Only the yes button has a listener, so onClick
			// deletes without checking which button was pressed, and the back key cannot dismiss
			// the dialog.
			dlgDelete = new AlertDialog.Builder(this)
				.setTitle(res.getString(R.string.deleteConfirmationTitle)+" "+datCategory.category)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setMessage(R.string.deleteConfirmationCategory)
				.setNegativeButton(R.string.noButton,null)
				.setPositiveButton(R.string.yesButton,this)
				.setCancelable(false)
				.show();
			// Returning true marks delete as handled, while view and edit fall through to the
			// superclass result.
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
		it = menu.add(0, MENU_NEW	, 0, R.string.newCategory).setShortcut('4', 'e');	// new
		it.setIcon(android.R.drawable.ic_menu_add);
		menu.add(0, MENU_TEMPLATES, 0, R.string.templates).setShortcut('5', 't');		// templates
		menu.add(0, MENU_EXPORT, 0, R.string.exportData).setShortcut('6', 'o');		// export
		menu.add(0, MENU_IMPORT, 0, R.string.importData).setShortcut('7', 'i');		// import
		it = menu.add(0, MENU_EXIT	, 0, R.string.exit	 ).setShortcut('0', 'x');		// exit
		it.setIcon(android.R.drawable.ic_menu_close_clear_cancel);
		return (true);
	}
	
	// actions on options menu
	//
	@Override public boolean onOptionsItemSelected(MenuItem item) 
	{
		Intent it;
		switch (item.getItemId()) 
		{
		case MENU_HELP:
			Main.showHelp(this,"ActCategories");
			break;
			
		case MENU_NEW:
			showItem(MENU_NEW);
			break;
			
		case MENU_TEMPLATES:
			it = new Intent(Intent.ACTION_VIEW);
			it.setClassName(getBaseContext(), com.zalsara.safeA.ActTemplates.class.getName());
			startActivityForResult(it, MENU_TEMPLATES);
			break;
			
		case MENU_EXPORT:
			it = new Intent(Intent.ACTION_VIEW);
			it.setClassName(getBaseContext(), com.zalsara.safeA.ActExport.class.getName());
			startActivityForResult(it, MENU_EXPORT);
			break;
			
		case MENU_IMPORT:
			it = new Intent(Intent.ACTION_VIEW);
			it.setClassName(getBaseContext(), com.zalsara.safeA.ActImport.class.getName());
			startActivityForResult(it, MENU_IMPORT);
			break;
			
		case MENU_EXIT:
			// Exit only finishes this screen; it sets no result, unlike the child screens that
			// pass RESULT_EXIT up.
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	// ---------------------------------------------------------------------------------------------

	@Override protected void onListItemClick(ListView l, View v, int position, long id) 
	{
		// A tap on a negative-state row opens the insert screen; any other row opens its items.
		datCategory = mAdapter.getItem(position);
		if (datCategory!=null)
			showItem(datCategory.state < 0 ? MENU_NEW : MENU_ITEM_VIEW);
	}
	
	// answers of the dialogs
	//
	public void onClick(DialogInterface dialog, int whichButton)
	{
		if (dialog == dlgAgree)
		{
			// Yes records the agreement, calls setSettings and goes on to the license check. Any
			// other button closes the screen, so the list cannot be used until the user agrees.
			if (whichButton == DialogInterface.BUTTON_POSITIVE)
			{
				Main.licenseAgreed = true;
				Main.main.setSettings();
				checkLicense();
			}
			else
				finish();
		}
		else if (dialog == dlgDelete)
		{
			// deleteCategory reports failure with a nonzero result, and the list is reread only on
			// success.
			if (Main.db.deleteCategory(datCategory.category)!=0)
				Main.showMessage(this,R.string.errorDb,R.string.msgRemoveCategory);
			else
				refresh();
		}
	}
	
	// ---------------------------------------------------------------------------------------------

	// activity result: exit ends the app, anything else reads the list again
	// 
	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Any result other than RESULT_EXIT, a cancelled child included, rebuilds the list, which
		// also redraws the item counts the adapter reads.
		if (resultCode==Main.RESULT_EXIT)
			finish();
		else
			refresh();
	}
	
	// ---------------------------------------------------------------------------------------------
	
	// list adapter
	//
	private final class ItemListAdapter extends ArrayAdapter<DatCategory> 
	{
		public ItemListAdapter(Context context) 
		{
			// Resource id 0 is passed because getView inflates its own layout. The adapter shares
			// the itemList Vector, so the row added in refresh is counted too.
			super(context, 0, itemList);
		}

		@Override public View getView(int position, View convertView, ViewGroup parent) 
		{
			DatCategory datCategory = itemList.elementAt(position);
			View view = mInflater.inflate(R.layout.list_item, parent, false);
			TextView txtName = (TextView) view.findViewById(R.id.name);
			txtName.setText(datCategory.category);
			// Only rows with state zero or above query the database for their item count, once per
			// row each time it is drawn; other rows show just their name.
			if (datCategory.state >= 0)
			{
				Main.db.readCountsCategory(datCategory);
				TextView txtNumber = (TextView) view.findViewById(R.id.number);
				txtNumber.setText(String.valueOf(datCategory.countItems));
				TextView txtLabel = (TextView) view.findViewById(R.id.label);
				txtLabel.setText(R.string.items);
			}
			return view;
		}
	}
}
