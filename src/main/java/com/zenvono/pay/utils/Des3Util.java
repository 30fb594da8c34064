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
    public final byte[] encrypt(byte[] key, byte[] data) {
        byte[] encrypt = null;
        try {
        	SecretKeySpec securekey = new SecretKeySpec(key, "DESede");
            Cipher cipher = Cipher.getInstance("DESede");
            cipher.init(Cipher.ENCRYPT_MODE, securekey);
            encrypt = cipher.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encrypt;
    }

    @Override
    public final byte[] decrypt(byte[] key, byte[] data) {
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
			s=des3.decryptString(str, key, "UTF-8");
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
			s=des3.encryptString(str, key, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return s;
	}

}
