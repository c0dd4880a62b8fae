/*
 * Maps job tags to tasks: "fvaj" fetches, "dvaj" downloads, other tags return null, and a null tag
 * makes the String switch throw.
 */
package ir.talriza.client.reborn;

import com.soldenia.yajm.Job;
import com.soldenia.yajm.JobCreator;

public class TaskFactory extends JobCreator {

  @Override
  public Job create(String tag) {
    switch (tag) {
      case "fvaj":
        return new VideoFetchTask();
      case "dvaj":
        return new VideoDownloadTask();
      default:
        return null;
    }
  }
}
