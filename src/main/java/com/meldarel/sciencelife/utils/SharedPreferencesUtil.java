/*
 * Reads and writes single values in the app's private preferences file named by Constants. It
 * picks the typed putter from the runtime class of the value (setParam) and the typed getter from
 * the class of the default (getParam). The file is opened through MyApplication.applicationContext
 * on every call, so that context must be set first.
 */
package com.meldarel.sciencelife.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.meldarel.sciencelife.base.MyApplication;
import com.meldarel.sciencelife.constant.Constants;

/**
 * 类 名 称：SharedPreferencesUtil
 * 类 描 述：SharedPreferences存取，按值的类型保存和读取
 *
 */
public class SharedPreferencesUtil {

	private static SharedPreferences getSharedPreferences() {
		return MyApplication.applicationContext.getSharedPreferences(Constants.SHARE_PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 保存数据，类型为String、Integer、Boolean、Float、Long
	 */
	public static void setParam(String key, Object object) {
		SharedPreferences.Editor editor = getSharedPreferences().edit();
		if (object instanceof Integer) {
			editor.putInt(key, (Integer) object);
		} else if (object instanceof Boolean) {
			editor.putBoolean(key, (Boolean) object);
		} else if (object instanceof Float) {
			editor.putFloat(key, (Float) object);
		} else if (object instanceof Long) {
			editor.putLong(key, (Long) object);
		} else {
			// Any other value is cast to String; null is put as a null String, which removes the
			// key.
			editor.putString(key, (String) object);
		}
		// commit writes to disk synchronously before returning.
		editor.commit();
	}

	/**
	 * 读取数据，类型由默认值决定，默认值为null时按String读取
	 */
	public static Object getParam(String key, Object defaultObject) {
		SharedPreferences sp = getSharedPreferences();
		if (defaultObject instanceof Integer) {
			return sp.getInt(key, (Integer) defaultObject);
		} else if (defaultObject instanceof Boolean) {
			return sp.getBoolean(key, (Boolean) defaultObject);
		} else if (defaultObject instanceof Float) {
			return sp.getFloat(key, (Float) defaultObject);
		} else if (defaultObject instanceof Long) {
			return sp.getLong(key, (Long) defaultObject);
		} else {
			// If the key holds a value of a different type, the typed getter throws
			// ClassCastException.
			return sp.getString(key, (String) defaultObject);
		}
	}

}
