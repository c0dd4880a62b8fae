package com.soldenia.yajm;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SharedPreferences the jobs are stored in.
 */
final class PreferenceProvider {

    static SharedPreferences getPreferences(Context context) {
        // The application context is used; this file is apart from the game's settings.
        return context.getApplicationContext().getSharedPreferences("yajm_jobs", Context.MODE_PRIVATE);
    }
}
