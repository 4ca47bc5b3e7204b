/*
 * Reads and writes simple values in one private SharedPreferences file named by MyPREFERENCES,
 * separate from the default preferences that LocaleManager uses. One eagerly created instance is
 * shared.
 */
package app.support;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStore {
    public static final String MyPREFERENCES = "PreferenceMACHAHIR";
    public static PreferenceStore instance = new PreferenceStore();

    public static PreferenceStore getInstance() {
        return instance;
    }
    public void saveString(Context context, String key, String value) {
        SharedPreferences pref = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, value);
        // commit() writes synchronously on the calling thread, and saveBoolean does the same.
        editor.commit();
    }
public String getString(Context context, String key) {
    SharedPreferences pref = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
    return pref.getString(key, "");
}
    /**
     * A null value throws NullPointerException when it is unboxed for putBoolean.
     */
    public void saveBoolean(Context context, String key, Boolean value) {
        SharedPreferences pref = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public Boolean getBoolean(Context context, String key) {
        SharedPreferences pref = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        // A missing key reads as false.
        return pref.getBoolean(key, false);
    }

    public void saveLong(Context context, String key, Long value) {
        SharedPreferences pref = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong(key, value);
        // Unlike the other setters, this uses apply(), which saves in the background: a read right
        // after returns the new value, but the disk write may finish later.
        editor.apply();
    }


}
