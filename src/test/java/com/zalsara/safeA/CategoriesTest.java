/*
 * Robolectric tests of the categories screen: the license agreement on first start, the trial
 * notice, and creating, renaming, merging and deleting categories through ActCategory. Rows,
 * context menus, saves and confirmations go through helpers shared with TemplatesTest, and results
 * are checked both in the rendered list and in Main.db. Main.licenseAgreed is static state, so
 * each test sets it before building the activity it depends on.
 */
package com.zalsara.safeA;

import static com.zalsara.safeA.TemplatesTest.clickRow;
import static com.zalsara.safeA.TemplatesTest.confirm;
import static com.zalsara.safeA.TemplatesTest.contextMenu;
import static com.zalsara.safeA.TemplatesTest.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CategoriesTest {

	/**
	 * Marks the license as agreed so no agreement dialog shows, then consumes the trial activity
	 * the screen starts, so later getNextStartedActivity calls see only what the test triggers.
	 */
	static ActCategories start() {
		Main.licenseAgreed = true;
		ActCategories act = Robolectric.buildActivity(ActCategories.class).setup().get();
		shadowOf(act).getNextStartedActivity();      // the trial notice
		return act;
	}

	// Name and count of a row of the list
	static String row(ActCategories act, int row) {
		// The row view comes straight from the adapter, so the text is the name, a space and the
		// item count, e.g. "Travel 0".
		ListView lv = (ListView) act.findViewById(android.R.id.list);
		android.view.View v = lv.getAdapter().getView(row, null, lv);
		return ((TextView) v.findViewById(R.id.name)).getText() + " "
				+ ((TextView) v.findViewById(R.id.number)).getText();
	}

	@Test
	public void agreementIsAskedOnceAndTrialNoticeShows() {
		ActCategories act = Robolectric.buildActivity(ActCategories.class).setup().get();
		AlertDialog agree = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(Main.res.getString(R.string.licenseAgreement), shadowOf(agree).getTitle().toString());
		// While the agreement dialog is open, nothing else is started; the trial notice follows
		// only after Positive is clicked and the main looper runs.
		assertEquals(null, shadowOf(act).getNextStartedActivity());
		agree.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs work the click posted to the main looper before the started activity is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ActTrial.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());

		// Clearing the flag and reading the settings back shows that the agreement was stored, not
		// only held in memory.
		Main.licenseAgreed = false;
		Main.main.getSettings();
		assertTrue(Main.licenseAgreed);
		// Resetting the dialog record makes a null latest dialog prove that the second start asks
		// nothing.
		ShadowAlertDialog.reset();
		act = Robolectric.buildActivity(ActCategories.class).setup().get();
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(ActTrial.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());

		// Not agreeing ends the app
		Main.licenseAgreed = false;
		act = Robolectric.buildActivity(ActCategories.class).setup().get();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The negative click's effect is posted, so the looper must run before isFinishing turns
		// true.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(act.isFinishing());
	}

	@Test
	public void categoriesAreMadeRenamedMergedAndDeleted() {
		ActCategories act = start();
		// The fifth menu item starts ActImport.
		shadowOf(act).clickMenuItem(android.view.Menu.FIRST + 4);
		assertEquals(ActImport.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		save(ActCategory.class, clickRow(act, -1), act, "Travel");
		// The new category sorts after the five seeded ones (Bank, Cards, Internet, Personal,
		// Software), so it lands in row 5 with no items.
		assertEquals("Travel 0", row(act, 5));

		contextMenu(act, 5, R.string.menu_editCategory);
		save(ActCategory.class, shadowOf(act).getNextStartedActivity(), act, "Trips");
		assertEquals("Trips 0", row(act, 5));

		// Renamed onto an existing one, the items are merged
		Main.db.insertItem("Trips", "Rail card", "", "", "", "");
		Main.db.insertItem("Bank", "Savings", "", "", "", "");
		contextMenu(act, 5, R.string.menu_editCategory);
		save(ActCategory.class, shadowOf(act).getNextStartedActivity(), act, "Bank");
		// Renaming Trips onto Bank leaves five categories, and Bank now counts 2 items: Savings
		// plus the Rail card moved from Trips.
		assertEquals(5, Main.db.getCountCategories());
		assertEquals("Bank 2", row(act, 0));

		// Deleting Bank after confirming also removes its items, so no item is left and Cards
		// moves to row 0.
		contextMenu(act, 0, R.string.menu_deleteCategory);
		confirm();
		assertEquals("Cards 0", row(act, 0));
		assertEquals(0, Main.db.getCountItems());

		// A name of only spaces, saved with no caller, is refused: the screen stays open and shows
		// the msgName toast.
		ActCategory empty = save(ActCategory.class, new Intent(Intent.ACTION_INSERT), null, "  ");
		assertFalse(empty.isFinishing());
		assertEquals(Main.res.getString(R.string.msgName), ShadowToast.getTextOfLatestToast());
	}
}
