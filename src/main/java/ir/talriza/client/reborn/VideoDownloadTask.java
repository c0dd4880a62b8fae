/*
 * Job that downloads a video into the app cache and reports the saved path. onRunJob reads "url"
 * and "video_file_name" from its params and saves through AdadUtils.downloadToCache with an ".mp4"
 * suffix. On success it broadcasts ON_VIDEO_DOWNLOADED with "video_file_path" on the params'
 * "i_f_i" action. Failures are thrown to the Job framework, not broadcast here.
 */
package ir.talriza.client.reborn;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.soldenia.yajm.JobResult;

public class VideoDownloadTask extends IntentTask {
  public VideoDownloadTask() {
    super();
  }

  @Override
  public void onStart() throws Exception {

  }

  @Override
  public JobResult onRunJob() throws Exception {
    // getString throws JSONException for a missing key, before any download starts.
    String videoUrl = getParams().getString("url");
    String videoFileName = getParams().getString("video_file_name");
    String videoFilePath = null;
    // A null or empty name is rejected before the network is used.
    if (videoFileName == null || videoFileName.isEmpty()) {
      throw new RuntimeException("Video file name must not be null or empty");
    }
    try {
      videoFilePath = AdadUtils.downloadToCache(getContext(), videoUrl,
                            videoFileName, ".mp4");
      if (videoFilePath == null) {
        throw new AdadException(0, "VideoFilePath is null");
      }
    } catch (Exception exception) {
      // Any failure, including the null-path AdadException above, is wrapped as AdadException(0,
      // "Can't download video file") with the original kept as its cause; IntentTask.onException
      // reports that root cause.
      throw new AdadException(0, "Can't download video file", exception);
    }
    Intent intent =
        new Intent(getIntentFilterId()).putExtra("event",
            VideoEvent.ON_VIDEO_DOWNLOADED).putExtra(
            "video_file_path",
            videoFilePath);
    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);

    return JobResult.SUCCESS ;
  }

  @Override
  public void onRunCompleted() throws Exception {
  }

  @Override
  public void onCleanup() {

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
    return TaskType.DOWNLOAD_VIDEO.getValue();
  }
}
