/*
 * Creates, once per process, the AnalyticsConnector backed by an AppMeasurement instance. For the
 * default Firebase app, it also keeps measurement in step with the app's data-collection default.
 * getInstance builds the measurement bundle and subscribes to DataCollectionDefaultChange events.
 * It then publishes the instance through a volatile field with double-checked locking.
 */
package com.google.firebase.analytics.connector;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.util.VisibleForTesting;
import com.google.android.gms.measurement.AppMeasurement;
import com.google.firebase.DataCollectionDefaultChange;
import com.google.firebase.FirebaseApp;
import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;
import com.google.firebase.events.Subscriber;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AnalyticsConnectorImpl
        implements AnalyticsConnector {
    private static volatile AnalyticsConnector instance;
    @VisibleForTesting
    private final AppMeasurement appMeasurement;
    @VisibleForTesting
    final Map<String, Object> cache;

    /**
     * Private, so getInstance is the only way to build one; the cache map starts empty.
     */
    private AnalyticsConnectorImpl(AppMeasurement appMeasurement) {
        Preconditions.checkNotNull(appMeasurement);
        this.appMeasurement = appMeasurement;
        this.cache = new ConcurrentHashMap<>();
    }

    @KeepForSdk
    public static AnalyticsConnector getInstance(FirebaseApp firebaseApp, Context context, Subscriber subscriber) {
        Preconditions.checkNotNull(firebaseApp);
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(subscriber);
        Preconditions.checkNotNull(context.getApplicationContext());
        // Double-checked locking: the volatile read lets later calls return without locking, and
        // the second check inside the lock stops two racing first calls from both constructing.
        // Only the first caller's app and context shape the instance; later arguments are just
        // null-checked.
        if (instance == null) {
            synchronized (AnalyticsConnectorImpl.class) {
                if (instance == null) {
                    Bundle bundle = new Bundle(1);
                    if (firebaseApp.isDefaultApp()) {
                        // Runnable::run executes the handler on whichever thread delivers the
                        // event. The handler takes the same class lock that is held while the
                        // instance is created, then switches measurement on or off.
                        subscriber.subscribe(DataCollectionDefaultChange.class, Runnable::run, new EventHandler<DataCollectionDefaultChange>() {
                            public final void handle(Event<DataCollectionDefaultChange> event) {
                                boolean enabled = event.getPayload().enabled;
                                synchronized (AnalyticsConnectorImpl.class) {
                                    ((AnalyticsConnectorImpl) instance).appMeasurement.setMeasurementEnabled(enabled);
                                }
                            }
                        });
                        // The bundle carries this key only for the default app; otherwise
                        // it goes out empty.
                        bundle.putBoolean("dataCollectionDefaultEnabled", firebaseApp.isDataCollectionDefaultEnabled());
                    }
                    instance = new AnalyticsConnectorImpl(AppMeasurement.getInstance(context, bundle));
                }
            }
        }
        return instance;
    }
}
