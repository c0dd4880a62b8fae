package ir.talriza.client.reborn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/**
 * A receiver of the local broadcasts sent on its intentFilterId; register adds it once.
 */
public abstract class AdReceiver extends BroadcastReceiver {
  protected final String intentFilterId;
  protected boolean registered = false;

  public AdReceiver(String filterAction) {
    this.intentFilterId = filterAction;
  }

  public void register(Context context) {
    if (!registered) {
      IntentFilter filter = new IntentFilter(intentFilterId);
      LocalBroadcastManager.getInstance(context).registerReceiver(this, filter);
      registered = true;
    }
  }
}
