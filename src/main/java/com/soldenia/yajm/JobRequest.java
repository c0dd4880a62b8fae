/*
 * Public entry point: a builder collects tag, delays and extras into an immutable request, and
 * schedule() passes it to the JobManager singleton, which returns the job id. Static members hold
 * settings shared by every job: the run timeout, the debug flag for logging, and the list of job
 * creators that addJobCreator appends to. A creator has to be registered before the job runs,
 * because executeJob looks the tag up at run time and throws when no creator matches.
 */
package com.soldenia.yajm;

import android.content.Context;

import org.json.JSONObject;

public class JobRequest {

    private final String        tag;
    private final Context context;
    private final long          startDelay;
    private final long          endDelay;
    private final boolean       networkRequired;
    private final JSONObject    extras;
    private final ExecutionType executionType;
    private final SchedulerType schedulerType;
    private final boolean       persist;
    /**
     * Milliseconds JobManager waits for onRunJob before canceling it; 10000 is ten seconds, and a
     * change applies to runs that start afterwards.
     */
    private static long         timeout = 10000;
    /**
     * Gates all logging through JobUtil.logDebug, error messages included.
     */
    private static boolean      debug;

    private JobRequest(String tag, Context context,
                       long startDelay,
                       long endDelay,
                       boolean networkRequired,
                       JSONObject extras,
                       ExecutionType executionType,
                       SchedulerType schedulerType,
                       boolean persist) {
        this.tag = tag;
        this.context = context;
        this.startDelay = startDelay;
        this.endDelay = endDelay;
        this.networkRequired = networkRequired;
        this.extras = extras;
        this.executionType = executionType;
        this.schedulerType = schedulerType;
        this.persist = persist;
    }

    public static class JobRequestBuilder {
        private final Context context;
        private final String tag;
        /**
         * Delays default to 0; for handler jobs START_TIME is the first wait and END_TIME the wait
         * before a reschedule or between periodic runs.
         */
        private long startDelay, endDelay;
        private boolean networkRequired, persist;
        /**
         * Defaults: one-off, run through a Handler, no network requirement, not persisted.
         */
        private ExecutionType executionType = ExecutionType.ONE_OFF;
        private SchedulerType schedulerType = SchedulerType.HANDLER;
        private JSONObject extras;

        public JobRequestBuilder(Context context, String tag) {
            this.context = context;
            this.tag = tag;
        }
        public JobRequestBuilder setStartDelay(long startDelay) {
            this.startDelay = startDelay;
            return this;
        }
        public JobRequestBuilder setExtras(JSONObject extras) {
            this.extras = extras;
            return this;
        }
        public JobRequest build() {
            return new JobRequest(tag, context, startDelay, endDelay, networkRequired, extras, executionType, schedulerType, persist);
        }
        public JobRequestBuilder setEndDelay(long endDelay) {
            this.endDelay = endDelay;
            return this;
        }
    }

    public static void setTimeout(long millis) {
        timeout = millis;
    }

    public static void addJobCreator(JobCreator creator) {
        JobManager.addCreator(creator);
    }

    public static long getTimeout() {
        return timeout;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static void setDebug(boolean enabled) {
        debug = enabled;
    }

    /**
     * Only ONE_OFF requests are scheduled; any other execution type returns null without
     * scheduling.
     */
    public String schedule() {
        String jobId = null;
        switch (schedulerType) {
            case HANDLER:
                if (executionType.equals(ExecutionType.ONE_OFF))
                    jobId = JobManager.getInstance().scheduleHandler(tag,
                            context,
                            extras,
                            startDelay,
                            endDelay,
                            networkRequired);
                break;
            case ALARM_MANAGER:
                if (executionType.equals(ExecutionType.ONE_OFF))
                        jobId = JobManager.getInstance().scheduleAlarm(tag,
                                context,
                                extras,
                                startDelay,
                                endDelay,
                                networkRequired);
                break;
            default:
                throw new RuntimeException("Bad scheduler type");
        }
        return jobId;
    }

}
