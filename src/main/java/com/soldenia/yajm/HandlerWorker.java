/*
 * Runnable that runs a job on a Handler: when run while armed it starts AsyncWorkerService with
 * the job bundle, and for periodic jobs posts itself again after the end delay. scheduleOnHandler
 * reuses the worker JobManager has registered for the job id or makes a new one, then posts it;
 * JobManager's cancelHandlerJob calls disarm before removeFromHandler. The ready flag decides
 * whether a run does work or only logs.
 */
package com.soldenia.yajm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

class HandlerWorker implements Runnable{

    private static final Class serviceClass = AsyncWorkerService.class;
    private final Bundle jobBundle;
    private final Context context;
    private boolean ready;
    // the Handler this worker is posted on; a Handler only removes its own posts
    private Handler handler;

    private HandlerWorker(Context context, Bundle bundle) {
        // Holding the application context keeps a long-delayed post from holding on to the
        // caller's context.
        this.context = context.getApplicationContext();
        this.jobBundle = bundle;
        this.ready = false;

    }

    public static HandlerWorker scheduleOnHandler(Context context, Bundle bundle){
        String jobId = bundle.getString(Job.ID);
        HandlerWorker worker = JobManager.getInstance().getHandlerWorker(jobId);
        HandlerWorker handlerWorker = null;
        if (null == worker)
            handlerWorker = new HandlerWorker(context, bundle);
        else
            handlerWorker = worker;
        long startDelay = bundle.getLong(Job.START_TIME);
        JobResult result = JobResult.fromName(bundle.getString(Job.RESULT));
        // A bundle already marked PA_SCHEDULED posts nothing and returns null, so JobManager
        // registers no worker.
        if (!bundle.getBoolean(Job.PA_SCHEDULED)){
            // new Handler() binds to the calling thread's Looper, so the worker later runs on that
            // thread; on a thread without a Looper this throws.
            Handler handler = handlerWorker.handler = new Handler();
            // On a reschedule the result is reset to UNKNOWN and the wait is END_TIME rather than
            // START_TIME; ready is left as it is, so only a worker that is already armed does
            // work.
            if (result.equals(JobResult.RESCHEDULE)){
                bundle.putString(Job.RESULT, JobResult.UNKNOWN.name());
                handler.postDelayed(handlerWorker, bundle.getLong(Job.END_TIME));
            } else {
                //this job is fired for the first time
                handlerWorker.setReady(true);
                // A zero or negative delay runs as soon as the Looper reaches the post; a delay of
                // 3000 runs about three seconds later.
                if (startDelay <= 0)
                    handler.post(handlerWorker);
                else
                    handler.postDelayed(handlerWorker, startDelay);
            }
        } else {
            return null;
        }
        return handlerWorker;
    }

    public static void removeFromHandler(HandlerWorker worker) {
        // Removal goes through the Handler that posted the worker, the only one that can remove it.
        worker.handler.removeCallbacks(worker);
    }

    public void disarm(){
        ready = false;
    }
    public void setReady(boolean ready){
        this.ready = ready;
    }
    @Override
    public void run() {
        if (ready){
            Intent intent = new Intent(context, serviceClass);
            intent.setAction(JobUtil.ACTION_ASYNC_WORKER_SERVICE);
            intent.putExtras(jobBundle);
            // putExtras copies the bundle's current entries into the intent, so later changes to
            // jobBundle do not reach this start.
            context.startService(intent);
            ExecutionType executionType = ExecutionType.fromName(jobBundle.getString(Job.E_TYPE));
            long endDelay = jobBundle.getLong(Job.END_TIME);
            boolean isJobScheduled = jobBundle.getBoolean(Job.SCHEDULED);
            // Periodic jobs repost on the same handler every END_TIME ms; the first run on a
            // bundle not yet saved as scheduled marks PA_SCHEDULED.
            if (executionType.equals(ExecutionType.PERIODIC)) {
                handler.postDelayed(this, endDelay);
                if (!isJobScheduled)
                    jobBundle.putBoolean(Job.PA_SCHEDULED,true);
            }
        } else {
            JobUtil.logDebug("HANDLER_WORKER", "Job canceled");
        }
    }
}
