/*
 * CleanWebView that ignores long presses: its listener returns true to consume them, and
 * long-click and haptic feedback are turned off.
 */
package ir.talriza.client.reborn;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public final class NonClickableView extends CleanWebView {

  public NonClickableView(Context context, AttributeSet set) {
    super(context, set);
    setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        return true;
      }
    });
    setLongClickable(false);
    setHapticFeedbackEnabled(false);
    setOnTouchListener(null);
  }
}
