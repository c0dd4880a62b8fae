/*
 * Task names that each IntentTask returns from getTaskType, shown in error text.
 */
package ir.talriza.client.reborn;

public enum TaskType {
  VIDEO("video"),
  DOWNLOAD_VIDEO("download_video");

  private final String value;

  TaskType(String s) {
    this.value = s;
  }

  public String getValue() {
    return value;
  }
}
