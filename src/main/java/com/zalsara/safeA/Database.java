/*
 * Keeps categories, items, templates and fields in four SQLite tables, each with a unique index on
 * its key columns, and offers insert, update, delete, lookup and count methods over them. The
 * constructor opens a writable database into a static handle that every method uses, so an
 * instance must exist before any other call. All methods share static scratch fields for column
 * values, the where clause and its arguments, and each call overwrites them before use. Items link
 * to categories by CATEGORY and fields to templates by TEMPLATE, and category renames and deletes
 * carry over to the linked items. Insert methods return 0, DB_ERROR_FULL, DB_ERROR_CONSTRAINT, or
 * -1 with the exception text left in lastError; lookups return empty lists, null or zero on
 * failure.
 */
package com.zalsara.safeA;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteFullException;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

public class Database extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "gbizSafe.db";

	/**
	 * Opening a database stored with any other version runs onUpgrade, which drops every table, so
	 * raising this number discards all stored data.
	 */
	private static final int DATABASE_VERSION = 2;

	/**
	 * Codes returned by write methods for SQLiteConstraintException and SQLiteFullException; 0
	 * means success and -1 any other caught failure.
	 */
	public static final int DB_ERROR_CONSTRAINT = 1;
	public static final int DB_ERROR_FULL = 2;

	/**
	 * Set by each constructor call, so the latest instance's handle serves all instances.
	 */
	private static SQLiteDatabase db;

	private static String where;
	private static String whereArgs[];
	/**
	 * Shared column buffer; each write method clears it before filling, and updateCategory relies
	 * on it still holding the new name for its second update.
	 */
	private static ContentValues values = new ContentValues();
	/**
	 * Reused argument arrays for one and two placeholders; getItems picks one of them depending on
	 * how many filters are given.
	 */
	private static String whereArgs1[] = new String[1];
	private static String whereArgs2[] = new String[2];

	/**
	 * Holds toString() of the last unexpected exception; methods here only overwrite it.
	 */
	public static String lastError = "";

	public Database(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		// Opening for write runs onCreate on first use, or onUpgrade when the stored version
		// differs.
		db = getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql;

		// TableCategories
		sql = "CREATE TABLE CATEGORIES (";
		sql += "CATEGORY TEXT,";
		sql += "DISPLAY TEXT,";
		sql += "MODIF_TIME INTEGER,";
		sql += "STATE INTEGER);";
		db.execSQL(sql);
		// The unique index makes a second insert of the same CATEGORY throw
		// SQLiteConstraintException, which the insert methods report as DB_ERROR_CONSTRAINT.
		sql = "CREATE UNIQUE INDEX CATEGORIES_PRI ON CATEGORIES (CATEGORY);";
		db.execSQL(sql);

		// Table Items
		sql = "CREATE TABLE ITEMS (";
		sql += "CATEGORY TEXT,";
		sql += "NAME TEXT,";
		sql += "TEMPLATE TEXT,";
		sql += "FIELDS TEXT,";
		sql += "VALUESX TEXT,";
		sql += "NOTES TEXT,";
		sql += "MODIF_TIME INTEGER,";
		sql += "STATE INTEGER);";
		db.execSQL(sql);
		// Uniqueness is per pair, so one item name may appear once in each category.
		sql = "CREATE UNIQUE INDEX ITEMS_PRI ON ITEMS (CATEGORY, NAME);";
		db.execSQL(sql);

		// Table Templates
		sql = "CREATE TABLE TEMPLATES (";
		sql += "TEMPLATE TEXT,";
		sql += "DISPLAY TEXT,";
		sql += "MODIF_TIME INTEGER,";
		sql += "STATE INTEGER);";
		db.execSQL(sql);
		sql = "CREATE UNIQUE INDEX TEMPLATES_PRI ON TEMPLATES (TEMPLATE);";
		db.execSQL(sql);

		// Table Fields
		sql = "CREATE TABLE FIELDS (";
		sql += "TEMPLATE TEXT,";
		sql += "FIELD_NO TEXT,";
		sql += "NAME TEXT,";
		sql += "TYPE TEXT,";
		sql += "MODIF_TIME INTEGER,";
		sql += "STATE INTEGER);";
		db.execSQL(sql);
		sql = "CREATE UNIQUE INDEX FIELDS_PRI ON FIELDS (TEMPLATE, FIELD_NO);";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Every table is dropped whatever oldVersion is, then rebuilt empty by onCreate.
		db.execSQL("DROP TABLE IF EXISTS CATEGORIES");
		db.execSQL("DROP TABLE IF EXISTS ITEMS");
		db.execSQL("DROP TABLE IF EXISTS TEMPLATES");
		db.execSQL("DROP TABLE IF EXISTS FIELDS");
		onCreate(db);
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
	}

	/**
	 * DISPLAY gets a single space, STATE 0 and MODIF_TIME the current time in milliseconds;
	 * endTransaction commits only when setTransactionSuccessful was reached, otherwise the insert
	 * is rolled back.
	 */
	public int insertCategory(final String category) {
		long now = System.currentTimeMillis();
		try {
			db.beginTransaction();
			values.clear();
			values.put("CATEGORY", category);
			values.put("DISPLAY", " ");
			values.put("MODIF_TIME", Long.valueOf(now));
			values.put("STATE", Integer.valueOf(0));
			db.insertOrThrow("CATEGORIES", null, values);
			db.setTransactionSuccessful();
			return 0;
		} catch (SQLiteFullException se) {
			return DB_ERROR_FULL;
		} catch (SQLiteConstraintException sc) {
			return DB_ERROR_CONSTRAINT;
		} catch (Throwable sc) {
			lastError = sc.toString();
			return -1;
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Renaming to the same name returns 0 at once. If newCategory already exists, the CATEGORIES
	 * update fails and the old row is deleted instead, so the items merge into the existing
	 * category; e.g. renaming A to B with B present deletes A and moves A's items to B.
	 */
	public int updateCategory(final String category, final String newCategory) {
		if (category.equals(newCategory))
			return 0;

		try {
			db.beginTransaction();
			try {
				values.clear();
				values.put("CATEGORY", newCategory);
				where = "CATEGORY=?";
				whereArgs1[0] = category;
				db.update("CATEGORIES", values, where, whereArgs1);
			} catch (SQLiteConstraintException sc) {
				db.delete("CATEGORIES", where, whereArgs1);
			}
			// Reuses the values and where set above, moving every item of the old category; if an
			// item name exists in both categories this throws, the whole transaction rolls back
			// and DB_ERROR_CONSTRAINT is returned.
			db.update("ITEMS", values, where, whereArgs1);
			db.setTransactionSuccessful();
			return 0;
		} catch (SQLiteFullException se) {
			return DB_ERROR_FULL;
		} catch (SQLiteConstraintException sc) {
			return DB_ERROR_CONSTRAINT;
		} catch (Throwable sc) {
			lastError = sc.toString();
			return -1;
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Removes the category and all its items in one transaction; returns 0 even when nothing
	 * matched.
	 */
	public int deleteCategory(final String category) {
		try {
			db.beginTransaction();
			where = "CATEGORY=?";
			whereArgs1[0] = category;

			db.delete("CATEGORIES", where, whereArgs1);
			db.delete("ITEMS", where, whereArgs1);
			db.setTransactionSuccessful();

		} catch (Throwable sc) {
			lastError = sc.toString();
			return -1;
		} finally {
			db.endTransaction();
		}
		return 0;
	}

	public int insertTemplate(final String template) {
		long now = System.currentTimeMillis();
		try {
			db.beginTransaction();
			values.clear();
			values.put("TEMPLATE", template);
			values.put("DISPLAY", " ");
			values.put("MODIF_TIME", Long.valueOf(now));
			values.put("STATE", Integer.valueOf(0));
			db.insertOrThrow("TEMPLATES", null, values);
			db.setTransactionSuccessful();
			return 0;
		} catch (SQLiteFullException se) {
			return DB_ERROR_FULL;
		} catch (SQLiteConstraintException sc) {
			return DB_ERROR_CONSTRAINT;
		} catch (Throwable sc) {
			lastError = sc.toString();
			return -1;
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Removes only the TEMPLATES row.
	 */
	public int deleteTemplate(final String template) {
		try {
			db.beginTransaction();
			where = "TEMPLATE=?";
			whereArgs1[0] = template;

			db.delete("TEMPLATES", where, whereArgs1);
			db.setTransactionSuccessful();

		} catch (Throwable sc) {
			lastError = sc.toString();
			return -1;
		} finally {
			db.endTransaction();
		}
		return 0;
	}

	/**
	 * Renames the template in TEMPLATES and FIELDS together; renaming onto an existing template
	 * name violates the unique index, rolls back both updates and returns DB_ERROR_CONSTRAINT.
	 */
	public int updateTemplate(final String template, final String newTemplate) {
		try {
			db.beginTransaction();
			values.clear();
			values.put("TEMPLATE", newTemplate);

			where = "TEMPLATE=?";
			whereArgs1[0] = template;
			db.update("TEMPLATES", values, where, whereArgs1);
			db.update("FIELDS", values, where, whereArgs1);
			db.setTransactionSuccessful();
			return 0;
		} catch (SQLiteFullException se) {
			return DB_ERROR_FULL;
		} catch (SQLiteConstraintException sc) {
			return DB_ERROR_CONSTRAINT;
		} catch (Throwable sc) {
			lastError = sc.toString();
			return -1;
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * values2 fills the VALUESX column; the new row starts with STATE 0 and the current time.
	 */
	public int insertItem(final String category, final String name,
			final String template, final String fields, final String values2,
			final String notes) {
		long now = System.currentTimeMillis();
		try {
			db.beginTransaction();
			values.clear();
			values.put("CATEGORY", category);
			values.put("NAME", name);
			values.put("TEMPLATE", template);
			values.put("FIELDS", fields);
			values.put("VALUESX", values2);
			values.put("NOTES", notes);
			values.put("MODIF_TIME", Long.valueOf(now));
			values.put("STATE", Integer.valueOf(0));
			db.insertOrThrow("ITEMS", null, values);
			db.setTransactionSuccessful();
			return 0;
		} catch (SQLiteFullException se) {
			return DB_ERROR_FULL;
		} catch (SQLiteConstraintException sc) {
			return DB_ERROR_CONSTRAINT;
		} catch (Throwable sc) {
			lastError = sc.toString();
			return -1;
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Rewrites the content columns and may move the item to a new category and name; a move onto
	 * an existing pair returns DB_ERROR_CONSTRAINT after rollback, while exceptions other than the
	 * two caught ones reach the caller after the transaction ends.
	 */
	public int updateItem(final String category, final String name,
			final String newCategory, final String newName,
			final String fields, final String values2, final String notes) {
		long now = System.currentTimeMillis();
		try {
			db.beginTransaction();
			values.clear();
			values.put("FIELDS", fields);
			values.put("VALUESX", values2);
			values.put("NOTES", notes);
			values.put("CATEGORY", newCategory);
			values.put("NAME", newName);
			values.put("MODIF_TIME", Long.valueOf(now));
			values.put("STATE", Integer.valueOf(0));

			where = "CATEGORY=? AND NAME=?";
			whereArgs2[0] = category;
			whereArgs2[1] = name;
			db.update("ITEMS", values, where, whereArgs2);
			db.setTransactionSuccessful();
			return 0;
		} catch (SQLiteFullException se) {
			return DB_ERROR_FULL;
		} catch (SQLiteConstraintException sc) {
			return DB_ERROR_CONSTRAINT;
		} finally {
			db.endTransaction();
		}
	}

	public int deleteItem(final String category, final String name) {
		try {
			db.beginTransaction();
			where = "CATEGORY=? AND NAME=?";
			whereArgs2[0] = category;
			whereArgs2[1] = name;
			db.delete("ITEMS", where, whereArgs2);
			db.setTransactionSuccessful();
		} catch (Throwable sc) {
			lastError = sc.toString();
			return -1;
		} finally {
			db.endTransaction();
		}
		return 0;
	}

	/**
	 * fieldNo is stored in a TEXT column, so SQLite keeps it as text, which is why the update,
	 * delete and lookup methods pass it as String.valueOf(fieldNo).
	 */
	public int insertField(final String template, final int fieldNo,
			final String name, final String type) {
		long now = System.currentTimeMillis();
		try {
			db.beginTransaction();
			values.clear();
			values.put("TEMPLATE", template);
			values.put("FIELD_NO", Integer.valueOf(fieldNo));
			values.put("NAME", name);
			values.put("TYPE", type);
			values.put("MODIF_TIME", Long.valueOf(now));
			values.put("STATE", Integer.valueOf(0));
			db.insertOrThrow("FIELDS", null, values);
			db.setTransactionSuccessful();
			return 0;
		} catch (SQLiteFullException se) {
			return DB_ERROR_FULL;
		} catch (SQLiteConstraintException sc) {
			return DB_ERROR_CONSTRAINT;
		} catch (Throwable sc) {
			lastError = sc.toString();
			return -1;
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Can renumber a field; moving it onto a number already used in the same template returns
	 * DB_ERROR_CONSTRAINT after rollback.
	 */
	public int updateField(final String template, final int fieldNo,
			final int newFieldNo, final String name, final String type) {
		long now = System.currentTimeMillis();
		try {
			db.beginTransaction();
			values.clear();
			values.put("NAME", name);
			values.put("TYPE", type);
			values.put("MODIF_TIME", Long.valueOf(now));
			values.put("FIELD_NO", Integer.valueOf(newFieldNo));
			values.put("STATE", Integer.valueOf(0));
			where = "TEMPLATE=? AND FIELD_NO=?";
			whereArgs2[0] = template;
			whereArgs2[1] = String.valueOf(fieldNo);
			db.update("FIELDS", values, where, whereArgs2);
			db.setTransactionSuccessful();
			return 0;
		} catch (SQLiteFullException se) {
			return DB_ERROR_FULL;
		} catch (SQLiteConstraintException sc) {
			return DB_ERROR_CONSTRAINT;
		} finally {
			db.endTransaction();
		}
	}

	public int deleteField(final String template, final int fieldNo) {
		try {
			db.beginTransaction();
			where = "TEMPLATE=? AND FIELD_NO=?";
			whereArgs2[0] = template;
			whereArgs2[1] = String.valueOf(fieldNo);
			db.delete("FIELDS", where, whereArgs2);
			db.setTransactionSuccessful();
		} catch (Throwable sc) {
			lastError = sc.toString();
			return -1;
		} finally {
			db.endTransaction();
		}
		return 0;
	}

	/**
	 * Reads only the names, ordered by CATEGORY, and gives each entry state 0 without reading
	 * STATE.
	 */
	public Vector<DatCategory> getCategories() {
		Vector<DatCategory> list = new Vector<DatCategory>();
		final String[] COLS = { "CATEGORY" };
		try {
			Cursor cursor = db.query("CATEGORIES", COLS, null, null, null, null,
					"CATEGORY");
			if (cursor.moveToFirst()) {
				do {
					DatCategory dat = new DatCategory(cursor.getString(0));
					dat.state = 0;
					list.add(dat);
				} while (cursor.moveToNext());
			}
			cursor.close();
		} catch (Throwable sc) {
			lastError = sc.toString();
		}
		return list;
	}

	/**
	 * Returns null when no row matches or the query fails.
	 */
	public DatCategory getCategory(final String category) {
		DatCategory datCategory = null;
		final String[] COLS = { "CATEGORY", "STATE" };
		where = "CATEGORY=?";
		whereArgs1[0] = category;
		try {
			Cursor cursor = db.query("CATEGORIES", COLS, where, whereArgs1,
					null, null, "CATEGORY");
			if (cursor.moveToFirst()) {
				datCategory = new DatCategory(cursor.getString(0));
				datCategory.state = cursor.getInt(1);
			}
			cursor.close();
		} catch (Throwable sc) {
			lastError = sc.toString();
		}
		return datCategory;
	}

	/**
	 * category null lists all items, category alone filters by it, and itemName adds a NAME filter
	 * using both arguments. search keeps only names whose lowercased form contains it, so it must
	 * itself be lowercase to match; e.g. "ab" matches "xABy" but "AB" does not.
	 */
	public Vector<DatItem> getItems(final String category,
			final String itemName, final String search) {
		Vector<DatItem> list = new Vector<DatItem>();
		final String[] COLS = { "CATEGORY", "NAME", "TEMPLATE", "FIELDS",
				"VALUESX", "NOTES", "STATE" };
		where = null;
		whereArgs = null;

		if (category != null) {
			where = "CATEGORY=?";
			whereArgs = whereArgs1;
			whereArgs1[0] = category;
		}
		if (itemName != null) {
			where += " AND NAME=?";
			whereArgs = whereArgs2;
			whereArgs2[0] = category;
			whereArgs2[1] = itemName;
		}
		try {
			Cursor cursor = db.query("ITEMS", COLS, where, whereArgs, null,
					null, "NAME");
			if (cursor.moveToFirst()) {
				do {
					DatItem item = new DatItem(cursor.getString(0),
							cursor.getString(1));
					item.template = cursor.getString(2);
					item.fields = cursor.getString(3);
					item.values = cursor.getString(4);
					item.notes = cursor.getString(5);
					item.state = cursor.getInt(6);

					// The STATE read above is replaced, so every returned item reports 0.
					item.state = 0;

					// Without a category filter, items stored with an empty category are left out.
					if (category == null && item.category.length() <= 0)
						continue;
					if (search != null && search.length() > 0
							&& !item.name.toLowerCase().contains(search))
						continue;

					list.add(item);
				} while (cursor.moveToNext());
			}
			cursor.close();
		} catch (Throwable sc) {
			lastError = sc.toString();
		}
		return list;
	}

	/**
	 * Unlike getItems, keeps the stored STATE; returns null when the pair is absent or the query
	 * fails.
	 */
	public DatItem getItem(final String category, final String itemName) {
		DatItem item = null;
		final String[] COLS = { "CATEGORY", "NAME", "TEMPLATE", "FIELDS",
				"VALUESX", "NOTES", "STATE" };
		where = "CATEGORY=? AND NAME=?";
		whereArgs2[0] = category;
		whereArgs2[1] = itemName;
		try {
			Cursor cursor = db.query("ITEMS", COLS, where, whereArgs2, null,
					null, "NAME");
			if (cursor.moveToFirst()) {
				item = new DatItem(cursor.getString(0), cursor.getString(1));
				item.template = cursor.getString(2);
				item.fields = cursor.getString(3);
				item.values = cursor.getString(4);
				item.notes = cursor.getString(5);
				item.state = cursor.getInt(6);
			}
			cursor.close();
		} catch (Throwable sc) {
			lastError = sc.toString();
		}
		return item;
	}

	/**
	 * Names ordered by TEMPLATE, each with state 0.
	 */
	public Vector<DatTemplate> getTemplates() {
		Vector<DatTemplate> list = new Vector<DatTemplate>();
		final String[] COLS = { "TEMPLATE" };
		try {
			Cursor cursor = db.query("TEMPLATES", COLS, null, null, null, null,
					"TEMPLATE");
			if (cursor.moveToFirst()) {
				do {
					DatTemplate dat = new DatTemplate(cursor.getString(0));
					dat.state = 0;
					list.add(dat);
				} while (cursor.moveToNext());
			}
			cursor.close();
		} catch (Throwable sc) {
			lastError = sc.toString();
		}
		return list;
	}

	public DatTemplate getTemplate(final String template) {
		DatTemplate datTemplate = null;
		final String[] COLS = { "TEMPLATE", "STATE" };
		where = "TEMPLATE=?";
		whereArgs1[0] = template;
		try {
			Cursor cursor = db.query("TEMPLATES", COLS, where, whereArgs1,
					null, null, null);
			if (cursor.moveToFirst()) {
				datTemplate = new DatTemplate(cursor.getString(0));
				datTemplate.state = cursor.getInt(1);
			}
			cursor.close();
		} catch (Throwable sc) {
			lastError = sc.toString();
		}
		return datTemplate;
	}

	/**
	 * Every returned field reports state 0, whatever STATE holds.
	 */
	public Vector<DatField> getFields(final String template) {
		Vector<DatField> list = new Vector<DatField>();
		final String[] COLS = { "TEMPLATE", "FIELD_NO", "NAME", "TYPE",
				"STATE" };
		where = "TEMPLATE=?";
		whereArgs1[0] = template;
		try {
			Cursor cursor = db.query("FIELDS", COLS, where, whereArgs1, null,
					null, "FIELD_NO");
			if (cursor.moveToFirst()) {
				do {
					DatField field = new DatField(cursor.getString(0),
							cursor.getInt(1));
					field.name = cursor.getString(2);
					field.type = cursor.getString(3);
					field.state = cursor.getInt(4);
					field.state = 0;
					list.add(field);
				} while (cursor.moveToNext());
			}
			cursor.close();
			// FIELD_NO is TEXT, so 10 comes before 2 there; the fields go in number order
			Collections.sort(list, new Comparator<DatField>() {
				public int compare(DatField a, DatField b) { return a.fieldNo - b.fieldNo; }
			});
		} catch (Throwable sc) {
			lastError = sc.toString();
		}
		return list;
	}

	/**
	 * Uses local where and argument variables instead of the shared ones; template and fieldNo in
	 * the result come from the arguments.
	 */
	public DatField getField(final String template, final int fieldNo) {
		DatField datField = null;
		final String[] COLS = { "NAME", "TYPE", "STATE" };
		String where = "TEMPLATE=? AND FIELD_NO=?";
		String[] args = { template, String.valueOf(fieldNo) };
		try {
			Cursor cursor = db.query("FIELDS", COLS, where, args, null, null,
					null);
			if (cursor.moveToFirst()) {
				datField = new DatField(template, fieldNo);
				datField.name = cursor.getString(0);
				datField.type = cursor.getString(1);
				datField.state = cursor.getInt(2);
			}
			cursor.close();
		} catch (Throwable sc) {
			lastError = sc.toString();
		}
		return datField;
	}

	/**
	 * countItems is zeroed first, so it stays 0 when the query fails.
	 */
	public void readCountsCategory(DatCategory dat) {
		String[] args = new String[1];
		args[0] = dat.category;
		dat.countItems = 0;
		try {
			Cursor cursor = db.rawQuery(
					"SELECT COUNT(*) FROM ITEMS WHERE CATEGORY=?", args);
			if (cursor.moveToFirst())
				dat.countItems = cursor.getInt(0);
			cursor.close();
		} catch (Throwable sc) {
			lastError = sc.toString();
		}
	}

	/**
	 * countFields is zeroed first, so it stays 0 when the query fails.
	 */
	public void readCountsTemplate(DatTemplate dat) {
		String[] args = new String[1];
		args[0] = dat.template;
		dat.countFields = 0;
		try {
			Cursor cursor = db.rawQuery(
					"SELECT COUNT(*) FROM FIELDS WHERE TEMPLATE=?", args);
			if (cursor.moveToFirst())
				dat.countFields = cursor.getInt(0);
			cursor.close();
		} catch (Throwable sc) {
			lastError = sc.toString();
		}
	}

	/**
	 * Returns 0 when the query fails.
	 */
	public int getCountCategories() {
		int rc = 0;
		try {
			Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM CATEGORIES", null);
			if (cursor.moveToFirst())
				rc = cursor.getInt(0);
			cursor.close();
		} catch (Throwable sc) {
			lastError = sc.toString();
		}
		return rc;
	}

	public int getCountTemplates() {
		int rc = 0;
		try {
			Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM TEMPLATES", null);
			if (cursor.moveToFirst())
				rc = cursor.getInt(0);
			cursor.close();
		} catch (Throwable sc) {
			lastError = sc.toString();
		}
		return rc;
	}

	public int getCountItems() {
		int rc = 0;
		try {
			Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM ITEMS", null);
			if (cursor.moveToFirst())
				rc = cursor.getInt(0);
			cursor.close();
		} catch (Throwable sc) {
			lastError = sc.toString();
		}
		return rc;
	}

}
