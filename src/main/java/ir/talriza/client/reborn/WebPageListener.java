/*
 * Callbacks WebPageClient uses to report that a page loaded or failed, together with the view's
 * context.
 */
package ir.talriza.client.reborn;

import android.content.Context;

public interface WebPageListener {
    void onPageLoaded(Context context);
    void onPageError(Context context, int errorCode, String description);
}
