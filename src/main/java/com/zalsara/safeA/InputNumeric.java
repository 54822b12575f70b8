/*
 * A shared NumberKeyListener that reports the numeric input type, so a numeric keyboard is
 * offered, but accepts the digits together with the listed punctuation characters.
 */
package com.zalsara.safeA;

import android.text.InputType;
import android.text.method.NumberKeyListener;

/*
 * Numeric key listener that also accepts some punctuation characters.
 */

public class InputNumeric extends NumberKeyListener {

	private static char[] mAccepted = { '.','0','1','2','3','4','5','6','7','8','9','-','#','/','+','*',':','@','$',',','%','&','(',')',';','?',
	};

	private static InputNumeric sInstance = null;
	
	public static InputNumeric getInstance() {
		if (sInstance == null)
			sInstance = new InputNumeric();
		return sInstance;
	}
		
	@Override
	public int getInputType() {
		return InputType.TYPE_CLASS_NUMBER;
	}

	@Override
	protected char[] getAcceptedChars() {
		return mAccepted;
	}	
}
