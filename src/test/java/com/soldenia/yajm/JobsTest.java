/*
 * Tests the job library inside the app. A static JobCreator maps the tag record to RecordingJob,
 * which appends each run's word extra to the shared runs list. Each run returns the next queued
 * answer, or SUCCESS when none is queued. The scheduling tests advance time in 100 ms steps with
 * runJobs, starting whatever services were requested. They then check the runs and whether the job
 * id is still stored in preferences. Other tests cover a job bundle's JSON round trip, cancelling,
 * and the first trigger time of a periodic alarm.
 */
package com.soldenia.yajm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;

import com.galnemex.hokm.card.AppTest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

public class JobsTest extends AppTest {
    // what each run of the test job saw, and what the runs answer in turn
    static final List<String> runs = Collections.synchronizedList(new ArrayList<>());
    /**
     * Both lists are static because the jobs are built by the creator, not by the test. Tests must
     * clear runs or fill answers before scheduling.
     */
    static final List<JobResult> answers = Collections.synchronizedList(new ArrayList<>());

    public static class RecordingJob extends Job {
        @Override
        public void onStart() {
        }

        @Override
        public JobResult onRunJob() throws Exception {
            runs.add(getParams().getString("word"));
            // An empty answers list means success. A queued answer is consumed by one run, so a
            // single RESCHEDULE affects only the first run.
            return answers.isEmpty() ? JobResult.SUCCESS : answers.remove(0);
        }

        @Override
        public void onSuccess() {
        }

        @Override
        public void onRunCompleted() {
        }

        @Override
        public void onFailure() {
        }

        @Override
        public void onReschedule() {
        }

        @Override
        public void onCleanup() {
        }
    }

    static {
        JobRequest.addJobCreator(new JobCreator() {
            @Override
            public Job create(String tag) {
                // Only the tag record gets a job; any other tag yields null from this creator.
                return tag.equals("record") ? new RecordingJob() : null;
            }
        });
    }

    private String schedule(long startDelay, long endDelay) throws Exception {
        // Clears runs so each test sees only its own job's runs; answers is left as the test set
        // it.
        runs.clear();
        return new JobRequest.JobRequestBuilder(app(), "record").setExtras(new JSONObject().put("word", "hello"))
                .setStartDelay(startDelay).setEndDelay(endDelay).build().schedule();
    }

    private boolean stored(String jobId) {
        return PreferenceProvider.getPreferences(app()).contains(jobId);
    }

    private void runJobs(long ms) throws Exception {
        // Requested services are started after every 100 ms step, so a job that falls due in that
        // step runs before the next check.
        for (long t = 0; t < ms; t += 100) {
            run(100);
            startRequestedServices();
        }
    }

    @Test
    public void aScheduledJobRunsWithItsExtrasAfterItsDelayAndIsThenForgotten() throws Exception {
        // With a 2000 ms start delay, nothing runs by 1500 ms, one run happens by 3000 ms, and
        // then the id leaves storage.
        String jobId = schedule(2000, 0);
        assertTrue(stored(jobId));

        runJobs(1500);
        assertTrue(runs.isEmpty());

        runJobs(1500);
        assertEquals(List.of("hello"), runs);
        runUntil(() -> !stored(jobId), 2000);
    }

    @Test
    public void aJobThatAsksForItRunsAgainAfterItsEndDelay() throws Exception {
        answers.add(JobResult.RESCHEDULE);
        // With a 5000 ms end delay, the first run comes within 1000 ms. The rescheduled run is
        // still absent at 4000 ms and present by 7000 ms. Its SUCCESS then removes the job.
        String jobId = schedule(0, 5000);

        runJobs(1000);
        assertEquals(1, runs.size());
        assertTrue(stored(jobId));

        runJobs(3000);
        assertEquals("not again before the end delay", 1, runs.size());

        runJobs(3000);
        assertEquals(2, runs.size());
        runUntil(() -> !stored(jobId), 2000);
    }

    @Test
    public void aJobSurvivesTheJsonItIsStoredAs() throws Exception {
        Bundle bundle = new Bundle();
        bundle.putString(Job.TAG, "record");
        bundle.putLong(Job.START_TIME, 1500L);
        bundle.putBoolean(Job.SCHEDULED, true);
        bundle.putInt(Job.AM_REQ_ID, 7);
        bundle.putString(Job.PARAMS, "{\"word\":\"hi\"}");

        // Each value type a job bundle uses must survive the string form. Text that is not JSON
        // gives null.
        Bundle back = JobUtil.bundleFromJson(JobUtil.bundleToJsonString(bundle));

        assertEquals("record", back.getString(Job.TAG));
        assertEquals(1500L, back.getLong(Job.START_TIME));
        assertTrue(back.getBoolean(Job.SCHEDULED));
        assertEquals(7, back.getInt(Job.AM_REQ_ID));
        assertEquals("{\"word\":\"hi\"}", back.getString(Job.PARAMS));
        assertNull(JobUtil.bundleFromJson("not json"));
    }

    @Test
    public void aCancelledJobLeavesNothingQueued() throws Exception {
        String jobId = schedule(60_000, 0);
        JobManager.getInstance().cancel(app(), jobId);
        StringBuilder queue = new StringBuilder();
        // Dumps the main looper's queue as text. A remaining message naming HandlerWorker would
        // mean the cancelled job is still pending.
        Looper.getMainLooper().dump(line -> queue.append(line).append('\n'), "");
        assertFalse(queue.toString(), queue.toString().contains(HandlerWorker.class.getName()));
    }

    @Test
    public void aPeriodicAlarmFirstFiresAfterItsStartDelay() {
        // A periodic alarm with a 5000 ms start delay must trigger at now plus 5000 on the
        // ELAPSED_REALTIME_WAKEUP clock, not after its 60000 ms period.
        new AlarmScheduler(app(), ExecutionType.PERIODIC, 5000, 60_000, new Bundle(), "record").schedule();
        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
        assertEquals(SystemClock.elapsedRealtime() + 5000, alarm.getTriggerAtMs());
    }
}
