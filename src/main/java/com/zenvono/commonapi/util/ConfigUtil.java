/*
 * Loads key/value pairs once from the config.ini asset into a static map and answers lookups from
 * it. init must succeed before getValue is called. Both methods synchronize on the class, so the
 * map and flags are only touched under that lock.
 */
package com.zenvono.commonapi.util;

import android.content.Context;

import com.zenvono.pay.utils.LogUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * 配置读取工具
 */
public class ConfigUtil {

	private static Map<String, String> values = new HashMap<String, String>();
	
	/**
	 * Becomes true only after the whole file is read, so a failed read leaves it false and a later
	 * init tries again.
	 */
	private static boolean loaded = false;
	
	/** init 读 config.ini 失败的原因，getValue 抛出时带上 */
	private static IOException error;
    
    public static synchronized void init(Context context) {
    	if (!loaded) {
	    	try (InputStream in = context.getAssets().open("config.ini");
	    		BufferedReader reader = new BufferedReader(new InputStreamReader(in))) {
	    		String line;
	    		while ((line = reader.readLine()) != null) {
	    			line = line.trim();
	    			LogUtil.e("config,", line);
	    			if (line.equals("") || line.startsWith("#")) {
	    				continue;
	    			}
	    			// Only lines with exactly one "=>" are kept: "a => b" gives a/b, "a=>b=>c" is
	    			// dropped, and "a=>" splits to one element and is dropped.
	    			String [] pairs = line.split("=>");
	    			if (pairs.length == 2) {
	    				values.put(pairs[0].trim(), pairs[1].trim());
	    			}
	    		}
	    		loaded = true;
	    	} catch (IOException e) {
	    	    e.printStackTrace();
	    	    error = e;
	    	}
        }
    }

    public static synchronized String getValue(String key) {
    	if (!loaded) {
    		// The cause is the last read failure, or null if init was never called.
    		throw new IllegalArgumentException("Can't call #ConfigUtil.init()", error);
    	}
        // An unknown key returns null.
        return values.get(key);
    }

}
