package co.ronash.pushe;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Pushe push-notification SDK (not served by a reachable registry): there is no
 * push service to register with.
 */
public class Pushe {

    public static void initialize(Context context, boolean showDialog) {
        Log.d("Pushe", "initialize");
    }
}
