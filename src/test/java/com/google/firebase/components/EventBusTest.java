/*
 * Exercises Firebase's EventBus and the analytics connector that listens on it. Events published
 * before dispatchPendingEvents are held, then delivered on that call. Events published after it go
 * out at once through each subscriber's executor, here Runnable::run, and only subscribers
 * registered for the event's class receive them. The connector test shows AnalyticsConnectorImpl
 * keeps one instance across calls. It also shows measurement being switched off and on as
 * DataCollectionDefaultChange events arrive.
 */
package com.google.firebase.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.galnemex.hokm.card.AppTest;
import com.google.android.gms.measurement.AppMeasurement;
import com.google.firebase.DataCollectionDefaultChange;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.connector.AnalyticsConnector;
import com.google.firebase.analytics.connector.AnalyticsConnectorImpl;
import com.google.firebase.events.Event;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class EventBusTest extends AppTest {

    @Test
    public void eventsWaitForDispatchAndReachOnlyTheSubscribersOfTheirClass() {
        EventBus bus = new EventBus(Runnable::run);
        List<Object> strings = new ArrayList<>();
        List<Object> numbers = new ArrayList<>();
        bus.subscribe(String.class, event -> strings.add(event.getPayload()));
        bus.subscribe(Integer.class, Runnable::run, event -> numbers.add(event.getPayload()));

        // Published before dispatch, so the event waits in the pending queue.
        bus.publish(new Event<>(String.class, "early"));
        assertTrue("held until dispatch", strings.isEmpty());

        // Dispatch flushes the held event, and afterwards publish delivers immediately. Both
        // strings therefore arrive in publish order, while the Integer subscriber gets nothing.
        bus.dispatchPendingEvents();
        bus.publish(new Event<>(String.class, "late"));
        assertEquals(List.of("early", "late"), strings);
        assertTrue(numbers.isEmpty());
    }

    @Test
    public void theConnectorIsOneForTheProcessAndFollowsTheDataCollectionDefault() {
        EventBus bus = new EventBus(Runnable::run);
        // Dispatching first lets the later publishes reach the connector's subscriber at once.
        bus.dispatchPendingEvents();
        AnalyticsConnector connector = AnalyticsConnectorImpl.getInstance(FirebaseApp.getInstance(), app(), bus);
        // A second call with a different bus still returns the first connector.
        assertSame(connector, AnalyticsConnectorImpl.getInstance(FirebaseApp.getInstance(), app(), new EventBus(Runnable::run)));

        AppMeasurement measurement = AppMeasurement.getInstance(app(), new Bundle());
        assertTrue(measurement.isMeasurementEnabled());
        bus.publish(new Event<>(DataCollectionDefaultChange.class, new DataCollectionDefaultChange(false)));
        assertFalse(measurement.isMeasurementEnabled());
        bus.publish(new Event<>(DataCollectionDefaultChange.class, new DataCollectionDefaultChange(true)));
        assertTrue(measurement.isMeasurementEnabled());
    }
}
