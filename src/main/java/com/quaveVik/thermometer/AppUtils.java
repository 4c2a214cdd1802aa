/*
 * Reads and writes int, float and string preferences in the calling activity's private
 * preferences, with each key taken from the text of a string resource id, and converts dates to
 * and from one fixed text format. Writes use apply, so they reach memory at once and disk in the
 * background.
 */
package com.quaveVik.thermometer;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Preference helpers keyed by the text of a string resource, and the date format used to store
 * dates. The preferences are the activity's own.
 */
public class AppUtils {
    /**
     * Second precision with a numeric zone offset, so a Date loses its milliseconds on a round
     * trip through formatDate and parseDate.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss Z";

    /**
     * getPreferences names the file after the activity's class, so every MainActivity instance
     * shares these values.
     */
    private static SharedPreferences getPrefs(Activity activity) {
        return activity.getPreferences(Context.MODE_PRIVATE);
    }

    public static int getIntPref(Activity activity, int keyId, int defaultValue) {
        return getPrefs(activity).getInt(activity.getString(keyId), defaultValue);
    }

    public static void putIntPref(Activity activity, int keyId, int value) {
        getPrefs(activity).edit().putInt(activity.getString(keyId), value).apply();
    }

    public static float getFloatPref(Activity activity, int keyId, float defaultValue) {
        return getPrefs(activity).getFloat(activity.getString(keyId), defaultValue);
    }

    public static void putFloatPref(Activity activity, int keyId, float value) {
        getPrefs(activity).edit().putFloat(activity.getString(keyId), value).apply();
    }

    public static String getStringPref(Activity activity, int keyId, String defaultValue) {
        return getPrefs(activity).getString(activity.getString(keyId), defaultValue);
    }

    public static void putStringPref(Activity activity, int keyId, String value) {
        getPrefs(activity).edit().putString(activity.getString(keyId), value).apply();
    }

    public static String formatDate(Date date) {
        return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(date);
    }

    /**
     * A fresh formatter per call keeps no parser state between callers; text not matching
     * DATE_FORMAT throws ParseException.
     */
    public static Date parseDate(String text) throws ParseException {
        return new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(text);
    }
}
