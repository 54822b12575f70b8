/*
 * Moves the contents of Main.db to and from files. exportData writes tab-separated records
 * (templates each followed by their fields, then categories, then items unless only templates are
 * wanted), optionally gzip-compressed, to app-private or external storage depending on
 * Main.exportDirectory. importData reads that format back with readWords and dispatches each
 * record by its first letter. importCSV reads a comma-separated file through getCSV, which fills
 * the shared values array and line field, and stores each row as an item. Results and errors pass
 * through static fields here and in Main, so two imports running at once would overwrite each
 * other's state.
 */
package com.zalsara.safeA;

import android.app.Activity;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class Files 
{
	public static int count = 0;
	/**
	 * Records read by getCSV during the current CSV import; lines == 1 marks the header row. Extra
	 * lines inside a multi-line cell are not counted.
	 */
	public static int lines = 0;
	
	// We need fields and values to use the same indexes.
	// So we make the field array here big enough to save more fields.

	public static int fieldsCount = 0;
	/**
	 * Last raw line read by getCSV, reported in error messages.
	 */
	private static String line = null;
	/**
	 * values and fields share column indexes. A record with more than 50 columns overflows values
	 * inside getCSV, which returns -2, so the import ends with -1.
	 */
	private static String[] values = new String[50];
	private static String[] fields = new String[50];
	private static char charSep = ',';
	private static char charStr = '\"';

    // =================================================================
	public static int importCSV(Activity activity, String fileName) {
	    String strFields = "";
	    BufferedReader reader = null;
    	DatTemplate datTemplate = null;
	    DatCategory datCategory = null;
		int rc = 0;
		int n;
		int i;
		int fieldsStart;
		boolean withTemplate = false;
		boolean templateLoaded = false;
		
		// These are static and keep values from the previous import, so they are reset here.
		count = 0;
		lines = 0;
		fieldsCount = 0;
		// Index of the first user field column: 3 after category, name and notes, or 4 when a
		// template column follows.
		fieldsStart = 3;
		
		try {
			// Open csv file (absolute path or relative to external storage) for reading.
			if (fileName.indexOf('.') < 0)
				fileName += ".csv";
			FileInputStream fis = new FileInputStream (getImportFile(fileName));
			reader = new BufferedReader (new FileReader (fis.getFD()));
			
			// rc counts inserted items and turns negative on a fatal error, which ends the loop.
			// getCSV returns -1 at normal end of file, so rc is kept; -2 or -3 becomes -1.
			while (rc >= 0) {
				n = getCSV(reader, values);

				if (n < 0) {
					if (n < -1) 
						rc = -1;
					break;
				} else if (n < 3) {
					Main.errorMessage = "3 fields needed, " + n + " found.\n" + line;
					rc = -1;
					break;
				}
				
				// If first line, check for header
				if (lines == 1) {
					// The header passes if any one of the first three names matches. Example:
					// "Category,Title,Notes,Template,User,Pass" gives withTemplate true,
					// fieldsStart 4, fields[4] "User", fields[5] "Pass" and strFields
					// "User;\nPass;".
					if (values[0].equalsIgnoreCase("category") || values[1].equalsIgnoreCase("name") || values[2].equalsIgnoreCase("notes")) {
						if (n > fieldsStart && values[fieldsStart].equalsIgnoreCase("template")) {
							withTemplate = true;
							fieldsStart++;
						}
					} else {
						Main.errorMessage = "Invalid header (it must start with \"category,name,notes\")";
						rc = -1;
						break;
					}
					// The fields start after the header columns; remember their names
					for (i=fieldsStart; i<n; i++) {
						fieldsCount++;
						fields[i] = values[i];
						if (i > fieldsStart)
							strFields += "\n";
						values[i] += ";";
						strFields += values[i];
					}
					continue;
				}
				
				// Save category
				if (datCategory == null || !datCategory.category.equals(values[0])) {
					datCategory = Main.db.getCategory (values[0]);
					if (datCategory == null) 
						Main.db.insertCategory (values[0]);
				}
				
				// Save template and fields
				if (withTemplate && !templateLoaded && n > 3) {
					if (datTemplate == null || !datTemplate.template.equals(values[3])) {
						datTemplate = Main.db.getTemplate (values[3]);
						if (datTemplate == null) {
							Main.db.insertTemplate (values[3]);
							for (i=0; i<fieldsCount; i++) 
								Main.db.insertField (values[3], 10+i, fields[4+i], "0");
						}
					}
				}

				// Collect values from the field columns, padded to the number of header fields
				
				String strValues = "";
				// Each value is followed by a newline, and missing trailing columns are padded so
				// positions line up with strFields. Example: two header fields, one value "a"
				// gives "a\n\n".
				for (i=fieldsStart; i<n; i++)
					strValues += values[i] + "\n";
				for (; i<fieldsCount+fieldsStart; i++)
					strValues += "\n";
				
				// Save it as item
				
				switch (Main.db.insertItem(values[0], values[1], withTemplate && n > 3 ? values[3] : "", strFields, Crypt.encode(strValues), Crypt.encode(values[2].replace("\\", "\n")))) {
				case 0: 
					count++;
					rc++;
					break;
				case Database.DB_ERROR_CONSTRAINT:
					break;						
				case Database.DB_ERROR_FULL: 
					rc = -2;
					break;
				default: 
					rc = -3;
					break;
				}
			}
			
			// Close csv file
			reader.close();
			
		} catch (Throwable e) {
			// Any exception, including a missing file, returns -1, with the offending CSV line in
			// errorMessage.
			Main.errorThrowable = e;
			Main.errorMessage = line;
			try { reader.close(); } catch (Throwable t) {}
			rc = -1;						
		}
		
		// Result
	    
		return rc;
	}
	
    // =================================================================
	public static int importData(Activity activity, String fileName, boolean clearText, boolean compressed) {
		InputStream inp = null;
	    String[] l;
		int rc = 0;
		int count = 0;
		boolean error = false;
		
		try {
			// Open input stream (normal or compressed, internal or external)
			
			if (clearText) 
				fileName += "Clear";
			if (compressed) 
				fileName += ".gz";
			else if (fileName.indexOf('.') < 0)
				fileName += ".dat";
			
			// 0 selects the app's private files directory; otherwise the path is resolved by
			// getImportFile.
			if (Main.exportDirectory == 0) 
				inp = activity.openFileInput(fileName);				
			else
				inp = new FileInputStream (getImportFile(fileName));
			
			if (compressed) 
				inp = new GZIPInputStream (inp);

			// Import categories, templates, fields and items
			
			while (true) {
				// Get next record
				if ((l = readWords (inp)) == null) 
					break;
				// Process record
				count++;
				// Records with an unknown letter are read and ignored. An empty first word makes
				// charAt throw, which ends the import with -1.
				switch (l[0].charAt(0)) {
				case 'T': // Save template
					switch (importTemplate(l)) {
					// Falls through on success: rc is incremented, then the shared break skips
					// duplicates silently. Any other code sets error, but reading continues.
					case 0: rc++;
					case Database.DB_ERROR_CONSTRAINT: break;
					default: error = true; break;
					}
					break;
				case 'F': // Save field
					switch (importField(l)) {
					case 0: rc++;
					case Database.DB_ERROR_CONSTRAINT: break;
					default: error = true; break;
					}
					break;
				case 'C': // Save category
					switch (importCategory(l)) {
					case 0: rc++;
					case Database.DB_ERROR_CONSTRAINT: break;
					default: error = true; break;
					}
					break;
				case 'I': // Save item
					switch (importItem(l, clearText)) {
					case 0: rc++;
					case Database.DB_ERROR_CONSTRAINT: break;
					default: error = true; break;
					}
					break;
				}
			}
			
			// Close input stream
			
			inp.close();
		} catch (Throwable e) {
			Main.errorThrowable = e;
			Main.errorMessage = "record " + count;
			try { inp.close(); } catch (Throwable t) {}
			return -1;						
		}
		
		// Result
		
		return error ? -1 : rc;
	}
	
    // =================================================================
	public static int importTemplate (String[] l) {
		String template = l[1].trim();
		return Main.db.insertTemplate (template);
	}

    // =================================================================
	public static int importField (String[] l) {
		String template = l[1].trim();
		// A non-numeric field number throws NumberFormatException, which importData catches and
		// returns as -1.
		int fieldNo     = Integer.parseInt (l[2]);
		String name     = l[3].trim();
		String type     = l[4].trim();
		return Main.db.insertField (template, fieldNo, name, type);
	}

    // =================================================================
	public static int importCategory (String[] l) {
		String category = l[1].trim();
		return Main.db.insertCategory (category);
	}

    // =================================================================
	public static int importItem (String[] l, boolean clearText) {
		String category = l[1].trim();
		String name     = l[2].trim();
		String template = l[3].trim();
		String fields   = l[4].trim().replace("\\", "\n");
		// Only trailing whitespace is cut, which drops the padding space exportItems appends while
		// keeping leading blank lines.
		String values   = l[5].replaceAll("\\s+$", ""); // an empty first value keeps its line
		String notes    = l[6].trim();
		// Clear-text values are encoded before storing. Encrypted ones are trial-decoded, so a
		// file written with another key returns -2 instead of being stored.
		if (clearText) {
			values = Crypt.encode (values.replace("\\", "\n"));
			notes  = Crypt.encode (notes.replace("\\", "\n"));
		} else if (Crypt.decode(values) == null || Crypt.decode(notes) == null) { 
			Main.errorMessage = "The import file was encrypted with another key or algorithm";
			return -2;
		}
		return Main.db.insertItem (category, name, template, fields, values, notes);
	}
	
    // =================================================================
	public static int exportData(Activity activity, String fileName, boolean clearText, boolean onlyTemplates, boolean compressed) {
		int rc = 0;
		OutputStream out = null;
		
		try {
			// Open output stream (normal or compressed, internal or external)
			
			if (clearText) 
				fileName += "Clear";
			if (compressed) 
				fileName += ".gz";
			else if (fileName.indexOf('.') < 0)
				fileName += ".dat";
			
			if (Main.exportDirectory == 0) 
				out = activity.openFileOutput(fileName, Activity.MODE_PRIVATE);
			else
				out = new FileOutputStream (getExportFile(fileName));
			if (compressed) 
				out = new GZIPOutputStream (out);

			// Write categories, templates, fields and items
			
			rc += exportTemplates(out);
			rc += exportCategories(out);
			if (!onlyTemplates) 
				rc += exportItems(out, clearText);
			
			// Close output stream
			
			out.close();
			
		} catch (Throwable e) {
			Main.errorThrowable = e;
			Main.errorMessage = "records " + rc;
			try { out.close(); } catch (Throwable t) {}
			rc = -1;						
		}

		// Result
		
		return rc;
	}
	
    // =================================================================
	public static int exportTemplates(OutputStream out) throws IOException {
		StringBuffer buf;
		Vector <DatTemplate> v;
		Vector <DatField> vf;
		int rc = 0;
		
		v = Main.db.getTemplates();
		for (DatTemplate t : v) {
			// Write template
			buf = new StringBuffer();
			buf.append ('T');
			buf.append ('\t');
			buf.append (t.template);
			buf.append ('\n');
			out.write (new String(buf).getBytes());
			// Get fields
			rc++;
			vf = Main.db.getFields (t.template);
			for (DatField f : vf) {
				// Write field
				buf = new StringBuffer();
				buf.append ('F');
				buf.append ('\t');
				buf.append (f.template);
				buf.append ('\t');
				buf.append (String.valueOf(f.fieldNo));
				buf.append ('\t');
				buf.append (f.name);
				buf.append ('\t');
				// The appended space keeps the column non-empty; importField removes it with trim.
				buf.append (f.type + " ");
				buf.append ('\n');
				out.write (new String(buf).getBytes());
				rc++;
			}
		}
		
		return rc;
	}
		
    // =================================================================
	public static int exportCategories(OutputStream out) throws IOException {
		StringBuffer buf;
		Vector <DatCategory> v;
		int rc = 0;
		
		v = Main.db.getCategories();
		for (DatCategory c : v) {
			// Write category
			buf = new StringBuffer();
			buf.append ('C');
			buf.append ('\t');
			buf.append (c.category);
			buf.append ('\n');
			out.write (new String(buf).getBytes());
			rc++;
		}
		
		return rc;
	}
	
    // =================================================================
	public static int exportItems(OutputStream out, boolean clearText) throws IOException {
		StringBuffer buf;
		Vector <DatItem> v;
		int rc = 0;
		
		// Passing null for all three arguments returns every item, including descriptors that have
		// an empty category and name, which are skipped below.
		v = Main.db.getItems(null, null, null);
		for (DatItem i : v) {
			// Write item
			if (i.category.length() == 0 && i.name.length() == 0)
				continue; // Do not write item descriptors
			if (clearText) {
				// Overwrites the decoded text into the DatItem objects from getItems. Newlines
				// become backslashes because a newline ends a record; readWords turns them back.
				i.values = Crypt.decode (i.values).replace("\n", "\\");
				i.notes  = Crypt.decode (i.notes).replace("\n", "\\");
			}
			buf = new StringBuffer();
			buf.append ('I');
			buf.append ('\t');
			buf.append (i.category);
			buf.append ('\t');
			buf.append (i.name);
			buf.append ('\t');
			buf.append (i.template + " ");
			buf.append ('\t');
			buf.append (i.fields.replace("\n", "\\") + " "); // Without \n values would be shifted after import!
			buf.append ('\t');
			buf.append (i.values + " ");
			buf.append ('\t');
			buf.append (i.notes + " ");
			buf.append ('\n');
			out.write (new String(buf).getBytes());
			rc++;
		}
				
		return rc;
	}
	
    // =================================================================
	public static String[] readWords (InputStream inp) throws IOException {
		String[] l;
		int i;
		int c;
		ByteArrayOutputStream buf;
		
		// A record may hold at most 10 words; more throw ArrayIndexOutOfBoundsException. Bytes are
		// decoded with the platform default charset.
		l = new String[10];
		i = 0;
		buf = new ByteArrayOutputStream();
		
		while (true) {
			switch (c = inp.read()) {
			case '\t': // End of word column
				l[i++] = new String (buf.toByteArray());
				buf = new ByteArrayOutputStream();
				continue;
			case '\n': // End of record
				l[i] = new String (buf.toByteArray());
				return l;
			case '\\': // Backslash stands for a NL within one cell
				c = '\n';
				break;
			// A final record without a terminating newline is dropped.
			case -1: // End of input
				return null;
			}
			buf.write (c); // Append normal byte
		}
	}

    // =================================================================
	public static int getCSV(BufferedReader reader, String[] values) {
		String str = "";
		boolean start = false;
		int count = 0;
		int n;
		int i;
		int j = 0;
		int pos = 0;
		int ende = -1;
		
		try {
			// Read next record
			if ((line = reader.readLine()) == null) 
				return -1;
			// n is the index of the last character. An empty line gives -1, skips the scan and
			// returns 0 fields.
			n = line.length()-1;
			lines++;
			
			// Scan fields
			for (i=0; i<=n; i++) {
				// Field delimiter
				if (line.charAt(i) == charStr) {
					// Inside quotes a doubled quote adds the text up to the first quote and skips
					// the second; a single quote closes the cell, and ende stops the cell text
					// before it.
					if (start) {
						// Started before? --> end. Double "" --> '"'
						if (i < n && line.charAt(i+1) == charStr) {
							str += line.substring(pos, i);
							pos = i+1;
							i++;
						} else {
							ende = i;
							start = false;
						}
					} else {
						// Start of field
						pos = i+1;
						start = true;
					}
				} 
				// If item has more than one line, read next line and form multi-line cell
				if (start && i == n) {
					str += line.substring(pos, ende >= 0 ? ende : i+1);
					while (true) {			
						str += "\n";   
						if ((line = reader.readLine()) == null) 
							return -3;
						n = line.length()-1;
						if (n >= 0)
							break;
					}
					i = -1;
					pos = 0;
					ende = -1;
				// Cell separation?
				} else if (!start && line.charAt(i) == charSep || i == n) {
					if (i == n && line.charAt(i) != charSep) 
						i++;
					// Save field
					str += line.substring(pos, ende >= 0 ? ende : i);
					values[count++] = str;
					str = "";
					ende = -1;
					pos = i+1;
					// Start of next item
					for (j=pos; j<n; j++)
						if (line.charAt(j) != ' ')
							break;
						else {
							pos++;
							i++;
						}
				} 
			}
		} catch (Throwable e) {
			Main.errorThrowable = e;
			return -2;						
		}
		
		// Result
	    
		return count;
	}

	// =================================================================
    public static File getImportFile (String fileName) {
    	File file;
		// A leading separator means an absolute path; otherwise the name is resolved under
		// external storage. Main.dirName records which applied.
		if (fileName.charAt(0) == File.separatorChar) {
			Main.dirName = "";
			file = new File (fileName);
		} else {
			Main.dirName = Environment.getExternalStorageDirectory().toString();
			file = new File (Main.dirName, fileName);
		}
		
		return file;
	}
	
    // =================================================================
    public static File getExportFile (String fileName) {
    	File file;
    	
    	Main.dirName = "";
	    if (fileName.charAt(0) == File.separatorChar) {
	    	// with complete path
	    	file = new File (fileName);
	    } else {
	    	// without path -> show export directory as default
	    	Main.dirName = Environment.getExternalStorageDirectory().toString();
	    	file = new File (Main.dirName, fileName);
	    }
	    
	    // Records the full path in Main.exportPath.
	    Main.exportPath = file.getAbsolutePath();
	    return file;
    }

}
