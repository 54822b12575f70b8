/*
 * Lists the items of the category given by the "category" extra, narrowed by the text typed into
 * the filter box, and opens ActItemView or ActItemEdit for them. Each change to the filter calls
 * refresh, which queries Main.db again and appends a row for a new item. Before any item opens,
 * showItem checks that the data key is initialized and was unlocked within
 * Main.UNLOCK_TIME_MILLIS. If not, it keeps the operation in pending and shows the master or
 * unlock dialog, and that dialog's callback replays showItem. RESULT_EXIT from a child or from the
 * exit item is passed upward.
 */
package com.zalsara.safeA;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Vector;

// class:	ActItems
// base:	ListActivity
// function:	the items of a category, filtered by name; the data key is asked before an item opens
//
public class ActItems extends ListActivity 
		implements View.OnCreateContextMenuListener, DialogInterface.OnClickListener, TextWatcher,
		DlgUnlock.OnKeyListener, DlgMaster.OnKeyListener
{
	/**
	 * Ids overlap across the two menus, for example MENU_ITEM_VIEW equals MENU_EXIT. They are told
	 * apart by which callback receives them, and showItem compares only against MENU_ITEM_VIEW and
	 * MENU_NEW.
	 */
	private static final int MENU_ITEM_EDIT = Menu.FIRST + 0;
	private static final int MENU_ITEM_DELETE = Menu.FIRST + 1;
	private static final int MENU_ITEM_VIEW = Menu.FIRST + 2;
	
	private static final int MENU_HELP = Menu.FIRST + 0;
	private static final int MENU_NEW = Menu.FIRST + 1;
	private static final int MENU_EXIT = Menu.FIRST + 2;

	private static final int DIALOG_UNLOCK = 1;
	private static final int DIALOG_MASTER = 2;

	private Resources res;
	private LayoutInflater mInflater;
	private ListView mList;
	private EditText txtFilter;
	private ItemListAdapter mAdapter;
	private Vector<DatItem> itemList;
	/**
	 * Row last chosen by a tap or long press. showItem reads its name for view and edit, and the
	 * delete uses its category and name.
	 */
	private DatItem datItem;
	private String category;
	/**
	 * The operation that waits for the data key.
	 */
	private int pending;
	
	/**
	 * Kept so onClick answers only the delete dialog.
	 */
	private DialogInterface dlgDelete;

	// ---------------------------------------------------------------------------------------------

	// called at start of the activity
	//
	@Override public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
        res = getResources();
        category = getIntent().getStringExtra("category");
		setTitle(Main.title + category);
		setContentView(R.layout.list_content2);

		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mList = (ListView) findViewById(android.R.id.list);
		mList.setFocusable(true);
		mList.setOnCreateContextMenuListener(this);
		txtFilter = (EditText) findViewById(R.id.filter);
		txtFilter.addTextChangedListener(this);
		refresh();
	}

	// ---------------------------------------------------------------------------------------------

	// refresh list view with the items whose names hold the filter
	// 
	public void refresh()
	{
		// The filter is lowercased before it reaches getItems. The list is rebuilt from the
		// database on every call, so each edit of the filter box means one query.
		itemList = Main.db.getItems(category, null, txtFilter.getText().toString().toLowerCase());
		DatItem newItem = new DatItem(category, res.getString(R.string.newItem2));
		itemList.add(newItem);
		mAdapter = new ItemListAdapter(this);
		mList.setAdapter(mAdapter);
	}
	
	/**
	 * Runs after every change to the filter text, deletions included, so the list follows the box
	 * as it is edited.
	 */
	public void afterTextChanged(Editable s)
	{
		refresh();
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	public void onTextChanged(CharSequence s, int start, int before, int count) {}

	// open an item once the data key is unlocked
	//
	// parameters	:	operation (view / edit / insert)
	// return value	:	none
	//
	public void showItem(int operation)
	{
		// Stored before the key check so the dialog callback can replay the same operation once
		// the key is entered.
		pending = operation;
		// Worked case: with the key initialized but the last unlock older than UNLOCK_TIME_MILLIS,
		// the difference exceeds the limit and a key dialog is shown again. An unlock in
		// onMasterKey resets unlockedTime, so calls within the limit open directly.
		if (!Crypt.initialized || System.currentTimeMillis() - Main.unlockedTime > Main.UNLOCK_TIME_MILLIS)
		{
			// Ask for the master key or the unlock key
			if (Crypt.checkMasterKey() != 0)
				showDialog(DIALOG_MASTER);
			else
				showDialog(DIALOG_UNLOCK);
			// Nothing opens now; onUnlockKey or onMasterKey continues with pending.
			return;
		}
		
		Intent it;
		if (operation==MENU_ITEM_VIEW)
		{
			it = new Intent(Intent.ACTION_VIEW);
			it.setClassName(getBaseContext(), com.zalsara.safeA.ActItemView.class.getName());
		}
		else
		{
			it = new Intent(operation==MENU_NEW ? Intent.ACTION_INSERT : Intent.ACTION_EDIT);
			it.setClassName(getBaseContext(), com.zalsara.safeA.ActItemEdit.class.getName());
		}
		// The category is always sent; the name only for view and edit, because insert has no
		// existing item.
		it.putExtra("category", category);
		if (operation!=MENU_NEW)
			it.putExtra("name", datItem.name);
		// The operation is also the request code; onActivityResult does not read it.
		startActivityForResult(it, operation);
	}	
	
	/**
	 * The activity keeps a dialog built here for its id and shows that same instance on later
	 * showDialog calls.
	 */
	@Override protected Dialog onCreateDialog(int id) 
	{
		if (id == DIALOG_UNLOCK)
			return new DlgUnlock(this,this);
		if (id == DIALOG_MASTER)
			return new DlgMaster(this,this);
		return null;
	}
	
	public void onUnlockKey(boolean okay) 
	{
		// Both keys lead to the same follow-up, so the unlock callback reuses the master-key
		// handling.
		onMasterKey(okay);
	}
	
	public void onMasterKey(boolean okay) 
	{
		if (okay)
		{
			// The time is set before showItem runs again; otherwise a stale unlockedTime would
			// fail the time check and show the dialog once more.
			Main.unlockedTime = System.currentTimeMillis();
			showItem(pending);
		}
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

		datItem = mAdapter.getItem(info.position);
		// Negative-state rows get no context menu; a tap on them starts an insert.
		if (datItem!=null && datItem.state >= 0)
		{
			menu.setHeaderTitle(datItem.name);
			menu.add(0, MENU_ITEM_VIEW, 0, R.string.menu_viewItem);
			menu.add(0, MENU_ITEM_EDIT, 0, R.string.menu_editItem);
			menu.add(0, MENU_ITEM_DELETE, 0, R.string.menu_deleteItem);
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
			// Only yes has a listener, so onClick deletes without checking the button; the back
			// key cannot dismiss the dialog.
			dlgDelete = new AlertDialog.Builder(this)
				.setTitle(res.getString(R.string.deleteConfirmationTitle)+" "+datItem.name)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setMessage(R.string.deleteConfirmationItem)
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
		it = menu.add(0, MENU_NEW	, 0, R.string.newItem).setShortcut('4', 'e');		// new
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
			Main.showHelp(this,"ActItems");
			break;
			
		case MENU_NEW:
			showItem(MENU_NEW);
			break;
			
		case MENU_EXIT:
			setResult(Main.RESULT_EXIT);
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	// ---------------------------------------------------------------------------------------------

	@Override protected void onListItemClick(ListView l, View v, int position, long id) 
	{
		datItem = mAdapter.getItem(position);
		if (datItem!=null)
			showItem(datItem.state < 0 ? MENU_NEW : MENU_ITEM_VIEW);
	}
	
	// answers of the dialog
	//
	public void onClick(DialogInterface dialog, int whichButton)
	{
		if (dialog == dlgDelete)
		{
			// Items are deleted by category and name. A nonzero result means failure, and the list
			// is then left as it was.
			if (Main.db.deleteItem(datItem.category, datItem.name)!=0)
				Main.showMessage(this,R.string.errorDb,R.string.msgRemoveItem);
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

		// Forwarding RESULT_EXIT makes the screen that started this one, such as ActCategories,
		// finish too. Anything else rereads the list with the current filter.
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
	private final class ItemListAdapter extends ArrayAdapter<DatItem> 
	{
		public ItemListAdapter(Context context) 
		{
			// Layout id 0 is passed because getView inflates rows itself; the adapter shares
			// itemList, the appended new-item row included.
			super(context, 0, itemList);
		}

		@Override public View getView(int position, View convertView, ViewGroup parent) 
		{
			// Only the name is filled in; the other views of list_item are left as inflated, and
			// convertView is not reused.
			View view = mInflater.inflate(R.layout.list_item, parent, false);
			TextView txtName = (TextView) view.findViewById(R.id.name);
			txtName.setText(itemList.elementAt(position).name);
			return view;
		}
	}
}
