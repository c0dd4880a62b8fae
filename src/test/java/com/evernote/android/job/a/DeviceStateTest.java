/*
 * Drives the three static methods of class c through Robolectric shadows and checks each result: a
 * sticky battery broadcast for c.a, the power manager's interactive and doze flags for c.b, and
 * the active network info for c.c.
 */
package com.evernote.android.job.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.PowerManager;

import com.evernote.android.job.m;
import com.galnemex.hokm.card.AppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

public class DeviceStateTest extends AppTest {

    @Test
    public void batteryIsReadFromTheStickyBroadcast() {
        // Before any battery broadcast has been sent, the test expects c.a to hand back the a_2.a
        // instance itself, checked by identity.
        assertSame("no broadcast yet: the default", a_2.a, c.a(app()));

        // Level 50 of scale 100 is expected to read as 0.5; plugged 2 is expected to count as
        // charging, while plugged 0 in the next broadcast is not.
        app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("level", 50).putExtra("scale", 100).putExtra("plugged", 2));
        a_2 usb = c.a(app());
        assertTrue(usb.charging);
        assertEquals(0.5f, usb.batteryPercent, 0.001f);

        // A new sticky broadcast of the same action replaces the previous one, so the next read
        // sees the unplugged state.
        app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("level", 20).putExtra("scale", 100).putExtra("plugged", 0));
        assertFalse(c.a(app()).charging);
    }

    @Test
    public void theDeviceIsIdleInDozeOrWithTheScreenOff() {
        PowerManager power = (PowerManager) app().getSystemService(Context.POWER_SERVICE);
        // Either a non-interactive screen or doze mode alone is expected to make c.b true; only an
        // interactive screen outside doze gives false.
        shadowOf(power).setIsInteractive(true);
        shadowOf(power).setIsDeviceIdleMode(false);
        assertFalse(c.b(app()));

        shadowOf(power).setIsInteractive(false);
        assertTrue(c.b(app()));

        shadowOf(power).setIsInteractive(true);
        shadowOf(power).setIsDeviceIdleMode(true);
        assertTrue(c.b(app()));
    }

    @Test
    public void theNetworkTypeFollowsTheActiveNetwork() {
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The expected results: no active network gives ANY, Wi-Fi gives UNMETERED, mobile gives
        // NOT_ROAMING, and the same mobile info once roaming gives CONNECTED.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals(m.d.ANY, c.c(app()));

        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(m.d.UNMETERED, c.c(app()));

        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(connectivity).setActiveNetworkInfo(mobile);
        assertEquals(m.d.NOT_ROAMING, c.c(app()));

        // setRoaming is called by reflection on the NetworkInfo already installed as active, so
        // c.c sees the change without the info being set again.
        ReflectionHelpers.callInstanceMethod(mobile, "setRoaming", ReflectionHelpers.ClassParameter.from(boolean.class, true));
        assertEquals(m.d.CONNECTED, c.c(app()));
    }
}
