/*
 * Turns a job bundle into an AlarmManager alarm that starts AsyncWorkerService with the bundle as
 * extras. The constructor captures the timing and the bundle; schedule() then sets a one-shot
 * alarm or a repeating one by execution type. Both use ELAPSED_REALTIME_WAKEUP, so delays are
 * milliseconds from now on the elapsed-realtime clock, which keeps counting during sleep, and the
 * alarm wakes the device. The extras bundle is the caller's own object, and periodic scheduling
 * writes into it.
 */
package com.soldenia.yajm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;

class AlarmScheduler {

    private final ExecutionType executionType;
    private final long          startDelay;
    private final long          endDelay;
    private final Bundle        extras;
    private final Context context;
    private String                action;
    private final String          tag;
    private AlarmManager          alarmManager;

    public AlarmScheduler(final Context context, final ExecutionType executionType, final long startDelay, final long endDelay,
                          final Bundle extras, final String tag) {
        this(context, executionType, startDelay, endDelay, extras, JobUtil.ACTION_ASYNC_WORKER_SERVICE, tag);
    }

    public AlarmScheduler(final Context context,
                          final ExecutionType executionType, final long startDelay,
                          final long endDelay,
                          final Bundle extras,
                          final String action,
                          final String tag) {
        this.context = context;
        this.executionType = executionType;
        this.startDelay = startDelay;
        this.endDelay = endDelay;
        this.extras = extras;
        this.action = action;
        this.tag = tag;
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }


    /**
     * Schedule a job that's going to get executed once.
     *
     * @param requestId request code of the pending intent
     */
    private void scheduleOneOff(final int requestId) {
        Intent intent = new Intent(context, AsyncWorkerService.class);
        intent.setAction(action);
        intent.putExtras(extras);
        // FLAG_ONE_SHOT lets this pending intent fire only once; the request id keeps it apart
        // from other jobs' pending intents, since intents differing only in extras would otherwise
        // match.
        PendingIntent pendingIntent = PendingIntent.getService(context, requestId, intent, PendingIntent.FLAG_ONE_SHOT);
        // Example: startDelay 5000 fires about five seconds after this call.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + this.startDelay,
                pendingIntent);
    }

    /**
     * Rebuilds the pending intent with the default action and the given request id; matching
     * ignores extras, so it finds alarms scheduled with that action and id.
     */
    public static void cancel(Context context, int requestId) {
        JobUtil.cancelPendingIntent(context, AsyncWorkerService.class,
                JobUtil.ACTION_ASYNC_WORKER_SERVICE, requestId);
    }

    private void scheduleRepeating(final int requestId) {
        Intent intent = new Intent(context, AsyncWorkerService.class);
        intent.setAction(action);
        intent.putExtras(extras);
        // FLAG_UPDATE_CURRENT reuses a matching pending intent but replaces its extras with this
        // bundle.
        PendingIntent pendingIntent = PendingIntent.getService(context,
                requestId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // As for one-off jobs, the delay is added to elapsed time. A non-positive delay becomes
        // -1, a time already past.
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                startDelay <= 0 ? -1 : SystemClock.elapsedRealtime() + startDelay, endDelay, pendingIntent);
    }

    /**
     * Schedules a pending intent.
     *
     * @return An unique request id helps access the pending intent.
     */
    public int schedule() {
        int requestId = 0;
        switch (this.executionType) {
            case ONE_OFF:
                // One-off alarms take a fresh id each time; the id is returned but not stored in
                // the bundle.
                requestId = (int) JobUtil.nextRequestId();
                scheduleOneOff(requestId);
                break;
            case PERIODIC:
                // A periodic job is set up once: the first call stores the request id under
                // AM_REQ_ID and sets PA_SCHEDULED in the shared bundle, so later calls with that
                // bundle return 0 and add no second repeating alarm.
                if (!extras.getBoolean(Job.PA_SCHEDULED)) {
                    requestId = (int) JobUtil.nextRequestId();
                    extras.putInt(Job.AM_REQ_ID, requestId);
                    extras.putBoolean(Job.PA_SCHEDULED, true);
                    scheduleRepeating(requestId);
                } else {
                    requestId = 0;
                }


                break;
            default:
                throw new RuntimeException("undefined execution type");
        }
        return requestId;
    }

}
