/*
 * Tests ActImport reading back files written by ActExport, both encrypted gzip and clear text,
 * importing a CSV file, and refusing a wrong key, a short CSV line and a missing file. Each case
 * exports or writes a file to external storage, empties the database with wipe, then imports
 * through startImport or importFile and reads the outcome with waitForResult. Crypt.initialized is
 * reset to act like a new process, which makes the import ask for the unlock code or, when no key
 * record exists, a master key.
 */
package com.zalsara.safeA;

import static com.zalsara.safeA.ExportTest.export;
import static com.zalsara.safeA.ExportTest.setMasterKey;
import static com.zalsara.safeA.ExportTest.waitForResult;
import static com.zalsara.safeA.ItemsTest.unlock;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ImportTest {

	/**
	 * Spinner positions of the file type, which are also the indexes into Main.importFileTypes.
	 */
	static final int DAT = 0, CSV = 1;

	// Fills in the import screen and presses Import; the data key is asked for when it is locked.
	static void startImport(ActImport act, String name, int type, boolean clearText, boolean compressed) {
		((EditText) act.findViewById(R.id.textFileName)).setText(name);
		((Spinner) act.findViewById(R.id.textFileType)).setSelection(type);
		((CheckBox) act.findViewById(R.id.checkClearText)).setChecked(clearText);
		((CheckBox) act.findViewById(R.id.checkCompressed)).setChecked(compressed);
		act.findViewById(R.id.buttonImport).performClick();
	}

	static String importFile(String name, int type, boolean clearText, boolean compressed) throws Exception {
		ActImport act = Robolectric.buildActivity(ActImport.class).setup().get();
		startImport(act, name, type, clearText, compressed);
		return waitForResult(act);
	}

	// Removes all categories, items, templates and fields but the data key's record.
	static void wipe() {
		// Categories go first, which also removes their items; then each template's fields are
		// deleted by number before the template itself.
		for (DatCategory c : Main.db.getCategories())
			Main.db.deleteCategory(c.category);
		for (DatTemplate t : Main.db.getTemplates()) {
			for (DatField f : Main.db.getFields(t.template))
				Main.db.deleteField(t.template, f.fieldNo);
			Main.db.deleteTemplate(t.template);
		}
	}

	static void write(String name, String text) throws Exception {
		// Written with the default charset, as read back by ActImport.
		Files.write(new File(Environment.getExternalStorageDirectory(), name).toPath(), text.getBytes());
	}

	@Test
	public void exportedDatFilesComeBack() throws Exception {
		ActExport exp = Robolectric.buildActivity(ActExport.class).setup().get();
		// The first clear export holds no item; the encrypted export and the later clear export
		// both include Savings.
		export(exp, true, false);
		Main.db.insertItem("Bank", "Savings", "", "PIN;1\nIBAN;0\n", Crypt.encode("\nDE00 Zürich\n"), Crypt.encode("my\nnotes"));
		export(exp, false, true);
		export(exp, true, false);

		// Encrypted and compressed, after the data key is unlocked
		wipe();
		// Acts like a new process, so the import asks DlgUnlock for the code 1234 set during the
		// first export.
		Crypt.initialized = false;
		ActImport act = Robolectric.buildActivity(ActImport.class).setup().get();
		startImport(act, "gbaSafe", DAT, false, true);
		unlock("1234");
		assertEquals("34 records imported", waitForResult(act));
		assertEquals("[Bank, Cards, Internet, Personal, Software]", Main.db.getCategories().toString());
		assertEquals("[Card number, Expiry date, Security code, PIN, Card holder]", Main.db.getFields("Credit card").toString());
		DatItem item = Main.db.getItem("Bank", "Savings");
		// The trailing newline of the fields is dropped on import: "PIN;1\nIBAN;0\n" comes back as
		// "PIN;1\nIBAN;0".
		assertEquals("PIN;1\nIBAN;0", item.fields);
		assertEquals("\nDE00 Zürich\n", Crypt.decode(item.values));
		assertEquals("my\nnotes", Crypt.decode(item.notes));

		// Clear text
		wipe();
		assertEquals("34 records imported", importFile("gbaSafe", DAT, true, false));
		item = Main.db.getItem("Bank", "Savings");
		// From clear text the values lose their trailing newline: "\nDE00 Zürich\n" comes back as
		// "\nDE00 Zürich", while the notes match.
		assertEquals("\nDE00 Zürich", Crypt.decode(item.values));
		assertEquals("my\nnotes", Crypt.decode(item.notes));
		// The chosen file type is remembered in Main.importFileType.
		assertEquals(Main.importFileTypes.elementAt(DAT), Main.importFileType);
	}

	@Test
	public void csvFileBringsCategoriesTemplateAndItems() throws Exception {
		// The header names category, name, notes and template, then the field names; quoted values
		// may span lines and contain commas, and a doubled quote stands for one.
		write("people.csv", "category,name,notes,template,User,Password\n"
				+ "Internet,Mail,\"first line\nsecond, line\",Web account,ann,\"pa,ss \"\"x\"\"\"\n"
				+ "Travel,Rail,plain,Web account,bob\n");
		ActImport act = Robolectric.buildActivity(ActImport.class).setup().get();
		startImport(act, "people", CSV, false, false);
		setMasterKey("correct horse", "1234");
		// Two data lines give 2 records; Travel is new, which makes six categories.
		assertEquals("2 records imported", waitForResult(act));
		assertEquals(Main.importFileTypes.elementAt(CSV), Main.importFileType);

		assertEquals(6, Main.db.getCountCategories());
		assertEquals("[User, Password]", Main.db.getFields("Web account").toString());
		DatItem item = Main.db.getItem("Internet", "Mail");
		assertEquals("Web account", item.template);
		// Each field is stored with an empty type after its semicolon, and values are one per
		// line; Bob's row has no Password, so his values are "bob\n\n".
		assertEquals("User;\nPassword;", item.fields);
		assertEquals("ann\npa,ss \"x\"\n", Crypt.decode(item.values));
		assertEquals("first line\nsecond, line", Crypt.decode(item.notes));
		assertEquals("bob\n\n", Crypt.decode(Main.db.getItem("Travel", "Rail").values));
	}

	@Test
	public void wrongKeysShortLinesAndMissingFilesAreRefused() throws Exception {
		ActExport exp = Robolectric.buildActivity(ActExport.class).setup().get();
		export(exp, true, false);
		Main.db.insertItem("Bank", "Savings", "", "", Crypt.encode("4321\n"), Crypt.encode("notes"));
		export(exp, false, true);

		// The same file under another master key
		wipe();
		// Unlike the first test, this also removes the item with empty category and name, so the
		// import that follows asks DlgMaster for a key instead of the unlock code.
		Main.db.deleteItem("", "");
		Crypt.initialized = false;
		ActImport act = Robolectric.buildActivity(ActImport.class).setup().get();
		startImport(act, "gbaSafe", DAT, false, true);
		setMasterKey("another horse", "5678");
		String read = Main.res.getString(R.string.msgFileRead);
		// The message is msgFileRead plus the reason on a new line, and nothing is imported.
		assertEquals(read + "\nThe import file was encrypted with another key or algorithm", waitForResult(act));
		assertEquals(null, Main.db.getItem("Bank", "Savings"));

		write("short.csv", "category,name,notes\nInternet,Mail\n");
		// The header asks for 3 fields; the line has 2, and the line is quoted in the message.
		assertEquals(read + "\n3 fields needed, 2 found.\nInternet,Mail", importFile("short", CSV, false, false));

		String missing = importFile("missing", DAT, false, true);
		// A missing file fails at record 0, and the message names the exception.
		assertTrue(missing, missing.startsWith(read + "\nrecord 0\njava.io.FileNotFoundException"));

		// A wrong master key leaves the data key locked, also when its dialog is closed
		Crypt.initialized = false;
		Main.main.getSharedPreferences(Main.SETTINGS_NAME, 0).edit().remove("masterKey").commit();   // not remembered
		act = Robolectric.buildActivity(ActImport.class).setup().get();
		startImport(act, "short", CSV, false, false);
		setMasterKey("wrong horse", "5678");
		// After a wrong master key the dialog is cancelled; pressing Import again shows DlgMaster
		// again, so the data key stayed locked.
		ShadowDialog.getLatestDialog().cancel();
		act.findViewById(R.id.buttonImport).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof DlgMaster);
	}
}
