/*
 * Wraps the "hokm" SharedPreferences. Getters read stored values directly, while put calls gather
 * into one shared editor that save() commits asynchronously with apply() and then drops. Each
 * getInstance call builds a new wrapper, so pending puts belong to that instance alone and are not
 * written unless save() is called on it.
 */
package com.galnemex.hokm.card.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The game's stored settings and state. Puts are chained and written by save().
 */
public class Preferences {
    private final SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    private Preferences(Context context) {
        prefs = context.getSharedPreferences("hokm", Context.MODE_PRIVATE);
    }

    public static Preferences getInstance(Context context) {
        return new Preferences(context);
    }

    public int getInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public Preferences putInt(String key, int value) {
        edit().putInt(key, value);
        return this;
    }

    public Preferences putBoolean(String key, boolean value) {
        edit().putBoolean(key, value);
        return this;
    }

    public Preferences putString(String key, String value) {
        edit().putString(key, value);
        return this;
    }

    public void save() {
        // With no puts since the last save there is no editor, so nothing is written.
        if (editor != null)
            editor.apply();
        editor = null;
    }

    /**
     * Created on the first put and reused by later puts until save() clears it.
     */
    private SharedPreferences.Editor edit() {
        if (editor == null)
            editor = prefs.edit();
        return editor;
    }
}
