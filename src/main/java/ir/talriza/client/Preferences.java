/*
 * Reads and writes string values in one private SharedPreferences file, fetched again on each call
 * through the static Adad.context, which must be set first.
 */
package ir.talriza.client;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The client's own stored values.
 */
public class Preferences {

    private static SharedPreferences prefs() {
        return Adad.context.getSharedPreferences("adad_client", Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defaultValue) {
        return prefs().getString(key, defaultValue);
    }

    public static void setString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }
}
