/*
 * Checks under Robolectric that the registration screen refuses bad input and stays open. In the
 * first test the screen is reached from the trial screen's register button, and the key "abc123"
 * is expected to be rejected with a dialog. After that rejection the licence, the owner name in
 * memory and the stored settings all stay unchanged. The second test leaves the owner name empty
 * and expects a toast. The helper type fills one text field by its view id.
 */
package com.zalsara.safeA;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	/**
	 * Casts whatever view has the id to EditText, so an id of any other kind of view throws
	 * ClassCastException.
	 */
	static void type(ActRegister act, int id, String text) {
		((EditText) act.findViewById(id)).setText(text);
	}

	@Test
	public void madeUpKeyIsRefusedAndNothingSaved() {
		ActTrial trial = Robolectric.buildActivity(ActTrial.class).setup().get();
		trial.findViewById(R.id.buttonReg).performClick();
		// The register screen is built from the very intent the click queued, so it gets the same
		// extras the trial screen gives it.
		Intent it = shadowOf(trial).getNextStartedActivity();
		ActRegister act = Robolectric.buildActivity(ActRegister.class, it).setup().get();
		type(act, R.id.textName, "Ann Example");
		type(act, R.id.textLocation, "Leeds");
		type(act, R.id.textCountry, "UK");
		type(act, R.id.textNumber, "abc123");
		act.findViewById(R.id.buttonOk).performClick();

		assertEquals(Main.res.getString(R.string.notRegistered),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(act.isFinishing());
		assertFalse(License.isValid());
		// Both the static owner name and the stored preference are checked, so a refusal that
		// wrote to either one fails the test.
		assertEquals("", Main.ownerName);
		assertFalse(Main.main.getSharedPreferences(Main.SETTINGS_NAME, 0).contains("ownerName"));
		assertFalse(trial.isFinishing());
	}

	@Test
	public void emptyOwnerNameIsRefused() {
		// This screen is built without an intent, and textName is never typed into.
		ActRegister act = Robolectric.buildActivity(ActRegister.class).setup().get();
		type(act, R.id.textLocation, "Leeds");
		type(act, R.id.textCountry, "UK");
		act.findViewById(R.id.buttonOk).performClick();
		assertEquals(Main.res.getString(R.string.msgOwnerName), ShadowToast.getTextOfLatestToast());
		assertFalse(act.isFinishing());
	}
}
