/*
 * Encrypts and decrypts byte arrays with the standard JCE "DESede" cipher, filling in BaseCipher's
 * byte-level methods that its inherited encrypt and decrypt string methods use. The static helpers
 * create a fresh instance for each call. Each failure is caught and printed, and the method
 * returns null instead of throwing.
 */
package com.zenvono.pay.utils;

import android.annotation.SuppressLint;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * @Description <p>Des3 Util</p>
 *
 */
public final class Des3Util extends BaseCipher {
    
    @SuppressLint("TrulyRandom")
	@Override
    public final byte[] encryptBytes(byte[] data, byte[] key) {
        byte[] encrypt = null;
        try {
        	SecretKeySpec securekey = new SecretKeySpec(key, "DESede");
            // The bare algorithm name leaves mode and padding to the provider's defaults, so both
            // sides need the same provider settings.
            Cipher cipher = Cipher.getInstance("DESede");
            // A key the cipher rejects makes init throw, and the catch then returns null.
            cipher.init(Cipher.ENCRYPT_MODE, securekey);
            encrypt = cipher.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encrypt;
    }

    @Override
    public final byte[] decryptBytes(byte[] data, byte[] key) {
        byte[] decrypt = null;
        try {
            SecretKeySpec securekey = new SecretKeySpec(key, "DESede");
            Cipher cipher = Cipher.getInstance("DESede");
            cipher.init(Cipher.DECRYPT_MODE, securekey);
            decrypt = cipher.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return decrypt;
    }
    
	public static final String encryptDes3(String key, String str){
		String s = null;
		
		try {
			Des3Util des3 = new Des3Util();
			LogUtil.i("Des3Util", "5555555555555555555555555");
			// Passes the charset name to the inherited encrypt; an exception there leaves s null.
			s=des3.encrypt(str, key, "UTF-8");
			LogUtil.i("Des3Util", "66666666666666666666666");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return s;
	}
	
	public static final String decryptDes3(String key, String str){
		String s = null;
		
		try {
			Des3Util des3 = new Des3Util();
			s=des3.decrypt(str, key, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return s;
	}

}
