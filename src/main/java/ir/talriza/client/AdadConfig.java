/*
 * Supplies the ad client's settings from one shared instance. These are the server address, read
 * from stored settings, and a map of device, network, locale, screen and package values for
 * requests.
 */
package ir.talriza.client;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class AdadConfig {
    private static final AdadConfig instance = new AdadConfig();

    public static AdadConfig getInstance() {
        return instance;
    }

    /**
     * The ad server's address: the stored setting "ad_server_url", by default the client's server.
     */
    public String getServerUrl() {
        return Preferences.getString("ad_server_url", "http://ads.example/adview/");
    }

    /**
     * A new map of the device's values that every request sends.
     */
    public Map<String, Object> getDefaultParams() {
        // Uses the context set by Adad.initialize, so it must run after initialization.
        Context context = Adad.context;
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        Map<String, Object> params = new HashMap<>();
        params.put("device", Build.DEVICE);
        params.put("brand", Build.BRAND);
        params.put("model", Build.MODEL);
        params.put("android", Build.VERSION.RELEASE);
        params.put("version", String.valueOf(Build.VERSION.SDK_INT));
        params.put("androidid", SdkUtils.getInfo("ANDROID_ID"));
        // With no active network, "network" is "none" and "data" is "false"; otherwise "data"
        // tells whether that network is connected.
        params.put("network", network == null ? "none" : network.getTypeName());
        params.put("data", String.valueOf(network != null && network.isConnected()));
        // "l" holds the full locale, such as "en_US", and "lang" only its language, "en".
        params.put("l", Locale.getDefault().toString());
        params.put("lang", Locale.getDefault().getLanguage());
        params.put("dpi", String.valueOf(context.getResources().getDisplayMetrics().densityDpi));
        params.put("package", context.getPackageName());
        return params;
    }
}
