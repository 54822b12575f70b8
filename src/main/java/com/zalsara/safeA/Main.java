package com.zalsara.safeA;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.telephony.TelephonyManager;

import java.util.Vector;

public class Main extends Application {
	public final static int	 RESULT_OK        = -1;      // result codes for sub-activities
	public final static int	 RESULT_CANCELED  =  0;
	public final static int	 RESULT_NOTFOUND  =  2;      // record not found in list
	public final static int	 RESULT_NOREFRESH =  3;		 // no refresh required in picker
	public final static int	 RESULT_EXIT      =  4;
	
	public final static int	 REQUEST_CODE_EDIT   = 1;    // request codes for calling sub-activities
	public final static int	 REQUEST_CODE_INSERT = 2;
	public final static int	 REQUEST_CODE_LIST   = 3;
	public final static int	 REQUEST_CODE_VIEW   = 4;
	
	public static final String LOG = "gbaSafeA";
	public static final String SETTINGS_NAME = "com.zalsara.safeA";
	
	public static Main main;
	public static Resources res;                           // for getting resources from anywhere
	public static Database db;		                       // the database for persistent storage
	
	public static TelephonyManager telMgr;     
	public static String fieldName;
	public static int    fieldNo;
	
	public static boolean licenseAgreed = false;           // true=user has agreed to the license agreement for this app
	
	public static String title;
	public static boolean newKey = false;                  // true=user has just typed a new key for this session
	public static long    unlockedTime = 0;                // the time when the key was unlocked, in millis
	/**
	 * Sixty seconds, measured from unlockedTime.
	 */
	public static long    UNLOCK_TIME_MILLIS = 60 * 1000;  // number of msecs for which data remains unlocked
	public static String  unlockKey = "";                  // the key unlocked by typing, if any
	
	public static boolean c =  true;                       // enable or disable debug code
	public static boolean cc = false;
	
	public static String  ownerName     = "";              // name of owner of this copy of the app
	public static String  ownerLocation = "";
	public static String  ownerCountry  = "";

	public static long    licenseKey = 0;                  // user's license key
	
	public static int		  exportDirectory = 1;         // directory for import/export, 0 = filesdir, 1 = directory on SD card
	public static String	  exportFile      = "gbaSafe"; // just the filename part of the text export file
	/**
	 * Placeholder names until onCreate replaces them with localized strings.
	 */
	public static final String[] exportDirs = {"data", "sdcard"};

	public static Vector <String> importFileTypes = new Vector <String> ();
	public static String  importFileType = "";             // file type or format that was recently selected for import
	
	public static Throwable errorThrowable = null;         // to carry an error exception from one activity to the next
	public static String    errorMessage = null;           // to carry an error message from one activity to the next
	
	public static String dirName = null;                   // filename for import/export
	public static String exportPath;                       // complete path to directory where downloads go to, on the phone

	public @Override void onCreate() {                       // here we initialize the global objects of the app
		super.onCreate();
		main = this;                                       // for access to main from anywhere
		// The database must exist before the seeding check further down, which counts and inserts
		// through it.
		db = new Database(this);
		// Settings are read early so licenseAgreed and the owner and license fields are set before
		// any activity uses them.
		getSettings();
		telMgr = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		res = this.getResources();	                       // set up the class variable
		// Prefix for window titles, e.g. app name "X" gives "X: ".
		title =  res.getString(R.string.app_name) + ": ";
		
		// The resource strings replace the built-in defaults, so exportDirs keeps its two-element
		// shape and indexes 0 and 1 still match exportDirectory.
		exportDirs[0] = res.getString(R.string.exportDirs0);
		exportDirs[1] = res.getString(R.string.exportDirs1);

		// onCreate runs once per process, so each type is added only once.
		importFileTypes.add(res.getString(R.string.typeDAT));
		importFileTypes.add(res.getString(R.string.typeCSV));
		// Defaults to the first import type, the DAT one, unless a type was already chosen.
		if (importFileType.length() == 0) importFileType = importFileTypes.elementAt(0);
		
		// Seeds default categories and templates only when both tables are empty, so a user who
		// deleted only one kind does not get the defaults back on the next start.
		if ((db.getCountTemplates() == 0) && (db.getCountCategories() == 0)) {
			String[] record = res.getString(R.string.initCategories).split(":");
           	for (String s : record) 
           		db.insertCategory(s);
           	initTemplate(res.getString(R.string.initTemplate1));
           	initTemplate(res.getString(R.string.initTemplate2));
           	initTemplate(res.getString(R.string.initTemplate3));
           	initTemplate(res.getString(R.string.initTemplate4));
           	initTemplate(res.getString(R.string.initTemplate5));
		}
	}
	
	public void initTemplate (String record) {             // first element is the template name, then field names in the template
		String  templateId = null;
		int seq = 0;
		// Record format is "name:field1;type:field2:...". The first element is the template name
		// and each later element is a field name with an optional ";type" suffix; a missing type
		// becomes "".
		for (String s : record.split(":")) {
			if (templateId == null) {
				// An empty first element means no template is created and the rest of the record
				// is skipped.
				if (s.length() == 0) return;
				templateId = s;
				db.insertTemplate(s);
			} else {
				String[] part = s.split(";"); 
				String  type = (part.length > 1 ? part[1] : "");
				// Field sequence numbers start at 1 and follow the order in the record, e.g.
				// "T:A:B;x" inserts A as 1 with type "" and B as 2 with type "x".
				db.insertField(templateId, ++seq, part[0], type);
			}
		}
	}
	
	/**
	 * Only runs in emulated processes; nothing here may rely on it for saving state.
	 */
	public @Override void onTerminate() {                  // not really called when app is killed
	}

	public void getSettings() {                            // get persistent data stored in settings
		SharedPreferences settings = getSharedPreferences(SETTINGS_NAME, MODE_PRIVATE);
		// Defaults are the current static values, so a missing key leaves the built-in initial
		// value in place.
		licenseAgreed = settings.getBoolean("licenseAgreed", false);
		ownerName     = settings.getString("ownerName", ownerName);
		ownerLocation = settings.getString("ownerLocation", ownerLocation);
		ownerCountry  = settings.getString("ownerCountry", ownerCountry);
		licenseKey    = settings.getLong("licenseKey", licenseKey);			
	}

	public void setSettings() {                            // store this data away into settings
		SharedPreferences settings = getSharedPreferences(SETTINGS_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("licenseAgreed",  licenseAgreed);
		editor.putString("ownerName",       ownerName);
		editor.putString("ownerLocation",   ownerLocation);
		editor.putString("ownerCountry",    ownerCountry);
		editor.putLong(  "licenseKey",      licenseKey);
		// commit writes synchronously and returns only after the settings are stored.
		editor.commit();	          
	}
	
	public static void resetError() {
		errorThrowable = null;
		errorMessage   = null;
	}
	
	public static void showHelp(Activity a, String topic) {
		Intent i = new Intent();
		// ActHelp gets no "topic" extra when topic is null.
		if (topic != null) i.putExtra("topic", topic);
		i.setClassName(a.getBaseContext(), "com.zalsara.safeA.ActHelp");
		a.startActivity(i);	
	}
	
	public static void showInfo(Context context, String title, String text) {
		AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.setIcon(android.R.drawable.ic_dialog_info);
		dialog.setMessage(text);
		dialog.setTitle(title);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
	
	public static void showMessage(Context context, String title, String text) {
		AlertDialog dialog = new AlertDialog.Builder(context).create();	
		dialog.setMessage(text);
		dialog.setTitle(title);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
	
	/**
	 * Both ids are string resources, one for the title and one for the message; main must already
	 * be set by onCreate.
	 */
	public static void showMessage(Context context, int titleId, int messageId) {
		Resources res = main.getResources();
		AlertDialog dialog = new AlertDialog.Builder(context).create();	
		dialog.setMessage(res.getString(messageId));
		dialog.setTitle(res.getString(titleId));
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
	/**
	 * Alphabet of 36 characters, the 26 lowercase letters followed by the digits 0 to 9.
	 */
	public static final char[] keyChars = new char[] {
			'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i','j', 'k', 'l', 'm', 'n',
			'o', 'p', 'q', 'r', 's', 't', 'u','v', 'w', 'x', 'y', 'z',
			'0', '1', '2', '3', '4', '5', '6', '7', '8','9'
			};
}
