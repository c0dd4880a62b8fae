/*
 * The device id returned is the WebView user-agent string.
 */
package ir.talriza.client.reborn;

import android.content.Context;

public final class DeviceIdProvider {
  public static String getDeviceId(Context context) {
    return WebViewUtils.UserAgentProvider.getUserAgent(context);
  }
}
