package com.androidlibproject;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small string settings of the app, kept in its private SharedPreferences.
 */
public class ApplicationData {
    private static final String PREF_NAME = "ApplicationData";

    /**
     * Returns the stored string, or "" when the key was never saved.
     */
    public static String Load_pref(Context context, String key) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void Save_pref(Context context, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.apply();
    }
}
