package com.zalsara.safeA;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

// class:	ActTrial
// base:	Activity
// function:	display trial message and check activation
//
public class ActTrial extends Activity implements View.OnClickListener
{
	private Button cmdOk;
	private Button cmdReg;
	
	// ---------------------------------------------------------------------------------------------

	// called at start of the activity
	//
	// parameters	:	last saved instance
	// return value	:	none
	//
	@Override public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trial);
		setTitle(Main.title + getResources().getString(R.string.trialEdition));
		cmdOk = (Button)findViewById(R.id.buttonOk);
		cmdOk.setOnClickListener(this);
		cmdReg = (Button)findViewById(R.id.buttonReg);
		cmdReg.setOnClickListener(this);
	}
	
	// OK and register buttons
	//
	// parameters	:	view invoking the click
	// return value	:	none
	//
	public void onClick(View v) 
	{
		Intent it;
		if (v == cmdOk)
		{
			setResult(1);
			finish();		
		}
		else if (v == cmdReg)
		{
			it = new Intent(Intent.ACTION_EDIT);
			it.setClassName(getBaseContext(), com.zalsara.safeA.ActRegister.class.getName());	
			startActivityForResult(it, Main.REQUEST_CODE_EDIT);
		}
	}	

	// activity result
	// 
	// parameters	:	request code
	//					result code
	//					data
	// return value	:	none  			
	//
	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode==Activity.RESULT_OK)
		{
			setResult(1);
			finish();
		}
	}	
	
}
