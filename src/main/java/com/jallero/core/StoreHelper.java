/*
 * Typed getters and setters over one SharedPreferences file; every setter commits on its own and
 * synchronously, so each call is one write.
 */
package com.jallero.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences wrapper; the default file is "jallero_shop".
 */
public class StoreHelper {

	/**
	 * These are the login keys that clearUserInfo removes; a key not listed here, such as "qty",
	 * survives a logout.
	 */
	private static final String[] USER_KEYS = {"userId", "userName", "username", "nickname", "token", "expire", "stateKey", "integral"};

	private SharedPreferences preferences;

	public StoreHelper(Context context) {
		this(context, "jallero_shop", Context.MODE_PRIVATE);
	}

	public StoreHelper(Context context, String name, int mode) {
		preferences = context.getSharedPreferences(name, mode);
	}

	public String getString(String key) {
		// A missing key gives null here and 0, 0L, 0f or false in the typed getters below, so a
		// stored zero and an absent key look the same.
		return preferences.getString(key, null);
	}

	public int getInteger(String key) {
		return preferences.getInt(key, 0);
	}

	public long getLong(String key) {
		return preferences.getLong(key, 0);
	}

	public float getFloat(String key) {
		return preferences.getFloat(key, 0);
	}

	public boolean getBoolean(String key) {
		return preferences.getBoolean(key, false);
	}

	public Object getValueByKey(String key) {
		// Returns the stored boxed value, whatever its type, or null when the key is absent;
		// getAll reads the full map on each call.
		return preferences.getAll().get(key);
	}

	public void setString(String key, String value) {
		preferences.edit().putString(key, value).commit();
	}

	public void setInteger(String key, int value) {
		preferences.edit().putInt(key, value).commit();
	}

	public void setLong(String key, long value) {
		preferences.edit().putLong(key, value).commit();
	}

	public void setFloat(String key, float value) {
		preferences.edit().putFloat(key, value).commit();
	}

	public void setBoolean(String key, boolean value) {
		preferences.edit().putBoolean(key, value).commit();
	}

	public void remove(String key) {
		preferences.edit().remove(key).commit();
	}

	/**
	 * Empties the whole file.
	 */
	public void flush() {
		preferences.edit().clear().commit();
	}

	/**
	 * Forgets the logged-in user.
	 */
	public void clearUserInfo() {
		// One editor removes all the user keys, and they are committed together in a single
		// commit.
		SharedPreferences.Editor editor = preferences.edit();
		for (String key : USER_KEYS) {
			editor.remove(key);
		}
		editor.commit();
	}
}
