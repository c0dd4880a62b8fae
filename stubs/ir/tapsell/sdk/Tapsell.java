package ir.tapsell.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Stand-in for the Tapsell ad SDK (not served by a reachable registry): a request answers on the
 * main looper with a blank ad for the zone.
 */
public class Tapsell {

    public static void initialize(Context context, String appKey) {
        Log.d("Tapsell", "initialize");
    }

    public static void requestAd(Context context, final String zoneId, TapsellAdRequestOptions options,
                                 final TapsellAdRequestListener listener) {
        Log.d("Tapsell", "requestAd zone=" + zoneId + " cacheType=" + options.getCacheType());
        // Unlike Tapsell, an ad always comes, never an error.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdAvailable(new TapsellAd(zoneId));
            }
        });
    }
}
