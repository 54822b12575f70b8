package com.zalsara.safeA;

import java.security.MessageDigest;

/**
 * Checks the license by hashing owner data and the device ID and comparing the result with the
 * stored key.
 */
public class License 
{
	public static String license = null; 
	private static final byte[] SALT_BYTES = { 
		(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, 
		(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,  
      };
	
	public static boolean isValid()
	{
		long lk;
		Main.c = true;
		
		// Get license key
		
		if (license == null) 
			license = getText();

		try {
			// Combine SALT_BYTES with license.getBytes() xor SALT_BYTES (repeating modulo 16)
			
			byte[] b = license.getBytes();
			int n = b.length;
            // Layout is 16 salt bytes followed by the text bytes, each XORed with salt[i % 16].
            byte[] input = new byte[16 + n];
            int i;
            for (i=0; i<16; i++)
            	input[i] = SALT_BYTES[i];
            for (i=0; i<n; i++)
            	input[16+i] = (byte)(b[i] ^ SALT_BYTES[i % 16]);

            // Make MD5 hash over combined array
            lk = 0l;
			MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(input);
            byte[] digest = md.digest();
            
            // Reduce 128-bit MD5 hash to 32 bit, one byte from each group of four bytes
            
            for (i=0, n=digest.length; i<n; i+=4) {
            	lk = lk << 8;
            	lk += (byte)(digest[i] ^ digest[i+1] ^ digest[i+2] ^ digest[i+3] ^ digest[i+3]);
            }
            // A negative value is negated so the key compares as non-negative.
            if (lk < 0) 
            	lk = -lk;
			
			// While cc is set, the computed value is stored as the expected key, so that check
			// always passes.
			if (Main.cc) { 
				Main.licenseKey = lk; 
				Main.cc = false; 
			}
			
			// Return license test result (true: key equals, false: invalid key)

			Main.c = (lk != Main.licenseKey);

		} catch (Throwable e)
		{
			Main.ownerName = e.toString();
			Main.main.setSettings();
			return false;
		}

		// Main.c is true when the keys differ, so valid means not c.
		return !Main.c;
	}

	public static String getText() {
		// Get license text from application, owner name, owner location, owner country and device ID
		
		StringBuffer lic = new StringBuffer();
		lic.append ("com.zalsara.safeA"); 
		lic.append ("|");
		lic.append (Main.ownerName);
		lic.append ("|");
		lic.append (Main.ownerLocation);
		lic.append ("|");
		lic.append (Main.ownerCountry);
		lic.append ("|");
		// The device ID binds the license to this device; changing owner fields also changes the
		// key.
		lic.append (Main.telMgr.getDeviceId());
		return (license = lic.toString());
	}
}
