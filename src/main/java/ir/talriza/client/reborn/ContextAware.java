/*
 * Lets an object be bound to an Android Context through attachTo.
 */
package ir.talriza.client.reborn;

import android.content.Context;

public interface ContextAware {
  void attachTo(Context context);
}
