/*
 * Base for the Job-library tasks in this package, which report to the ad side through local
 * broadcasts. The broadcast action is read from the "i_f_i" entry of the job's JSON params. When
 * onException is called, it first passes the exception to the Job base, then looks for the root
 * cause. It sends that cause as an ON_ERROR broadcast on the task's action.
 */
package ir.talriza.client.reborn;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import org.json.JSONException;
import org.json.JSONObject;

import com.soldenia.yajm.Job;

public abstract class IntentTask extends Job {

  @Override
  public void onException(Exception exception) {
    Throwable e = exception;
    super.onException(exception);

    // walk down to the root cause
    Throwable previous;
    // Follows getCause() to the bottom of the chain, so a wrapper around an IOException yields the
    // IOException; the e == previous test stops on an exception that names itself as its cause.
    while ((previous = e.getCause()) != null) {
      if (e == previous) {
        break;
      }
      e = previous;
    }

    if (e != null) {
      Intent intent =
          new Intent(getIntentFilterId()).putExtra("event",
              VideoEvent.ON_ERROR);
      intent.putExtra("error", e);
      LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }
  }

  public abstract String getTaskType();

  /**
   * A missing "i_f_i" key makes getString throw JSONException, which is rewrapped as
   * AdadException, and null params throw too; inside onException either throw leaves before
   * anything is broadcast.
   */
  public String getIntentFilterId() {
    JSONObject params = this.getParams();
    String intentFilterId = null;
    if (params != null) {
      String key = "i_f_i";
      try {
        intentFilterId = params.getString(key);
      } catch (JSONException ex) {
        throw new AdadException("Can't find key", ex);
      }
      if (intentFilterId == null) {
        throw new RuntimeException("can not find intentFilterID in bundle," +
            " intentFilterId is mandatory for " + getTaskType() + " task");
      }
    } else {
      throw new AdadException("Can't getParams");
    }
    return intentFilterId;
  }
}
