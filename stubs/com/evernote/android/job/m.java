package com.evernote.android.job;

/**
 * Stand-in, under the name c.java uses, for android-job's network type; the library's own types
 * can't be built outside its package.
 */
public final class m {

    public enum d {
        ANY, CONNECTED, UNMETERED, NOT_ROAMING
    }
}
