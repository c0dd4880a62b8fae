/*
 * Runnable that calls tick repeatedly on a Handler. start posts it once; each run ticks and then
 * reposts itself after delayMillis; stop clears the flag and removes any pending post.
 */
package ir.talriza.client.reborn;

import android.os.Handler;

public abstract class PeriodicTask implements Runnable {

    private volatile boolean running;
    protected volatile long delayMillis;
    protected final Handler handler;

    public abstract void tick();

    public PeriodicTask(Handler handler) {
		this.handler = handler;
	}

	/**
	 * Calling start while already running only changes the delay, which applies after the next
	 * tick; no second loop is posted.
	 */
	public void start(long delay) {
        delayMillis = delay;
        if (!running) {
            running = true;
            handler.post(this);
        }
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(this);
    }

	@Override
	public void run() {
		if (running) {
			tick();
            handler.postDelayed(this, delayMillis);
		}
	}

}
