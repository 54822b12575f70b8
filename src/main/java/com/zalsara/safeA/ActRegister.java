package com.zalsara.safeA;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

// class:	ActRegister
// base:	Activity
// function:	take the owner data and the license key, and keep them when the license is valid
//
public class ActRegister extends Activity implements View.OnClickListener
{
	private Resources res;
	private Button cmdOk;
	private EditText txtName;
	private EditText txtLocation;
	private EditText txtCountry;
	private EditText txtKey;
	
	// ---------------------------------------------------------------------------------------------

	// called at start of the activity
	//
	@Override public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		res = getResources();
		setContentView(R.layout.register);
		setTitle(Main.title + res.getString(R.string.registration));
		txtName = (EditText)findViewById(R.id.textName);
		txtName.setText(Main.ownerName);
		txtLocation = (EditText)findViewById(R.id.textLocation);
		txtLocation.setText(Main.ownerLocation);
		txtCountry = (EditText)findViewById(R.id.textCountry);
		txtCountry.setText(Main.ownerCountry);
		txtKey = (EditText)findViewById(R.id.textNumber);
		cmdOk = (Button)findViewById(R.id.buttonOk);
		cmdOk.setOnClickListener(this);
	}
	
	// read a license key, a base-36 number whose digits are the characters of Main.keyChars
	//
	// parameters	:	typed key
	// return value	:	key, or -1 for a character that is no digit
	//
	private static long readKey(String text)
	{
		long key = 0;
		for (char c : text.toLowerCase().toCharArray())
		{
			int digit = String.valueOf(Main.keyChars).indexOf(c);
			if (digit < 0)
				return -1;
			key = key * Main.keyChars.length + digit;
		}
		return key;
	}
	
	// OK button
	//
	public void onClick(View v) 
	{
		String name = txtName.getText().toString().trim();
		String location = txtLocation.getText().toString().trim();
		String country = txtCountry.getText().toString().trim();
		
		if (name.length() == 0)
		{
			Toast.makeText(this,R.string.msgOwnerName,Toast.LENGTH_LONG).show();
			txtName.requestFocus();
		}
		else if (location.length() == 0)
		{
			Toast.makeText(this,R.string.msgLocation,Toast.LENGTH_LONG).show();
			txtLocation.requestFocus();
		}
		else if (country.length() == 0)
		{
			Toast.makeText(this,R.string.msgCountry,Toast.LENGTH_LONG).show();
			txtCountry.requestFocus();
		}
		else
		{
			// The license text is built again from the new owner data
			String[] old = { Main.ownerName, Main.ownerLocation, Main.ownerCountry };
			long oldKey = Main.licenseKey;
			Main.ownerName = name;
			Main.ownerLocation = location;
			Main.ownerCountry = country;
			Main.licenseKey = readKey(txtKey.getText().toString().trim());
			License.license = null;
			if (License.isValid())
			{
				Main.main.setSettings();
				Toast.makeText(this,R.string.msgRegistered,Toast.LENGTH_LONG).show();
				setResult(RESULT_OK);
				finish();
			}
			else
			{
				// Nothing is kept: the old owner data and key stand again
				Main.ownerName = old[0];
				Main.ownerLocation = old[1];
				Main.ownerCountry = old[2];
				Main.licenseKey = oldKey;
				License.license = null;
				Main.showMessage(this,res.getString(R.string.registration),res.getString(R.string.notRegistered));
			}
		}
	}	
}
