/*
 * Static helpers that read device state from Android system services: battery charge level and
 * charging state, whether the device counts as idle, and the kind of active network. Each method
 * queries its service afresh on every call and keeps no state, so the calls can be made in any
 * order.
 */
package com.evernote.android.job.a;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.PowerManager;

import com.evernote.android.job.m;

public final class c {
    @TargetApi(value=17)
    public static a_2 a(final Context context) {
        // Passing a null receiver returns the last sticky battery broadcast without registering
        // anything; a null result falls back to a_2.a.
        final Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        a_2 batteryStatus;
        if (batteryIntent == null) {
            batteryStatus = a_2.a;
        }
        else {
            // Level divided by scale gives a fraction, not a percent: level 45 of scale 100 gives
            // 0.45. If both extras are absent, -1 / -1 gives 1.0.
            final float batteryPercent = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) / (float)batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            final int plugged = batteryIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
            boolean charging = false;
            checkPlugged: {
                // AC or USB counts as charging at every API level; wireless counts only from API 17
                // on.
                if (plugged != BatteryManager.BATTERY_PLUGGED_AC && plugged != BatteryManager.BATTERY_PLUGGED_USB) {
                    if (Build.VERSION.SDK_INT >= 17) {
                        charging = false;
                        if (plugged != BatteryManager.BATTERY_PLUGGED_WIRELESS) {
                            break checkPlugged;
                        }
                    }
                    else {
                        charging = false;
                        break checkPlugged;
                    }
                }
                charging = true;
            }
            batteryStatus = new a_2(charging, batteryPercent);
        }
        return batteryStatus;
    }
    
    public static boolean a() {
        return false;
    }
    
    public static boolean b(final Context context) {
        final PowerManager powerManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
        boolean idle;
        // Idle means doze or non-interactive on API 23 and up, non-interactive on API 20 to 22,
        // and screen off below that.
        if (Build.VERSION.SDK_INT >= 23) {
            if (powerManager.isDeviceIdleMode() || !powerManager.isInteractive()) {
                idle = true;
            }
            else {
                idle = false;
            }
        }
        else if (Build.VERSION.SDK_INT >= 20) {
            idle = !powerManager.isInteractive();
        }
        else {
            idle = !powerManager.isScreenOn();
        }
        return idle;
    }
    
    public static m.d c(final Context context) {
        final ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        m.d type;
        // Checked in order: no connected or connecting network gives ANY, an unmetered one gives
        // UNMETERED, a metered roaming one gives CONNECTED, and a metered non-roaming one gives
        // NOT_ROAMING.
        if (activeNetworkInfo == null || !activeNetworkInfo.isConnectedOrConnecting()) {
            type = m.d.ANY;
        }
        else if (!connectivityManager.isActiveNetworkMetered()) {
            type = m.d.UNMETERED;
        }
        else if (activeNetworkInfo.isRoaming()) {
            type = m.d.CONNECTED;
        }
        else {
            type = m.d.NOT_ROAMING;
        }
        return type;
    }
}
