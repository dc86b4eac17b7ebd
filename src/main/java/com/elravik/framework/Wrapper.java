/*
 * Keeps developer settings in one static string table, loaded from an app asset and read through
 * getDeveloperInfo.
 */
package com.elravik.framework;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Properties;

public class Wrapper {
	private static final String LOG_TAG = "Wrapper";
	private static Hashtable<String, String> mDeveloperInfo = new Hashtable<String, String>();

	/**
	 * Loads assets/developerInfo.properties into the developer info.
	 */
	public static void analysisDeveloperInfo(Context context) {
		try {
			InputStream in = context.getAssets().open("developerInfo.properties");
			Properties info = new Properties();
			info.load(in);
			in.close();
			// Entries are added or overwritten, never removed, so reloading restores keys a caller
			// deleted.
			for(String key : info.stringPropertyNames()) {
				mDeveloperInfo.put(key, info.getProperty(key));
			}
		} catch(Exception e) {
			Log.e(LOG_TAG, "developerInfo.properties can't be read", e);
		}
	}

	public static Hashtable<String, String> getDeveloperInfo() {
		return mDeveloperInfo;
	}
}
