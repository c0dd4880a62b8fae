package ir.talriza.client.reborn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/**
 * register adds the receiver locally, but nothing here sets registered, so the check does not stop
 * a second registration.
 */
public abstract class AdReceiver extends BroadcastReceiver {
  protected final String filterAction;
  protected boolean registered = false;

  public AdReceiver(String filterAction) {
    this.filterAction = filterAction;
  }

  public void register(Context context) {
    if (!registered) {
      IntentFilter filter = new IntentFilter(filterAction);
      LocalBroadcastManager.getInstance(context).registerReceiver(this, filter);
    }
  }
}
