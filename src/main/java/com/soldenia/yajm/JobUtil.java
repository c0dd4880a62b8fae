/*
 * Shared helpers: request ids for pending intents, conversion of job bundles to and from JSON for
 * JobStorage, cancellation of service pending intents, and logging gated by the debug flag.
 */
package com.soldenia.yajm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;
import org.json.JSONObject;

class JobUtil {

    static final String YAJM = "YAJM";
    static final String ACTION_ASYNC_WORKER_SERVICE = "com.sampledev.yajm.ACTION.ASYNC_WORKER_SERVICE";

    /**
     * Next request id to hand out, starting at 1.
     */
    private static final AtomicLong nextId = new AtomicLong(1);

    /**
     * Lock-free: compare-and-set retries if another thread moved the counter first. Returns the
     * current value and stores the next, so 5 returns 5 and leaves 6; near Long.MAX_VALUE it wraps
     * back to 1.
     */
    public static long nextRequestId() {
        while(true){
            long current = nextId.get();
            long next = current + 1;
            if (next > Long.MAX_VALUE - 1)
                next = 1;
            if (nextId.compareAndSet(current, next)) return current;
        }
    }

    public static Bundle bundleFromJson(String jsonStringBundle) {
        if (jsonStringBundle == null) {
            return null;
        }
        Bundle bundle = new Bundle();
        try {
            JSONObject jsonObject = new JSONObject(jsonStringBundle);
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String next = iterator.next();
                // Each known key is restored with its type: START_TIME and END_TIME were written
                // as strings, and getLong parses them back. Keys outside these lists are skipped.
                if (next.equals(Job.TAG)
                        || next.equals(Job.E_TYPE)
                        || next.equals(Job.S_TYPE)
                        || next.equals(Job.PARAMS)
                        || next.equals(Job.RESULT)
                        || next.equals(Job.ID))
                    bundle.putString(next, jsonObject.getString(next));
                else
                    if (next.equals(Job.START_TIME)
                        || next.equals(Job.END_TIME))
                    bundle.putLong(next, jsonObject.getLong(next));
                else
                    if (next.equals(Job.PERSIST)
                        || next.equals(Job.NETWORK)
                        || next.equals(Job.SCHEDULED)
                        || next.equals(Job.LOCK))
                    bundle.putBoolean(next, jsonObject.getBoolean(next));
                else
                    if (next.equals(Job.AM_REQ_ID))
                    bundle.putInt(next, jsonObject.getInt(next));
            }
            return bundle;
        } catch (JSONException e) {
            // Malformed JSON is logged and yields null, as does null input.
            logError("json error, " + e.getMessage());
        }
        return null;
    }

    public static JSONObject bundleToJson(Bundle bundle) throws JSONException {
        JSONObject obj = new JSONObject();
        Set<String> keys = bundle.keySet();
        Iterator<String> iterator = keys.iterator();
        while(iterator.hasNext()) {
            String key = iterator.next();
            Object object = bundle.get(key);
            // Strings and booleans go in as they are, integers and doubles as primitives, longs as
            // decimal strings (5000L becomes "5000"), nested bundles recursively; a null or any
            // other type throws.
            if (object instanceof JsonConvertible)
                object = ((JsonConvertible) object).toJsonValue();
            else if (object instanceof Bundle)
                object = bundleToJson((Bundle) object);
            else if (object instanceof String || object instanceof Boolean) {
                /*do nothing*/
            } else if (object instanceof Integer){
                obj.put(key, ((Integer)object).intValue());
                continue;
            } else if (object instanceof Double){
                obj.put(key, ((Double)object).doubleValue());
                continue;
            } else if (object instanceof Long){
                object = String.valueOf(object);
            } else {
                throw new RuntimeException("cant convert " + object + " to json");
            }
            obj.put(key, object);
        }
        return obj;
    }

    public static<T> void cancelPendingIntent(Context context, Class<T> service, String action, int requestId) {
        Intent intent = new Intent(context, service);
        intent.setAction(action);
        // Matching uses component, action and request code but not extras; FLAG_CANCEL_CURRENT
        // drops an existing match, and cancelling the new one plus alarmManager.cancel removes any
        // alarm set with an equal intent.
        PendingIntent pendingIntent = PendingIntent.getService(context, requestId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        pendingIntent.cancel();
        alarmManager.cancel(pendingIntent);
    }

    public static void logDebug(String tag, String msg) {
        // Nothing is logged unless JobRequest.setDebug(true) was called.
        if (JobRequest.isDebug()) {
            Log.d(tag, msg);
        }
    }

    public static String bundleToJsonString(Bundle bundle) throws JSONException {
        return bundleToJson(bundle).toString();
    }
    /**
     * Errors go through logDebug with the YAJM tag, so they are silent when debug is off.
     */
    public static void logError(String msg) {
        logDebug(YAJM, msg);
    }
}
