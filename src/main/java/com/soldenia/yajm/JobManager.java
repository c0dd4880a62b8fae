/*
 * Coordinates scheduling through one lazily created instance. A schedule call fills a job bundle,
 * hands it to HandlerWorker or AlarmScheduler, and saves it as JSON in preferences under its job
 * id; when AsyncWorkerService later calls runJob, the stored copy is reloaded, skipped if
 * canceled, run through a matching JobCreator, and its result sent as a local broadcast. That
 * broadcast comes back to onReceive, which cancels the job or schedules it again. Creators,
 * handler workers and the executor are static and shared by every caller.
 */
package com.soldenia.yajm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

final class JobManager extends BroadcastReceiver{

    private static volatile JobManager     instance;
    /**
     * Cached pool: each job call takes an idle thread or a new one, so a job running past its
     * timeout does not hold up other jobs.
     */
    private static final ExecutorService   executor = Executors.newCachedThreadPool();
    /**
     * Plain list, searched in insertion order; the first creator returning a job for a tag wins.
     */
    private static final List<JobCreator>  creators = new ArrayList<>();
    /**
     * Shared across threads, so every access is synchronized. It holds HandlerWorkers for handler
     * jobs only.
     */
    private static final Map<String, Object> activeJobs = Collections.synchronizedMap(new HashMap<String, Object>());
    /**
     * Keeps this receiver from being registered with LocalBroadcastManager more than once.
     */
    private boolean receiverRegistered;
    private JobManager(){
    }

    /**
     * Double-checked locking: the volatile field makes the constructed instance visible to other
     * threads, and the second check inside the lock stops two threads from each creating one.
     */
    public static JobManager getInstance(){
       if (instance == null){
           synchronized (JobManager.class){
               if (instance == null){
                   instance = new JobManager();
               }
           }
       }
       return instance;
    }

    /**
     * Blocks the caller for at most JobRequest.getTimeout() ms, 10000 by default. On timeout,
     * interruption or an exception from the job, the future is canceled with interrupt and the
     * cause is rethrown wrapped, which executeJob turns into FAILURE.
     */
    private JobResult runWithTimeout(Job job) throws Exception {
        Future<JobResult> submit = executor.submit(job);
        try {
            return submit.get(JobRequest.getTimeout(), TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            submit.cancel(true);
            throw new Exception(e);
        }
    }


    private String getJobId(Bundle bundle){
        return bundle.getString(Job.ID);
    }
    private String scheduleInternal(String tag, Context context,
                                    JSONObject extras,
                                    ExecutionType eType,
                                    SchedulerType sType,
                                    long startDelay, long endDelay,
                                    boolean persist,
                                    boolean network){
        Bundle jobBundle = new Bundle();
        putJobParams(jobBundle, tag, eType, sType, startDelay, endDelay, persist, network, extras);
        return storeAndSchedule(context, jobBundle);
    }

    private void scheduleWithAlarm(Context context,
                                   Bundle jobBundle,
                                   ExecutionType eType,
                                   long startDelay, long endDelay,
                                   String jobId) {
        // The job id becomes the scheduler's tag; for periodic jobs the request id ends up in the
        // bundle under AM_REQ_ID, where cancelAlarmJob reads it.
        AlarmScheduler alarmScheduler = new AlarmScheduler(context, eType, startDelay, endDelay, jobBundle, jobId);
        alarmScheduler.schedule();
    }

    private void scheduleWithHandler(Context context, Bundle bundle, String jobId){
        HandlerWorker handlerWorker = HandlerWorker.scheduleOnHandler(context, bundle);
        // A null worker means the bundle was already marked PA_SCHEDULED, so nothing new is
        // tracked.
        if (null != handlerWorker) {
            activeJobs.put(jobId, handlerWorker);
        }
    }
    private void putJobParams(Bundle jobBundle,
                              String tag,
                              ExecutionType executionType,
                              SchedulerType schedulerType,
                              long startDelay,
                              long endDelay,
                              boolean persist,
                              boolean networkRequired,
                              JSONObject params){
        jobBundle.putString(Job.TAG, tag);
        jobBundle.putString(Job.E_TYPE, executionType.name());
        jobBundle.putString(Job.S_TYPE, schedulerType.name());
        jobBundle.putLong(Job.START_TIME, startDelay);
        jobBundle.putLong(Job.END_TIME, endDelay);
        jobBundle.putBoolean(Job.PERSIST, persist);
        jobBundle.putBoolean(Job.NETWORK, networkRequired);
        // Fresh state: no result yet, not saved, not canceled and no periodic alarm;
        // storeAndSchedule sets SCHEDULED on the first save.
        jobBundle.putString(Job.RESULT, JobResult.UNKNOWN.name());
        jobBundle.putBoolean(Job.SCHEDULED, false);
        jobBundle.putBoolean(Job.LOCK, false);
        jobBundle.putBoolean(Job.PA_SCHEDULED, false);
        // Params travel as a JSON string that executeJob parses back; with null params the key is
        // absent.
        if (null != params)
            jobBundle.putString(Job.PARAMS, params.toString());
    }
    private void cancelHandlerJob(HandlerWorker worker, String jobId){
        // Disarm first, so a run already taken off the queue only logs, then remove pending posts
        // and forget the worker.
        worker.disarm();
        HandlerWorker.removeFromHandler(worker);
        activeJobs.remove(jobId);
    }
    public static void addCreator(JobCreator creator){
        creators.add(creator);
    }
    private String generateJobId() {
        // A random UUID without dashes: 32 hex characters.
        return UUID.randomUUID().toString().replace("-","");
    }
    private boolean cancelAlarmJob(Context context, String jobJson) {
        if (jobJson != null){
            Bundle bundle = JobUtil.bundleFromJson(jobJson);
            if (bundle != null) {
                String jobId = bundle.getString(Job.ID);
                // Cancels the alarm's pending intent by the stored request id; a bundle without
                // AM_REQ_ID yields 0.
                AlarmScheduler.cancel(context, bundle.getInt(Job.AM_REQ_ID));
                JobStorage storage = new JobStorage(PreferenceProvider.getPreferences(context));
                // The saved copy is marked canceled and unscheduled; while that copy exists,
                // handleCanceled in runJob drops any delivery instead of running it.
                bundle.putBoolean(Job.LOCK, true);
                bundle.putBoolean(Job.SCHEDULED, false);
                storage.save(jobId, bundle);
                return true;
            }
        }
        return false;
    }
    private String getJobJson(Context context, String jobId) {
        JobStorage storage = new JobStorage(PreferenceProvider.getPreferences(context));
        return storage.getJson(jobId);
    }
    private boolean handleCanceled(Context context, Bundle jobBundle) {
        // A canceled job is deleted from storage and reported as handled, so runJob does not
        // execute it.
        if (jobBundle.getBoolean(Job.LOCK)) {
            JobUtil.logDebug("JobManager", "Scheduler canceled");
            new JobStorage(PreferenceProvider.getPreferences(context)).remove(getJobId(jobBundle));
            return true;
        }
        return false;
    }
    private Bundle getJobBundle(Context context, Bundle bundle) {
        // Only the id comes from the delivered extras; the job itself is reloaded from storage, so
        // a cancel made after scheduling is seen. No stored entry gives null.
        String jobId = getJobId(bundle);
        if (jobId == null) {
            throw new RuntimeException("Job Id is null");
        } else {
            return loadJobBundle(context, jobId);
        }
    }

    private Bundle loadJobBundle(Context context, String jobId) {
        Bundle jobBundle = null;
        String jobJson = getJobJson(context, jobId);
        if (jobJson != null)
            jobBundle = JobUtil.bundleFromJson(jobJson);
        return jobBundle;
    }

    private void executeJob(Context context, Bundle jobBundle) {
        Job job = null;
        String tag = jobBundle.getString(Job.TAG);
        // Creators are tried in order; a null or empty tag throws before any is asked, and no
        // matching creator throws below.
        if (tag != null && !tag.isEmpty()){
            for(JobCreator creator: creators){
                job = creator.create(tag);
                if (job != null) break;
            }
        } else {
            throw new RuntimeException("Job tag is not valid");
        }
        if (null != job) {
            job.setContext(context);
            job.setJobId(jobBundle.getString(Job.ID));
            JSONObject jsonObject = null;
            String paramsJson = jobBundle.getString(Job.PARAMS);
            try {
                // jobs scheduled without extras have no stored params
                if (paramsJson != null)
                    jsonObject = new JSONObject(paramsJson);
            } catch (JSONException e) {
                throw new RuntimeException("wrong json");
            }
            job.setParams(jsonObject);
            JobResult jobResult = null;
            // Any exception from onStart, the timed run or onRunCompleted sets FAILURE and reaches
            // onException; onCleanup runs either way.
            try{
                job.onStart();
                jobResult = runWithTimeout(job);
                job.onRunCompleted();
            } catch (Exception e) {
                jobResult = JobResult.FAILURE;
                job.onException(e);
            } finally {
                job.onCleanup();
            }
            // An UNKNOWN result has no callback and throws.
            if (jobResult.equals(JobResult.SUCCESS))
                job.onSuccess();
            else
                if (jobResult.equals(JobResult.RESCHEDULE))
                    job.onReschedule();
                else
                if (jobResult.equals(JobResult.FAILURE))
                    job.onFailure();
                else
                    throw new RuntimeException("Unknown job result");

            // The result travels in the broadcast bundle to handleJobResult, which picks the next
            // step.
            jobBundle.putString(Job.RESULT, jobResult.name());
            broadcastResult(context, jobBundle);
        } else {
            throw new RuntimeException("Can't create job with this tag -> " + tag);
        }
    }

    private void broadcastResult(Context context, Bundle extras) {
        Intent intent = new Intent(Job.RESULT_INTENT);
        intent.putExtras(extras);
        // A local broadcast stays inside this process and reaches onReceive only once
        // storeAndSchedule has registered the receiver.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public Object getWorker(String jobId){
        return activeJobs.get(jobId);
    }
    /**
     * Handler jobs go in as ONE_OFF and not persisted; the network flag is stored in the bundle.
     */
    public String scheduleHandler(String tag,
                                Context context,
                                JSONObject params,
                                long startDelay,
                                long endDelay,
                                boolean network) {
        return scheduleInternal(tag, context, params,
                ExecutionType.ONE_OFF,
                SchedulerType.HANDLER,
                startDelay, endDelay,
                false, network);
    }
    /**
     * Entry point used by AsyncWorkerService on its worker thread; a job with no stored entry or
     * one marked canceled is skipped.
     */
    void runJob(Context context, Bundle bundle){
        Bundle jobBundle = getJobBundle(context, bundle);
        if (null != jobBundle && !handleCanceled(context, jobBundle))
            executeJob(context, jobBundle);
    }

    public void cancel(Context context, String jobId){
        JobStorage jobStorage = new JobStorage(PreferenceProvider.getPreferences(context));
        // The stored JSON decides the scheduler type; an unknown id only logs an error.
        String jobJson = jobStorage.getJson(jobId);
        if (jobJson != null){
            Bundle bundle = JobUtil.bundleFromJson(jobJson);
            if (null != bundle){
                String sType = bundle.getString(Job.S_TYPE);
                SchedulerType schedulerType = SchedulerType.fromName(sType);
                switch (schedulerType){
                    case HANDLER:
                        // A handler job is stopped here only through a worker registered in
                        // activeJobs in this process.
                        Object o = activeJobs.get(jobId);
                        if (o instanceof HandlerWorker)
                        cancelHandlerJob((HandlerWorker)o, jobId);
                        break;
                    case ALARM_MANAGER:
                        cancelAlarmJob(context, jobJson);
                        break;
                }
                // The stored entry is removed after either branch, so later deliveries find no job
                // and runJob skips them.
                jobStorage.remove(jobId);
            }
        } else {
            JobUtil.logError("Job id does not exist");
        }
    }

    public HandlerWorker getHandlerWorker(String jobId){
        return (HandlerWorker)getWorker(jobId);
    }

    String storeAndSchedule(Context context, Bundle bundle) {
        String jobId = bundle.getString(Job.ID);
        // A bundle coming back for a reschedule keeps its id; only a new one gets a generated id.
        if (jobId == null || jobId.isEmpty()) {
            jobId = generateJobId();
            bundle.putString(Job.ID, jobId);
        }
        String sType = bundle.getString(Job.S_TYPE);
        SchedulerType schedulerType = SchedulerType.fromName(sType);
        // Scheduling comes before saving because AlarmScheduler may write AM_REQ_ID and
        // PA_SCHEDULED into the bundle, and those must be stored.
        switch (schedulerType) {
            case HANDLER:
                scheduleWithHandler(context, bundle, jobId);
                break;
            case ALARM_MANAGER:
                ExecutionType eType = ExecutionType.fromName(bundle.getString(Job.E_TYPE));
                scheduleWithAlarm(context, bundle, eType, (Long) bundle.get(Job.START_TIME),
                        (Long) bundle.get(Job.END_TIME), jobId);
                break;
            default:
                throw new RuntimeException("unknown Scheduler type");
        }
        // Only the first pass saves and registers; a rescheduled bundle reloaded from storage
        // already has SCHEDULED true, so it is not saved again.
        if (!bundle.getBoolean(Job.SCHEDULED)) {
            bundle.putBoolean(Job.SCHEDULED, true);
            new JobStorage(PreferenceProvider.getPreferences(context)).save(jobId, bundle);
            // The results come back through the local broadcast that broadcastResult sends.
            if (!receiverRegistered) {
                LocalBroadcastManager.getInstance(context).registerReceiver(this, new IntentFilter(Job.RESULT_INTENT));
                receiverRegistered = true;
            }
        }
        return jobId;
    }

    public String scheduleAlarm(String tag,
                                Context context,
                                JSONObject params, long startDelay,
                                long endDelay, boolean network){
        return scheduleInternal(tag, context,
                params,
                ExecutionType.ONE_OFF,
                SchedulerType.ALARM_MANAGER,
                startDelay,
                endDelay,
                false, network);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && intent.getAction().equals(Job.RESULT_INTENT)) {
            handleJobResult(context, intent.getExtras());
        }
    }

    /**
     * Example: a ONE_OFF job returning SUCCESS or FAILURE is canceled and removed, and RESCHEDULE
     * schedules it again; a PERIODIC job is scheduled again after FAILURE too.
     */
    private void handleJobResult(Context context, Bundle extras) {
        String type = extras.getString(Job.E_TYPE);
        ExecutionType executionType = ExecutionType.fromName(type);
        String sJobResult = extras.getString(Job.RESULT);
        JobResult jobResult = JobResult.fromName(sJobResult);
        if (jobResult.equals(JobResult.SUCCESS)){
            extras.putString(Job.RESULT, JobResult.SUCCESS.name());
            cancel(context, extras.getString(Job.ID));
        } else {
            if (jobResult.equals(JobResult.RESCHEDULE) || executionType.equals(ExecutionType.PERIODIC)){
                extras.putString(Job.RESULT, JobResult.RESCHEDULE.name());
                storeAndSchedule(context, extras);
            } else {
                extras.putString(Job.RESULT, JobResult.FAILURE.name());
                cancel(context, extras.getString(Job.ID));
            }
        }
    }

}
