/*
 * Saves and reads booleans in the app's private preferences file, named after the package; saves
 * are committed synchronously, so a read made right afterwards sees them.
 */
package com.veldanix.base;

import android.content.Context;
import android.content.SharedPreferences;

public class BaseSharedPreferences {

	private SharedPreferences sp;

	public BaseSharedPreferences(Context context) {
		sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
	}

	public void saveBoolean(String key, boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}

	public boolean getBoolean(String key, boolean defValue) {
		return sp.getBoolean(key, defValue);
	}
}
