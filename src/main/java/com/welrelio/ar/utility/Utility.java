/*
 * Keeps one static SharedPreferences file named "MyPrefs" and offers typed save and load helpers
 * for string, int, long and boolean values over it. init must run first, because every Save and
 * Load goes through mSharedPreferences, which only init assigns. Each Save opens a fresh editor,
 * writes one key and commits it. Each Load falls back to a fixed default when the key is absent:
 * null for strings, 999 for ints, 0 for longs and false for booleans. The manage helpers at the
 * end store a JSON string and an int under their own two keys.
 */
package com.welrelio.ar.utility;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Keep;

@Keep
public class Utility {

    public static final String PREFERENCES_KEY_MANAGE = "arnet_type";
    public static final String PREFERENCES_KEY_TYPE_MANAGE = "arnet_type_manage";
    public static final String MY_PREFERENCES = "MyPrefs";
    /**
     * Returned by int loads for an absent key, so a stored 999 reads the same as no value at all.
     */
    public static int DEFAULT_NO_INT_PREF = 999;
    public static long DEFAULT_NO_LONG_PREF = 0;
    public static Context mCtx;
    /**
     * Null until init runs, so calling any Save or Load before then throws NullPointerException.
     */
    public static SharedPreferences mSharedPreferences;

    // Initializes the shared preferences
    public static void init(Context ctx) {
        mCtx = ctx;
        // MODE_PRIVATE limits the file to this app; calling init again replaces both the context
        // and the preferences object.
        mSharedPreferences = mCtx.getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE);
    }

    // ********************************** Preferences functions *******************************
    public static SharedPreferences.Editor putStringPref(SharedPreferences.Editor editor, String key, String value) {
        return editor.putString(key, value);
    }

    /**
     * Each call commits on its own, so saving several keys costs one disk write per key.
     */
    public static void SavePreferencesStr(String key, String value) {
        SharedPreferences.Editor editor = openPref();
        editor = putStringPref(editor, key, value);
        commitPref(editor);
    }

    public static String getStringPref(SharedPreferences sharedPref, String key) {
        return sharedPref.getString(key, null);
    }

    public static SharedPreferences.Editor openPref() {
        return mSharedPreferences.edit();
    }

    public static void commitPref(SharedPreferences.Editor editor) {
        // commit writes synchronously on the calling thread before returning, so the value is
        // persisted once a Save returns.
        editor.commit();
    }

    public static String LoadPreferencesStr(String key) {
        return getStringPref(mSharedPreferences, key);
    }

    public static SharedPreferences.Editor putIntPref(SharedPreferences.Editor editor, String key, int value) {
        return editor.putInt(key, value);
    }

    public static void SavePreferencesInt(String key, int value) {
        SharedPreferences.Editor editor = openPref();
        editor = putIntPref(editor, key, value);
        commitPref(editor);
    }

    public static int getIntPref(SharedPreferences sharedPref, String key) {
        return sharedPref.getInt(key, DEFAULT_NO_INT_PREF);
    }

    public static int LoadPreferencesInt(String key) {
        return getIntPref(mSharedPreferences, key);
    }

    /**
     * SavePreferencesLong autoboxes its primitive into this Long; passing a null Long directly
     * would throw when it is unboxed for putLong.
     */
    public static SharedPreferences.Editor putLongPref(SharedPreferences.Editor editor, String key, Long value) {
        return editor.putLong(key, value);
    }

    public static void SavePreferencesLong(String key, long value) {
        SharedPreferences.Editor editor = openPref();
        editor = putLongPref(editor, key, value);
        commitPref(editor);
    }

    public static long getLongPref(SharedPreferences sharedPref, String key) {
        // An absent key reads as 0, the same as a stored zero.
        return sharedPref.getLong(key, DEFAULT_NO_LONG_PREF);
    }

    public static long LoadPreferencesLong(String key) {
        return getLongPref(mSharedPreferences, key);
    }

    public static SharedPreferences.Editor putBoolPref(SharedPreferences.Editor editor, String key, boolean value) {
        return editor.putBoolean(key, value);
    }

    public static void SavePreferencesBool(String key, boolean value) {
        SharedPreferences.Editor editor = openPref();
        editor = putBoolPref(editor, key, value);
        commitPref(editor);
    }

    public static boolean LoadPreferencesBool(String key) {
        return getBoolPref(mSharedPreferences, key);
    }

    public static boolean getBoolPref(SharedPreferences sharedPref, String key) {
        return sharedPref.getBoolean(key, false);
    }

//    ############ MANAGE INFO ##################################

    // get type of manage
    public static String loadManageJSON() {
        // Returns null when no manage JSON has been saved yet.
        return LoadPreferencesStr(PREFERENCES_KEY_MANAGE);
    }

    // Save type of manage
    public static void saveManageJSON(String json) {
        SavePreferencesStr(PREFERENCES_KEY_MANAGE, json);
    }

    // get type of manage
    public static int loadTypeManageJSON() {
        // Returns DEFAULT_NO_INT_PREF (999) when no type has been saved yet.
        return LoadPreferencesInt(PREFERENCES_KEY_TYPE_MANAGE);
    }

    // Save type of manage
    public static void saveTypeManageJSON(int typeManage) {
        SavePreferencesInt(PREFERENCES_KEY_TYPE_MANAGE, typeManage);
    }
}
