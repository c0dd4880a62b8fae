package com.evernote.android.job.a;

/**
 * Stand-in, under the name c.java uses, for android-job's battery status: charging or not, and the
 * charge as a fraction; `a` is the status when the system has none to give.
 */
public final class a_2 {
    public static final a_2 a = new a_2(false, 1f);

    public final boolean charging;
    public final float batteryPercent;

    a_2(boolean charging, float batteryPercent) {
        this.charging = charging;
        this.batteryPercent = batteryPercent;
    }
}
