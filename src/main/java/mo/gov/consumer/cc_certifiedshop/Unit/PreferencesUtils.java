/*
 * Static wrapper around the default SharedPreferences for storing and reading simple values.
 * createInstance must run before any getter or setter, because the shared sp field is assigned
 * only in the private constructor. Every setter writes with commit, which saves synchronously on
 * the calling thread, and each getter returns a fixed default when the key is absent.
 */
package mo.gov.consumer.cc_certifiedshop.Unit;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Set;

public class PreferencesUtils {
    /**
     * Set once by the constructor and read by every static method; it stays null until
     * createInstance has been called.
     */
    private static SharedPreferences sp;
    private static PreferencesUtils preferencesUtils;

    private PreferencesUtils(Context context) {
        sp = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static void removeKey(String strKey){
        // commit writes before returning, and removing a key that is absent changes nothing.
        sp.edit().remove(strKey).commit();
    }

    public static synchronized void createInstance(Context context) {
        // The null check makes later calls do nothing, so the preferences stay bound to the first
        // context passed.
        if (preferencesUtils == null)
            preferencesUtils = new PreferencesUtils(context);
    }

    public static Set<String> getStringSet(String strKey) {
        // Returns null when the key is absent.
        return sp.getStringSet(strKey, null);
    }

    public static void putStringSet(String strKey, Set<String> values) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putStringSet(strKey, values);
        editor.commit();
    }

    public static String getString(String strKey) {
        // Absent keys give "" here, 0 for getInt and getLong, and false for getBoolean.
        return sp.getString(strKey, "");
    }

    public static void putString(String strKey, String str) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(strKey, str);
        editor.commit();
    }

    public static int getInt(String strKey) {
        return sp.getInt(strKey, 0);
    }

    public static void putInt(String strKey, int value) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(strKey, value);
        editor.commit();
    }

    public static boolean getBoolean(String strKey) {
        return sp.getBoolean(strKey, false);
    }

    public static void putBoolean(String strKey, boolean value) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(strKey, value);
        editor.commit();
    }

    public static long getLong(String strKey) {
        return sp.getLong(strKey, 0l);
    }

    public static void putLong(String strKey, long value) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(strKey, value);
        editor.commit();
    }
}
