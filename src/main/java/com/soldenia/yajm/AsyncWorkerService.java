/*
 * Background service that receives the intents fired by alarms and handler workers and hands their
 * extras to the JobManager singleton. IntentService runs onHandleIntent on one worker thread, one
 * intent at a time, so jobs delivered here run one after another; intents that are null or carry a
 * null or other action are dropped.
 */
package com.soldenia.yajm;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

public class AsyncWorkerService extends IntentService {

    public AsyncWorkerService() {
        super("AsyncWorkerService");
    }

    private void handleIntent(Intent intent){
        if (intent == null){
            JobUtil.logDebug(JobUtil.YAJM, "Received intent is null in AsyncWorkerService");
            return;
        }
        String action = intent.getAction();
        if (action == null){
            JobUtil.logDebug(JobUtil.YAJM, "Received action is null in AsyncWorkerService");
            return;
        }
        switch (action){
            case JobUtil.ACTION_ASYNC_WORKER_SERVICE:
                runJob(intent);
                break;
        }

    }

    private void runJob(Intent intent) {
        Bundle extras = intent.getExtras();
        JobManager.getInstance().runJob(this, extras);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            handleIntent(intent);
        }
    }
}
