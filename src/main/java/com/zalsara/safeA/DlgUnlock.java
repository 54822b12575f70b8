/*
 * A dialog that asks for an unlock code, typed or entered through an optional on-screen keypad,
 * checks it with Crypt.checkUnlockKey and reports the result through OnKeyListener. onCreate wires
 * the buttons, onStart resets the text and error counter each time the dialog is shown, and
 * onClick handles keypad presses and the OK button. A wrong code clears the field and shows an
 * error title. A right code, or the third wrong one in a single showing, dismisses the dialog and
 * calls the listener.
 */
package com.zalsara.safeA;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class DlgUnlock extends Dialog implements View.OnClickListener {
	
	// =================================================================	
	public static interface OnKeyListener {
		/**
		 * Called once per finished attempt, after the dialog is dismissed; valid is true only when
		 * Crypt.checkUnlockKey returned 0.
		 */
		public void onUnlockKey(boolean valid);
	}

	// =================================================================
	private Context context = null;	
	private OnKeyListener listener = null;
	private EditText txtKey;
	private Button cmdOk;
	/**
	 * Index i holds the button that types digit i; onClick relies on this order to map a press to
	 * KEYCODE_0+i.
	 */
	private Button[] cmdKeys = new Button[10];
	private Button cmdClear;
	private Button cmdBack;
	/**
	 * Failed attempts since the dialog was last started; reset in onStart, not in the constructor.
	 */
	private int errorCount;
	
	// =================================================================	
	public DlgUnlock(Context context, OnKeyListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
    }

	// =================================================================
	/** Called when the dialog is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setTitle(context.getResources().getString(R.string.unlockCode));
        setContentView(R.layout.dialog_unlock);
        
        txtKey = (EditText)findViewById(R.id.textUnlock);
        
        cmdOk  = (Button)findViewById(R.id.buttonOk);
        cmdOk.setOnClickListener(this);

        cmdClear = (Button)findViewById(R.id.keyC);
        // The keypad is optional in the layout: when the clear key is absent none of the other
        // keys are looked up, so cmdBack and cmdKeys stay null and only typing and OK work.
        if (cmdClear != null) {
        	cmdClear.setOnClickListener(this);

            cmdBack = (Button)findViewById(R.id.keyB);
            cmdBack.setOnClickListener(this);
            
            cmdKeys[0] = (Button)findViewById(R.id.key0);
            cmdKeys[0].setOnClickListener(this);
            cmdKeys[1] = (Button)findViewById(R.id.key1);
            cmdKeys[1].setOnClickListener(this);
            cmdKeys[2] = (Button)findViewById(R.id.key2);
            cmdKeys[2].setOnClickListener(this);
            cmdKeys[3] = (Button)findViewById(R.id.key3);
            cmdKeys[3].setOnClickListener(this);
            cmdKeys[4] = (Button)findViewById(R.id.key4);
            cmdKeys[4].setOnClickListener(this);
            cmdKeys[5] = (Button)findViewById(R.id.key5);
            cmdKeys[5].setOnClickListener(this);
            cmdKeys[6] = (Button)findViewById(R.id.key6);
            cmdKeys[6].setOnClickListener(this);
            cmdKeys[7] = (Button)findViewById(R.id.key7);
            cmdKeys[7].setOnClickListener(this);
            cmdKeys[8] = (Button)findViewById(R.id.key8);
            cmdKeys[8].setOnClickListener(this);
            cmdKeys[9] = (Button)findViewById(R.id.key9);
            cmdKeys[9].setOnClickListener(this);
        }
    }

	// =================================================================
    @Override
	public void onStart() {
		super.onStart();
		
        // Runs on every show, so a reopened dialog starts empty with three fresh attempts.
        txtKey.setText("");
        errorCount = 0;
		txtKey.requestFocus();
	}

	// =================================================================
    public void onClick(View v) {
    	// Back and digit keys are sent to the EditText as key-down events, so it edits at its
    	// cursor as if the key were typed.
    	if (v == cmdClear) 
    		txtKey.setText("");
    	else if (v == cmdBack) 
    		txtKey.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
    	else {        
    		// A view that is none of the digit keys falls through to the OK handling; null
    		// entries, when there is no keypad, never match.
    		for (int i=0; i<10; i++)
    			if (v == cmdKeys[i]) {
	    			txtKey.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_0+i));
	    			return;
    			}
   
    		String unlockKey = txtKey.getText().toString().trim();
    		// Blank input after trimming neither counts as an error nor closes the dialog.
    		if (unlockKey.length() == 0) {
    			txtKey.requestFocus();
    			return;
    		} else {
    			boolean ok = false;
    			
    			if (Crypt.checkUnlockKey (unlockKey) == 0)
					ok = true;
				else {
					errorCount++;
    				// With errorCount starting at 0, the first and second wrong codes keep the
    				// dialog open; the third calls Crypt.checkMasterKey with true as its last
    				// argument and then closes with ok false.
    				if (errorCount < 3) {
	    				this.setTitle (R.string.invalidUnlockCode);
	    				txtKey.setText("");
    					return;
    				} else
						Crypt.checkMasterKey("", "", true);
				}
    			
    			// The normal title is restored before dismissing, so the next showing does not
    			// open with the error title.
    			this.setTitle (R.string.unlockCode);
    			dismiss();
    			listener.onUnlockKey(ok);
            }
    	}
    }
}
