/*
 * Job that requests an ad description over HTTP and hands it to the ad side by local broadcast on
 * the params' "i_f_i" action. A successful body is parsed into a VideoResponseEntity and sent as
 * ON_FETCH_VIDEO under "fvres". An HTTP failure is broadcast as ON_ERROR and the job returns
 * FAILURE. A body that cannot be parsed is thrown instead.
 */
package ir.talriza.client.reborn;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.soldenia.yajm.JobResult;
import com.toolkit.result.Result;

public class VideoFetchTask extends IntentTask {

  public VideoFetchTask() {
    super();
  }

  /**
   * The "params" value is added after "?" exactly as given. An HTTP failure is broadcast as
   * ON_ERROR, so the ad retries.
   */
  @Override
  public JobResult onRunJob() throws Exception {
    String fetchUrl = getParams().getString("url");
    //add params to url
    String rPrms = getParams().getString("params");
    // With url "u" and params "a=1&b=2", the request goes to "u?a=1&b=2"; a missing key makes
    // getString throw JSONException first.
    fetchUrl = fetchUrl + "?" + rPrms;

    Result<String> fetchResponse =
        HttpClient.getInstance().fetch(fetchUrl);
    String response;
    if (fetchResponse.isSuccess()) {
      response = fetchResponse.getValue();
    } else {
      // The failed Result's value serves as the error message.
      String errorMsg = fetchResponse.getValue();
      Intent errorIntent =
          new Intent(getIntentFilterId()).putExtra("event", VideoEvent.ON_ERROR).putExtra("error",
              new AdadException(errorMsg));
      LocalBroadcastManager.getInstance(getContext()).sendBroadcast(errorIntent);
      return JobResult.FAILURE;
    }

    VideoResponseEntity entity = VideoResponseEntity.fromJsonString(response);
    // A null from fromJsonString means the body did not convert; this throw goes to the Job
    // framework instead of a direct broadcast.
    if (entity == null) {
      throw new AdadException(0, "Can't convert to VideoResponseEntity");
    }

    Intent intent = new Intent(getIntentFilterId()).putExtra("event"
            , VideoEvent.ON_FETCH_VIDEO).putExtra("fvres", entity);
    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    return JobResult.SUCCESS;
  }

  @Override
  public void onRunCompleted() throws Exception {
  }

  @Override
  public void onStart() throws Exception {

  }

  @Override
  public void onFailure() {

  }

  @Override
  public void onSuccess() {

  }

  @Override
  public void onReschedule() {

  }

  @Override
  public String getTaskType() {
    return TaskType.VIDEO.getValue();
  }

  @Override
  public void onCleanup() {

  }
}
