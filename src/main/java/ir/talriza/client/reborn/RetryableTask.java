/*
 * Base for tasks that retry after failure with growing delays. retryOnError derives a delay from
 * the current retryCount and stores it in baseDelay and currentDelay. It then restarts through
 * scheduleRetry, which resets running and done and calls startWith. startWith registers on the
 * task's filter id once and resets the same flags. register and registered come from
 * ParamListBase.
 */
package ir.talriza.client.reborn;

import android.content.Context;

import com.toolkit.logging.Logger;

public abstract class RetryableTask extends ParamListBase implements ContextAware {
  protected long baseDelay = 1000L;
  protected long currentDelay = 1000L;
  protected boolean running = false;
  public int retryCount = 0;
  protected boolean done = false;
  public RetryableTask(String intentFilterId) {
    super(intentFilterId);
  }

  protected long computeDelay(int retryCount) {
    // The backoff is capped at one hour, multiplied by ten, and given a 10 s grace: a 2000 ms
    // backoff gives 2000*10+10000 = 30000 ms, and the largest possible delay is 36,010,000 ms.
    long delay =
        Math.min(AdadUtils.backoffMillis(retryCount), 3600000L) * 10L;
    long networkSwitchGrace = 10000L;

    return delay + networkSwitchGrace;
  }

  public void startWith(Context context, Integer attempts) {
    if (!registered) {
      register(context);
    }
    running = false;
    done = false;
  }

  public void retryOnError(Context context, Throwable ignored) {
    long delay = computeDelay(retryCount);
    // Post-increment compares the old count, so counts 0 through 9 retry (ten retries in all) and
    // any later failure only logs.
    if (retryCount++ < 10) {
      baseDelay = delay;
      currentDelay = delay;
      scheduleRetry(context);
    } else {
      Logger.log("ADAD_SDK", getClass().getSimpleName() + " - " +
          "reached retry limit: " + delay);
    }
  }

  protected void setDelaySeconds(int delaySeconds) {
    long delay = 1000; //at least 1 sec
    // Zero or negative seconds fall back to 1 s, while 5 gives 5000 ms; the multiplication is done
    // in int before the result widens to long.
    if (delaySeconds > 0) {
      delay = delaySeconds * 1000;
    }
    baseDelay = delay;
    currentDelay = delay;
  }

  protected void scheduleRetry(Context context) {
    running = false;
    done = false;
    startWith(context, null);
  }

  public boolean isRunning() {
    return running;
  }

  public boolean isDone() {
    return done;
  }
}
