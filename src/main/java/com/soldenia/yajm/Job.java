/*
 * Base class for user jobs: on each run JobManager asks a JobCreator for one, sets its context, id
 * and params, then drives the callbacks. onStart runs first, then onRunJob on an executor thread
 * under a timeout through call and execute, then onRunCompleted; onCleanup runs whatever happens,
 * followed by onSuccess, onReschedule or onFailure as the result decides. Any exception from the
 * first three goes to onException and counts as failure.
 */
package com.soldenia.yajm;

import android.content.Context;

import java.util.concurrent.Callable;

import org.json.JSONObject;

public abstract class Job implements Callable {

       // keys of the job bundle
       static final String ID = "job_id";
       static final String TAG = "tag";
       static final String E_TYPE = "exe_type";
       static final String S_TYPE = "scheduler_type";
       static final String START_TIME = "start_delay";
       static final String END_TIME = "end_delay";
       static final String PERSIST = "persist";
       static final String NETWORK = "network_req";
       static final String RESULT = "job_result";
       static final String SCHEDULED = "job_scheduled";
       /**
        * True once a job is canceled; while the stored copy says so, runJob deletes it instead of
        * running it.
        */
       static final String LOCK = "canceled";
       static final String PA_SCHEDULED = "periodic_already_scheduled";
       static final String PARAMS = "extras";
       static final String AM_REQ_ID = "alarm_manager_request_id";

       // action of the job result broadcast
       static final String RESULT_INTENT = "com.sampledev.yajm.JOB_MANAGER";

       private Context       context;
       private String        jobId;
       private JSONObject    params;


       public JobResult execute() throws Exception{
              return this.onRunJob();
       }


       public void setContext(Context context) {
              this.context = context;
       }

       public Context getContext(){
              return context;
       }

       public abstract void onStart() throws Exception;
       public abstract JobResult onRunJob() throws Exception;
       public abstract void onSuccess();
       public abstract void onRunCompleted() throws Exception;
       /**
        * Optional hook; the default ignores the exception.
        */
       public  void onException(Exception exception) {}
       public abstract void onFailure();
       public abstract void onReschedule();
       public abstract void onCleanup();

       public void setJobId(String jobId) {
              this.jobId = jobId;
       }

       public void setParams(JSONObject params) {
              this.params = params;
       }

       public JSONObject getParams() {
              return params;
       }

       @Override
       public Object call() throws Exception {
              return execute();
       }

}
