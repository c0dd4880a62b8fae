package com.google.android.gms.measurement;

import android.content.Context;
import android.os.Bundle;

/**
 * Stand-in for Google's app measurement (analytics): one per process, measuring or not; it sends
 * nothing anywhere.
 */
public class AppMeasurement {
    private static AppMeasurement instance;
    private volatile boolean measurementEnabled;

    private AppMeasurement(boolean measurementEnabled) {
        this.measurementEnabled = measurementEnabled;
    }

    /**
     * The start parameters may carry "dataCollectionDefaultEnabled"; measurement is on without it.
     */
    public static synchronized AppMeasurement getInstance(Context context, Bundle startParameters) {
        if (instance == null)
            instance = new AppMeasurement(startParameters.getBoolean("dataCollectionDefaultEnabled", true));
        return instance;
    }

    public void setMeasurementEnabled(boolean enabled) {
        measurementEnabled = enabled;
    }

    public boolean isMeasurementEnabled() {
        return measurementEnabled;
    }
}
