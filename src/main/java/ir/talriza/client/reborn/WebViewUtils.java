/*
 * Gets the default WebView user-agent string using the application context. On API 17 and later it
 * calls WebSettings.getDefaultUserAgent. On older releases it builds WebSettings through its
 * non-public constructor by reflection, and if that throws, it reads the string from a throwaway
 * WebView.
 */
package ir.talriza.client.reborn;

import android.content.Context;
import android.os.Build;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.lang.reflect.Constructor;

public final class WebViewUtils {

    public static class UserAgentProvider {
        public static String getUserAgent(final Context context) {
            String userAgent = null;
            final Context applicationContext = context.getApplicationContext();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    userAgent = WebSettings.getDefaultUserAgent(applicationContext);
                } else {
                    // Older platforms: build WebSettings through its hidden constructor
                    try {
                        // The (Context, WebView) constructor is called with a null WebView. Any
                        // failure in the lookup or the call falls to the outer catch and the
                        // WebView fallback.
                        Constructor<WebSettings> constructor = WebSettings.class.getDeclaredConstructor(Context.class, WebView.class);
                        constructor.setAccessible(true);
                        try {
                            final WebSettings settings = constructor.newInstance(applicationContext, null);
                            userAgent = settings.getUserAgentString();
                        } finally {
                            // Access is restored in finally, whether or not instantiation
                            // succeeded; a SecurityException at that point is ignored.
                            try {
                                constructor.setAccessible(false);
                            } catch (final SecurityException e) {}
                        }
                        } catch (final Exception e) {
                            userAgent = readUserAgentFromWebView(applicationContext);
                        }
                    }
            return userAgent;
        }

        private static String readUserAgentFromWebView(final Context applicationContext) {
            // The WebView exists only to read its settings and is torn down at once. pauseTimers
            // is process-wide, so it also pauses JavaScript timers in every other WebView.
            final WebView webView = new WebView(applicationContext.getApplicationContext());
            String userAgent = webView.getSettings().getUserAgentString();
            webView.clearHistory();
            webView.clearCache(true);
            webView.loadUrl("about:blank");
            webView.freeMemory();
            webView.pauseTimers();
            webView.destroy();
            return userAgent;
        }
    }
}
