/*
 * Keeps each job's bundle in SharedPreferences as a JSON string keyed by job id. apply() updates
 * the in-memory preferences at once and writes to disk in the background.
 */
package com.soldenia.yajm;

import android.content.SharedPreferences;
import android.os.Bundle;

import org.json.JSONException;

final class JobStorage {

    private final SharedPreferences prefs;

    public JobStorage(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public void save(String jobId, Bundle bundle) {
        // A bundle that cannot be converted is not saved, and any earlier entry for the id stays.
        try {
            String jobJson = JobUtil.bundleToJsonString(bundle);
            prefs.edit().putString(jobId, jobJson).apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    public boolean remove(String jobId) {
        if (containsJob(jobId)){
            prefs.edit().remove(jobId).apply();
            return true;
        }
        return false;
    }
    public String getJson(String jobId){
        return prefs.getString(jobId, null);
    }

    public boolean containsJob(String jobId){
        return prefs.contains(jobId);
    }

}
