/*
 * Forwards WebView page outcomes to a WebPageListener. A finished load becomes onPageLoaded unless
 * a page error was seen first. Network and HTTP failures become onPageError with a code and a
 * description.
 */
package ir.talriza.client.reborn;

import android.annotation.TargetApi;
import android.os.Build;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.toolkit.logging.Logger;

public class WebPageClient extends WebViewClient {
    private WebPageListener listener;
    /**
     * Set by either onReceivedError override and never cleared, so after a failed load this client
     * reports no later page finish, even for a reload.
     */
    private boolean hasError = false;
    
    public WebPageClient(WebPageListener listener) {
        this.listener = listener;
    }
    
    @Override
    public void onPageFinished(WebView view, String url) {
        if(!hasError) {
            super.onPageFinished(view, url);
            
            // With no listener a finished page is silently ignored; with one, a view without a
            // context only logs and skips the callback.
            if (listener != null) {
                if(view.getContext() != null) {
                    listener.onPageLoaded(view.getContext());
                }
                else {
                    Logger.error("ADAD_SDK", "context is null in WebViewController, onPageFinished");
                }
            }
        }
    }
    
    /**
     * Callback used by older platform versions; errorCode is one of WebViewClient's ERROR_*
     * constants.
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        hasError = true;
        if(listener != null) {
            listener.onPageError(view.getContext(), errorCode, description);
        }
    }
    
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
        // Only the page itself fails the page; a failed image or script does not. The base
        // method is not called, as it would report a page error again through the old override.
        if (!req.isForMainFrame()) return;
        hasError = true;
        if(listener != null) {
            listener.onPageError(view.getContext(), rerr.getErrorCode(), rerr.getDescription().toString());
        }
    }
    
    /**
     * Called for HTTP error statuses of any resource, including images and scripts, with the
     * status code (e.g. 404) as errorCode. Unlike the other error paths it leaves hasError unset,
     * so a later onPageFinished still reports the page as loaded.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onReceivedHttpError(
            WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
        if(listener != null) {
            listener.onPageError(view.getContext(), errorResponse.getStatusCode(), "HttpError Occurred");
        }
    }
}
