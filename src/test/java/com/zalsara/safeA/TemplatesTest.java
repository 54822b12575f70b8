/*
 * Drives the template and field screens under Robolectric, using the database as the record of
 * what was saved. Started screens are taken from the queued intents of the screen that started
 * them. Results reach the caller only through receiveResult, so each step has to hand its result
 * back before the caller is used again. The first test makes a template, adds a field, edits it,
 * renames the template and deletes it. The second test checks that clashing or empty input keeps
 * the edit screen open.
 */
package com.zalsara.safeA;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TemplatesTest {

	// Clicks a row of a list screen and returns the screen that the click starts.
	static Intent clickRow(Activity list, int row) {
		ListView lv = (ListView) list.findViewById(android.R.id.list);
		// Makes the list create its rows without a real layout pass, so that item clicks and
		// getChildAt have something to work on.
		shadowOf(lv).populateItems();
		// A negative row counts from the end: with six rows, -1 gives 6 - 1 = 5, the last row,
		// which in these tests starts an insert.
		shadowOf(lv).performItemClick(row < 0 ? lv.getCount() + row : row);
		return shadowOf(list).getNextStartedActivity();
	}

	// Opens the context menu of a row and selects the item of the given title.
	static void contextMenu(Activity list, int row, int title) {
		ListView lv = (ListView) list.findViewById(android.R.id.list);
		shadowOf(lv).populateItems();
		ContextMenuBuilder menu = new ContextMenuBuilder(list);
		// The row index serves as both the position and the id of the menu info.
		list.onCreateContextMenu(menu, lv.getChildAt(row), new AdapterView.AdapterContextMenuInfo(lv.getChildAt(row), row, row));
		// title is a string resource id, compared by its text, and every item whose title matches
		// is selected.
		for (int i = 0; i < menu.size(); i++)
			if (menu.getItem(i).getTitle().equals(list.getString(title)))
				list.onContextItemSelected(menu.getItem(i));
	}

	// Types a name into an edit screen, presses OK and hands the result back to the caller.
	static <T extends Activity> T save(Class<T> cls, Intent it, Activity caller, String name) {
		T act = Robolectric.buildActivity(cls, it).setup().get();
		((EditText) act.findViewById(R.id.textName)).setText(name);
		act.findViewById(R.id.buttonOk).performClick();
		// Only an edit screen that finishes counts as an accepted save; a refused one leaves the
		// caller without a result.
		if (caller != null && act.isFinishing())
			shadowOf(caller).receiveResult(it, shadowOf(act).getResultCode(), shadowOf(act).getResultIntent());
		return act;
	}

	@Test
	public void templateIsMadeGetsFieldsIsRenamedAndDeleted() {
		ActTemplates templates = Robolectric.buildActivity(ActTemplates.class).setup().get();
		save(ActTemplate.class, clickRow(templates, -1), templates, "Alarm");
		// 6 is the starting templates plus the new one; the final assert shows 5 once it is
		// deleted.
		assertEquals(6, Main.db.getCountTemplates());

		// A new template opens its fields
		Intent it = shadowOf(templates).getNextStartedActivity();
		assertEquals(ActFields.class.getName(), it.getComponent().getClassName());
		assertEquals("Alarm", it.getStringExtra("template"));
		ActFields fields = Robolectric.buildActivity(ActFields.class, it).setup().get();

		Intent add = clickRow(fields, -1);
		assertEquals(Intent.ACTION_INSERT, add.getAction());
		// The first field of a template that has no fields is offered number 1.
		assertEquals("1", add.getStringExtra("fieldno"));
		save(ActField.class, add, fields, "Code");
		// describe gives fieldNo:name:type, so this is field 1, named Code, of type 0.
		assertEquals("1:Code:0", describe(Main.db.getFields("Alarm").get(0)));

		// Its type and number are changed
		Intent edit = clickRow(fields, 0);
		assertEquals(Intent.ACTION_EDIT, edit.getAction());
		ActField field = Robolectric.buildActivity(ActField.class, edit).setup().get();
		((EditText) field.findViewById(R.id.textNumber)).setText("3");
		((Spinner) field.findViewById(R.id.spinnerType)).setSelection(2);
		field.findViewById(R.id.buttonOk).performClick();
		// The result intent is null because the test reads the database, not the returned data.
		shadowOf(fields).receiveResult(edit, shadowOf(field).getResultCode(), null);
		assertEquals("3:Code:2", describe(Main.db.getFields("Alarm").get(0)));
		// The next number offered is one past the highest, 3 + 1 = 4, even though there is only
		// one field.
		assertEquals("4", clickRow(fields, -1).getStringExtra("fieldno"));

		// The template is renamed and its fields follow
		shadowOf(templates).receiveResult(it, Activity.RESULT_CANCELED, null);
		contextMenu(templates, 0, R.string.menu_editTemplate);
		Intent rename = shadowOf(templates).getNextStartedActivity();
		save(ActTemplate.class, rename, templates, "House alarm");
		assertNull(Main.db.getTemplate("Alarm"));
		// The field rows move to the new template name.
		assertEquals("3:Code:2", describe(Main.db.getFields("House alarm").get(0)));

		// and deleted
		contextMenu(templates, 2, R.string.menu_deleteTemplate);
		confirm();
		assertNull(Main.db.getTemplate("House alarm"));
		assertEquals(5, Main.db.getCountTemplates());
	}

	// Says yes to the latest question.
	static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work the click posted, so the deletion is done before the asserts run.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String describe(DatField f) {
		return f.fieldNo + ":" + f.name + ":" + f.type;
	}

	@Test
	public void clashingAndEmptyNamesAreRefused() {
		// No caller is given, so the refused saves below pass no result anywhere.
		Intent it = new Intent(Intent.ACTION_EDIT).putExtra("template", "Phone");
		ActTemplate act = save(ActTemplate.class, it, null, "Web login");
		assertEquals(false, act.isFinishing());
		assertEquals(Main.res.getString(R.string.msgSaveTemplate),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// A name of one space is expected to count as empty.
		act = save(ActTemplate.class, it, null, " ");
		assertEquals(false, act.isFinishing());
		assertEquals(Main.res.getString(R.string.msgName), ShadowToast.getTextOfLatestToast());

		// A field number that a template has already
		it = new Intent(Intent.ACTION_INSERT).putExtra("template", "Phone").putExtra("fieldno", "2");
		assertEquals(false, save(ActField.class, it, null, "PIN 2").isFinishing());
		assertEquals(Main.res.getString(R.string.msgSaveField),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// and a field number that is no number
		ActField field = Robolectric.buildActivity(ActField.class, it).setup().get();
		((EditText) field.findViewById(R.id.textName)).setText("PIN 2");
		((EditText) field.findViewById(R.id.textNumber)).setText("");
		field.findViewById(R.id.buttonOk).performClick();
		assertEquals(false, field.isFinishing());
		assertEquals(Main.res.getString(R.string.msgNumber), ShadowToast.getTextOfLatestToast());
	}
}
