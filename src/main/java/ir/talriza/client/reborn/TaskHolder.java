/*
 * Wrapper that forwards start and status calls to the RetryableTask given by setTask. Every
 * forwarding method needs that task set first, or it throws NullPointerException. attempts,
 * listener and url are stored as given.
 */
package ir.talriza.client.reborn;

import android.content.Context;

public abstract class TaskHolder {
  private RetryableTask task;
  private TaskCallback listener;
  protected int attempts;
  private String url;

  public void setAttempts(int attempts) {
    this.attempts = attempts;
  }

  public void start(Context context) {
    task.attachTo(context);
  }

  public void startWith(Context context, Integer attempts) {
    task.startWith(context, attempts);
  }

  public void setTask(RetryableTask task) {
    this.task = task;
  }

  public void setListener(TaskCallback listener) {
    this.listener = listener;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public RetryableTask getTask() {
    return task;
  }

  /**
   * Ready here means the underlying task reports running.
   */
  public boolean isTaskReady() {
    return task.isRunning();
  }

  public boolean isTaskDone() {
    return task.isDone();
  }
}
