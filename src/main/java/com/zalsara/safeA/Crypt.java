package com.zalsara.safeA;

import android.content.Context;
import android.content.SharedPreferences;
import biz.source_code.base64Coder.Base64Coder;

import java.security.Key;
import java.security.Provider;
import java.security.Security;
import java.util.Iterator;
import java.util.Vector;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

// class:	Crypt
// base:	none
// function:	encypt/decrypt functions
//
public class Crypt 
{
	public static boolean initialized = false;
	
	private static boolean firstCheck = true;
	private static boolean remember   = true;
	private static Cipher 	cDec = null;
	private static Cipher 	cEnc = null;

	private static final String ALGORITHM    = "PBEWITHSHA-256AND192BITAES-CBC-BC";
	private static final String PROVIDER     = "BC";
	private static final String KEY_IDENT    = "ucpmhkexov85MDKhdfdfFGQPYxywq7209fcrqhghjkuiopy";
	private static final int    ITERATION_COUNT_MASTER = 81;
	private static final int    ITERATION_COUNT_UNLOCK = 76;

	private static final byte[] SALT_MASTER =
    		 			{(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
    					 (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
    					 (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
    					 (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
    					 (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
    					 (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
    					 (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
    					 (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00};
	private static final byte[] SALT_UNLOCK =
    		 			{(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
    					 (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
    					 (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
    					 (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
    					 (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
    					 (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
    					 (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
    					 (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00};
	
	public static String algorithm = ALGORITHM;
	
	// ---------------------------------------------------------------------------------------------
	
	private Crypt()
	{
		// prevent instantiation
	}

	// get supported algorithms
	//
	// parameters	: 	non
	// return value	:	list of algorithms			
	//
	public static Vector<String> getAlgorithms() 
	{
		Vector<String> list = new Vector<String>();
        Provider provider = Security.getProvider(PROVIDER);		
		
        String key = null;
        for (Iterator<Object> it = provider.keySet().iterator(); it.hasNext();) 
        {
            key = (String) it.next();
            if (key.startsWith("Alg.Alias."))
                 key = key.substring("Alg.Alias.".length());
            String factory = key.substring(0, key.indexOf('.'));
            String name = key.substring(factory.length() + 1);
            if (factory.equals("Cipher")) 
            {
            	if (name.startsWith("PBE"))
            		list.add(name);
            }
        }
        return list;
   }
	
	// init the algorithm
	//
	// parameters  :	master key
	// return value:	result (0 = ok / 1 = no master key / -1 = error)			
	//
	public static int init(String masterKey)
	{
		int result;
		
		initialized = false;
		
		if (masterKey==null)
			return 1;
		
		result = -1;
		try
		{
			PBEKeySpec pbeKeySpec = new PBEKeySpec(masterKey.toCharArray());
			SecretKeyFactory keyFact = SecretKeyFactory.getInstance(algorithm, PROVIDER);
			Key sKey = keyFact.generateSecret(pbeKeySpec);		
	
			cDec = Cipher.getInstance(algorithm, PROVIDER);
			cDec.init(Cipher.DECRYPT_MODE, sKey, new PBEParameterSpec(SALT_MASTER, ITERATION_COUNT_MASTER));
			cEnc = Cipher.getInstance(algorithm, PROVIDER);
			cEnc.init(Cipher.ENCRYPT_MODE, sKey, new PBEParameterSpec(SALT_MASTER, ITERATION_COUNT_MASTER));
			initialized = true;
			result = 0;
 		}
		catch (Throwable e) {}
		
		return result;
	}
	
	// encode a string using the current master key
	//
	// parameters  :	clear text
	// return value:	encoded string or null if error
	//
	public static String encode(String clearText)
	{
		String 		encodedText;
		
		encodedText = null;

		try
		{
			byte[] clearData = clearText.getBytes();
			byte[] encodedData  = cEnc.doFinal(clearData);
			encodedText = new String(Base64Coder.encode(encodedData));
 		}
		catch (Throwable e) {}
		return encodedText;
	}
	
	// decode a string using the current master key
	//
	// parameters  :	encoded string
	// return value:	decoded string or null if error
	//
	public static String decode(String encodedText)
	{
		String 		clearText;
		
		if (encodedText==null)
			return encodedText;
		
		if (encodedText.length()==0)
			return encodedText;

		clearText = null;
		try
		{
			byte[] encodedData = Base64Coder.decode(encodedText);
			byte[] clearData   = cDec.doFinal(encodedData);
			clearText = new String(clearData);
 		}
		catch (Throwable e) {}
		return clearText;
	}
	
	// encode a string using PBE and an unlock key
	//
	// parameters  :	clear text
	//					unlock key
	// return value:	encoded string or null if error
	//
	public static String encode(String clearText, String unlockKey)
	{
		Cipher cEnc;
		String encodedText;
		
		encodedText = null;
		try
		{
			PBEKeySpec pbeKeySpec = new PBEKeySpec(unlockKey.toCharArray());
			SecretKeyFactory keyFact = SecretKeyFactory.getInstance(algorithm, PROVIDER);

			Key sKey = keyFact.generateSecret(pbeKeySpec);		
			cEnc = Cipher.getInstance(algorithm, PROVIDER);
			cEnc.init(Cipher.ENCRYPT_MODE, sKey, new PBEParameterSpec(SALT_UNLOCK, ITERATION_COUNT_UNLOCK));
			
			byte[] clearData = clearText.getBytes();
			byte[] encodedData  = cEnc.doFinal(clearData);
			encodedText = new String(Base64Coder.encode(encodedData));
 		}
		catch (Throwable e) {}
		
		return encodedText;
	}
	

	// decode a string using PBE and an unlock key
	//
	// parameters  :	encoded text
	//					unlock key
	// return value:	decoded text or null if error
	//
	public static String decode(String encodedText, String unlockKey)
	{
		Cipher		cDec;
		String 		clearText;

		clearText = null;
		try
		{
			PBEKeySpec pbeKeySpec = new PBEKeySpec(unlockKey.toCharArray());
			SecretKeyFactory keyFact = SecretKeyFactory.getInstance(algorithm, PROVIDER);
			cDec = Cipher.getInstance(algorithm, PROVIDER);
			Key sKey = keyFact.generateSecret(pbeKeySpec);		
			
			cDec.init(Cipher.DECRYPT_MODE, sKey, new PBEParameterSpec(SALT_UNLOCK, ITERATION_COUNT_UNLOCK));
			byte[] encodedData = Base64Coder.decode(encodedText);
			byte[] clearData = cDec.doFinal(encodedData);
			clearText = new String(clearData);
 		}
		catch (Throwable e) {}
		return clearText;
	}

	// check if a master key exists and is remembered
	//
	// parameters	:	none
	// return value	:	0 ok
	//					1 new master key needed
	//					2 master key not remembered
	//
	public static int checkMasterKey()
	{
		Vector<DatItem> list;
		SharedPreferences settings;
		String masterKeyCoded;
		
		list = Main.db.getItems("", "", null);
		if (list.size()==0)
		{
			Main.newKey = true;						
			return 1;
		}
		else if (Main.db.getCountItems()==1 && firstCheck==true)
		{
			Main.db.deleteItem("", "");
			Main.newKey = true;						
			return 1;
		}
		else
			Main.newKey = false;						

		
		settings = Main.main.getSharedPreferences(Main.SETTINGS_NAME, Context.MODE_PRIVATE);
		masterKeyCoded = settings.getString("masterKey", "");
		remember = masterKeyCoded.length() > 0;
		if (remember==false)
			return 2;
		
		return 0;
	}

	// check if master key is correct
	//
	// parameters	:	master key
	//					unlock key
	//					remember flag
	// return value	:	0 ok
	//					1 unlock key or master key too short
	//					2 cannot init cipher with master key
	//					3 cannot insert record
	//					4 wrong master key or master key not encodable
	//
	public static int checkMasterKey(String masterKey, String unlockKey, boolean fRemember)
	{
						
		SharedPreferences settings;
		SharedPreferences.Editor editor;
		settings = Main.main.getSharedPreferences(Main.SETTINGS_NAME, Context.MODE_PRIVATE);
		editor = settings.edit();
		editor.remove("masterKey");
		editor.commit();
		
		Main.unlockKey = unlockKey;
		   
		if (unlockKey.length()>0) 
			   if (unlockKey.length()<4)
				   	return 1;

		if (masterKey.length()<8)
			return 1;		   

		if (init(masterKey)!=0)
			return 2;	
	
		Vector<DatItem> list;
		list = Main.db.getItems("", "", null);
		if (list.size()==0)
		{
			switch (Main.db.insertItem("", "", "", "", "", encode(KEY_IDENT)))
			{
				case 0:
					 firstCheck = false;
					 break;
			
				default:  
					return 3;
			}
		}
		else
		{
			DatItem datItem;
			datItem = list.firstElement();
			String test = decode(datItem.notes);
			initialized = test != null && test.equals(KEY_IDENT);
			if (test==null)
				return 4;
			if (!test.equals(KEY_IDENT))
				return 4;
		}
 
		remember = fRemember;
		editor = settings.edit();
		if (fRemember && unlockKey.length()>0)
			editor.putString("masterKey", encode(masterKey, unlockKey));
		editor.putString("algorithm", algorithm);
		editor.commit();
		
		return 0;
	}

	// check if unlock key is correct
	//
	// parameters	:	test key
	// return value	:	0 ok
	//					1 unlock key too short
	//					2 master key not remembered or not decodable
	//					3 no records
	//					4 wrong master key or master key not encodable
	//
	public static int checkUnlockKey(String unlockKey)
	{
		SharedPreferences settings;
		String masterKey;

		if (initialized && Main.unlockKey.length()>0 && unlockKey.equals(Main.unlockKey))
		{
			// last correct key entered
			return 0;
		}
		
		if (unlockKey.length()<4) 	
			return 1;
		
		settings = Main.main.getSharedPreferences(Main.SETTINGS_NAME, Context.MODE_PRIVATE);
		algorithm = settings.getString("algorithm", algorithm);
		masterKey = settings.getString("masterKey", "");
		Main.unlockKey = unlockKey;			   
		remember = masterKey.length() > 0;
		if (remember==false)
			return 2;
		masterKey = decode(settings.getString("masterKey", ""), unlockKey);
		if (init(masterKey)!=0)
			return 2;

		Vector<DatItem> list;
		list = Main.db.getItems("", "", null);
		if (list.size()==0)
			return 3;

		DatItem datItem;
		datItem = list.firstElement();
		String test = decode(datItem.notes);
		initialized = test != null && test.equals(KEY_IDENT);
		if (test==null || test.equals(KEY_IDENT)==false)
			return 4;
		
		return 0;
	}
}
