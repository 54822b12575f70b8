/*
 * Tests ActExport writing the database to external storage as a clear-text file and as an
 * encrypted gzip file. export ticks the two checkboxes, presses Export, supplies a master key
 * through DlgMaster when Crypt is not initialized, and then waitForResult waits out the background
 * work and returns the final alert message. read opens the written file, unpacking .gz names.
 * These helpers are reused by ImportTest and ItemsTest.
 */
package com.zalsara.safeA;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.zip.GZIPInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ExportTest {

	// Sets a new master key in DlgMaster, which the data key asks for first.
	static void setMasterKey(String master, String unlock) {
		// Asserts that the latest dialog is DlgMaster, then fills in the master key and unlock
		// code, ticks save and presses OK.
		Dialog dlg = ShadowDialog.getLatestDialog();
		assertTrue(dlg instanceof DlgMaster);
		((EditText) dlg.findViewById(R.id.textMaster)).setText(master);
		((EditText) dlg.findViewById(R.id.textUnlock)).setText(unlock);
		((CheckBox) dlg.findViewById(R.id.checkSave)).setChecked(true);
		dlg.findViewById(R.id.buttonOk).performClick();
	}

	// Waits for the background thread under the progress dialog and returns what the screen says.
	static String waitForResult(Activity act) throws InterruptedException {
		Dialog progress = ShadowDialog.getLatestDialog();
		// Polls at most 200 times with 50 ms sleeps, about 10 seconds, idling the main looper each
		// round so the background thread's posted UI updates run; the alert is read even if the
		// wait ran out.
		for (int i = 0; i < 200 && progress.isShowing(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	static String export(ActExport act, boolean clearText, boolean compressed) throws InterruptedException {
		((CheckBox) act.findViewById(R.id.checkClearText)).setChecked(clearText);
		((CheckBox) act.findViewById(R.id.checkCompressed)).setChecked(compressed);
		act.findViewById(R.id.buttonExport).performClick();
		// The key is asked for only while Crypt is not initialized, so later exports in the same
		// test reuse it.
		if (!Crypt.initialized)
			setMasterKey("correct horse", "1234");
		return waitForResult(act);
	}

	static String read(String name) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), name);
		InputStream in = new FileInputStream(file);
		// Files named .gz are unpacked; the bytes are decoded with the platform's default charset.
		if (name.endsWith(".gz"))
			in = new GZIPInputStream(in);
		return new String(in.readAllBytes());
	}

	@Test
	public void exportWritesEncryptedAndClearFiles() throws Exception {
		ActExport act = Robolectric.buildActivity(ActExport.class).setup().get();
		// 5 templates, 23 fields, 5 categories
		assertEquals("33 records exported", export(act, true, false));

		Main.db.insertItem("Bank", "Savings", "", "PIN;1\nIBAN;0\n", Crypt.encode("4321\nDE00 1234\n"), Crypt.encode("my notes"));
		assertEquals("34 records exported", export(act, true, false));
		String clear = read("gbaSafeClear.dat");
		// Clear text holds one tab-separated record per line, led by T, F, C or I; newlines inside
		// a value are written as backslashes, and the last field ends in a space.
		assertTrue(clear.startsWith("T\tBank account\nF\tBank account\t1\tBank\t0 \n"));
		assertTrue(clear.contains("\nC\tPersonal\n"));
		assertTrue(clear.endsWith("\nI\tBank\tSavings\t \tPIN;1\\IBAN;0\\ \t4321\\DE00 1234\\ \tmy notes \n"));

		assertEquals("34 records exported", export(act, false, true));
		String[] item = read("gbaSafe.gz").split("\n")[33].split("\t");
		assertEquals("Savings", item[2]);
		assertEquals("4321\nDE00 1234\n", Crypt.decode(item[5].trim()));
		assertEquals("my notes", Crypt.decode(item[6].trim()));
	}
}
