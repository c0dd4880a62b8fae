/*
 * WebView built on the application context that can be wiped for reuse. reset stops loading,
 * clears cache and history, blanks the page and hides the view. destroy does the same, then
 * detaches the view and its children before the WebView itself is destroyed.
 */
package ir.talriza.client.reborn;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;

public class CleanWebView extends WebView {
  public CleanWebView(Context context, AttributeSet set) {
    super(context.getApplicationContext(), set);
  }

  public void reset() {
    stopLoading();
    clearCache(true);
    clearHistory();

    // clearView handles API levels below 18; newer levels blank the page by loading about:blank.
    if (Build.VERSION.SDK_INT < 18) {
      clearView();
    } else {
      loadUrl("about:blank");
    }
    setVisibility(GONE);
  }

  @Override
  public void destroy() {
    reset();
    ViewUtils.removeFromParent(this);
    removeAllViews();
    super.destroy();
  }
}
