/*
 * Log handler that decides from the event's "type" extra whether to forward it. A null from
 * RemoteLogType.fromValue, or absent extras, counts as ADMIN.
 */
package ir.talriza.client.reborn;

import com.toolkit.logging.LogEvent;
import com.toolkit.logging.handler.LogHandler;

// Passes on only USER-type events, with their type tag removed
public final class UserTypeFilterTask extends LogHandler {

  @Override
  public void handle(LogEvent logRequest) {
    RemoteLogType inputType = null;
    if (logRequest.getExtras() != null) {
      inputType = RemoteLogType.fromValue(logRequest.getExtras().get("type"));
    }
    // Defaulting makes every untagged or unknown event ADMIN, and ADMIN events are not forwarded;
    // from here on inputType is non-null.
    if (inputType == null) {
      inputType = RemoteLogType.ADMIN;
    }
    if (inputType != null) {
      if (inputType.equals(RemoteLogType.USER)) {
        if (logRequest.getExtras() != null) {
          logRequest.getExtras().remove("type");
        }
        super.handle(logRequest);
      } else if (inputType.equals(RemoteLogType.ADMIN)) {
      }
    }
  }
}
