/*
 * Tests the items screens: the item list of a category, ActItemEdit, ActItemView and ActField, and
 * the DlgMaster and DlgUnlock dialogs that guard them. bank() resets Crypt and opens Bank from the
 * categories screen; the helpers type into boxes, find value boxes, press OK and enter keypad
 * codes. Robolectric does not deliver results between separately built activities, so ok passes
 * each result to its caller by hand. Items are checked in Main.db, with their encoded values and
 * notes decoded first.
 */
package com.zalsara.safeA;

import static com.zalsara.safeA.ExportTest.setMasterKey;
import static com.zalsara.safeA.TemplatesTest.clickRow;
import static com.zalsara.safeA.TemplatesTest.confirm;
import static com.zalsara.safeA.TemplatesTest.contextMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ItemsTest {

	// The items of the first category, Bank, opened from the launcher
	static ActItems bank() {
		Crypt.initialized = false;                   // as in a new process
		ActCategories cats = CategoriesTest.start();
		// The intent for row 0, Bank, from the categories list builds the items screen.
		return Robolectric.buildActivity(ActItems.class, clickRow(cats, 0)).setup().get();
	}

	static void type(Activity act, int id, String text) {
		((EditText) act.findViewById(id)).setText(text);
	}

	// The value boxes of the fields of an item on the edit screen
	static EditText value(ActItemEdit act, int i) {
		ViewGroup fields = (ViewGroup) act.findViewById(R.id.layoutFields);
		// Each field row is a group whose second child is the value box.
		return (EditText) ((ViewGroup) fields.getChildAt(i)).getChildAt(1);
	}

	static void ok(Activity act, Activity caller, Intent it) {
		act.findViewById(R.id.buttonOk).performClick();
		// Hands the result code and intent to the caller as if the activity had returned normally.
		shadowOf(caller).receiveResult(it, shadowOf(act).getResultCode(), shadowOf(act).getResultIntent());
	}

	@Test
	public void itemIsMadeSeenEditedAndDeleted() {
		ActItems items = bank();
		clickRow(items, -1);
		// With no data key yet, a new item first asks for a master key; only then is the edit
		// screen started.
		assertTrue(ShadowDialog.getLatestDialog() instanceof DlgMaster);
		setMasterKey("correct horse", "1234");

		Intent it = shadowOf(items).getNextStartedActivity();
		ActItemEdit edit = Robolectric.buildActivity(ActItemEdit.class, it).setup().get();
		type(edit, R.id.textName, "Savings");
		((Spinner) edit.findViewById(R.id.spinnerTemplate)).setSelection(1);     // Bank account
		edit.findViewById(R.id.buttonOk).performClick();
		value(edit, 0).setText("City Bank");
		value(edit, 3).setText("DE00 1234");
		type(edit, R.id.textNotes, "opened 2020");
		ok(edit, items, it);
		DatItem item = Main.db.getItem("Bank", "Savings");
		assertEquals("Bank account", item.template);
		// Values are stored encoded, one line per template field: six lines, with only fields 0
		// and 3 filled.
		assertEquals("City Bank\n\n\nDE00 1234\n\n\n", Crypt.decode(item.values));
		assertEquals("opened 2020", Crypt.decode(item.notes));

		// Seen decrypted
		ActItemView view = Robolectric.buildActivity(ActItemView.class, clickRow(items, 0)).setup().get();
		assertEquals("opened 2020", ((TextView) view.findViewById(R.id.textNotes)).getText().toString());
		ViewGroup rows = (ViewGroup) view.findViewById(R.id.layoutFields);
		// The view shows only the two filled fields, so IBAN is in row 1.
		assertEquals(2, rows.getChildCount());
		assertEquals("IBAN", ((TextView) rows.getChildAt(1).findViewById(R.id.labelName)).getText().toString());
		assertEquals("DE00 1234", ((TextView) rows.getChildAt(1).findViewById(R.id.textName)).getText().toString());

		// Edited: renamed, moved, a value typed, a field put in second place
		contextMenu(items, 0, R.string.menu_editItem);
		it = shadowOf(items).getNextStartedActivity();
		edit = Robolectric.buildActivity(ActItemEdit.class, it).setup().get();
		type(edit, R.id.textName, "Old savings");
		((Spinner) edit.findViewById(R.id.spinnerCategory)).setSelection(1);     // Cards
		value(edit, 0).setText("Town Bank");
		shadowOf(edit).clickMenuItem(android.view.Menu.FIRST + 2);
		Intent add = shadowOf(edit).getNextStartedActivity();
		// The third menu item adds a field; its number "7" comes right after the six fields.
		assertEquals("7", add.getStringExtra("fieldno"));
		ActField field = Robolectric.buildActivity(ActField.class, add).setup().get();
		type(field, R.id.textName, "Branch");
		// Number 2 puts Branch in second place, which shifts DE00 1234 from box 3 to box 4.
		type(field, R.id.textNumber, "2");
		ok(field, edit, add);
		// The new field stays on the item and is not saved as fields of a template with an empty
		// name.
		assertTrue(Main.db.getFields("").isEmpty());
		assertEquals("Town Bank", value(edit, 0).getText().toString());
		assertEquals("DE00 1234", value(edit, 4).getText().toString());
		value(edit, 1).setText("Leeds");
		ok(edit, items, it);
		assertNull(Main.db.getItem("Bank", "Savings"));
		item = Main.db.getItem("Cards", "Old savings");
		assertTrue(item.fields.endsWith("Password;0\n") && item.fields.contains(";0\nBranch;0\n"));
		// Seven value lines now, with Leeds in the Branch line after Town Bank.
		assertEquals("Town Bank\nLeeds\n\n\nDE00 1234\n\n\n", Crypt.decode(item.values));
		assertEquals(1, ((ListView) items.findViewById(android.R.id.list)).getAdapter().getCount());

		// Deleted
		ActItems cards = Robolectric.buildActivity(ActItems.class, new Intent().putExtra("category", "Cards")).setup().get();
		contextMenu(cards, 0, R.string.menu_deleteItem);
		confirm();
		assertNull(Main.db.getItem("Cards", "Old savings"));
	}

	@Test
	public void emptyNameIsRefusedChosenCategoryKeptAndFilterFindsNames() {
		ActItems items = bank();
		clickRow(items, -1);
		setMasterKey("correct horse", "1234");
		ActItemEdit edit = Robolectric.buildActivity(ActItemEdit.class, shadowOf(items).getNextStartedActivity()).setup().get();
		edit.findViewById(R.id.buttonOk).performClick();
		assertFalse(edit.isFinishing());
		assertEquals(Main.res.getString(R.string.msgName), ShadowToast.getTextOfLatestToast());
		type(edit, R.id.textName, "Visa");
		((Spinner) edit.findViewById(R.id.spinnerCategory)).setSelection(1);     // Cards
		edit.findViewById(R.id.buttonOk).performClick();
		// The item is saved under the chosen category, Cards, not under Bank, where the list was
		// opened.
		assertEquals("Cards", Main.db.getItem("Cards", "Visa").category);

		Main.db.insertItem("Bank", "Savings", "", "", "", "");
		Main.db.insertItem("Bank", "Current account", "", "", "", "");
		type(items, R.id.filter, "SAV");
		ListView lv = (ListView) items.findViewById(android.R.id.list);
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("Savings", ((DatItem) lv.getAdapter().getItem(0)).name);
	}

	// Types a code on the keypad and presses OK
	static void unlock(String code) {
		Dialog dlg = ShadowDialog.getLatestDialog();
		assertTrue(dlg instanceof DlgUnlock && dlg.isShowing());
		for (char c : code.toCharArray())
			dlg.findViewById(R.id.key0 + new int[] { 0, -11, -10, -9, -7, -6, -5, -3, -2, -1 }[c - '0']).performClick();
		dlg.findViewById(R.id.buttonOk).performClick();
	}

	@Test
	public void dataKeyIsAskedBeforeAnItemOpens() {
		ActItems items = bank();
		clickRow(items, -1);
		setMasterKey("correct horse", "1234");
		shadowOf(items).getNextStartedActivity();
		Main.db.insertItem("Bank", "Savings", "", "", Crypt.encode(""), Crypt.encode("notes"));
		items.refresh();

		// Locked: the unlock code opens the item
		Crypt.initialized = false;
		// While locked, a click opens DlgUnlock instead of starting the item, so clickRow returns
		// null.
		assertNull(clickRow(items, 0));
		unlock("1234");
		assertEquals(ActItemView.class.getName(), shadowOf(items).getNextStartedActivity().getComponent().getClassName());

		// Within the unlock window nothing is asked; after it, the key is asked again
		assertEquals("Savings", clickRow(items, 0).getStringExtra("name"));
		// Moving the unlock time back by more than UNLOCK_TIME_MILLIS makes the unlock window
		// count as expired.
		Main.unlockedTime -= Main.UNLOCK_TIME_MILLIS + 1;
		assertNull(clickRow(items, 0));

		// Three wrong codes forget the saved key
		unlock("9999");
		unlock("9999");
		unlock("9999");
		// After the third wrong code the dialog closes and nothing opens; the next click asks for
		// a master key, and setting it with the new code 5678 opens the waiting item.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(items).getNextStartedActivity());
		assertNull(clickRow(items, 0));
		Dialog dlg = ShadowDialog.getLatestDialog();
		assertTrue(dlg instanceof DlgMaster);
		setMasterKey("correct horse", "5678");
		assertEquals("Savings", shadowOf(items).getNextStartedActivity().getStringExtra("name"));
	}
}
