/*
 * Routes events to handlers registered per event class, running each handler on its own Executor.
 * Until dispatchPendingEvents is called, published events are only queued. That call replays the
 * queue once, and after it publish delivers immediately. The subscriber map and the pending queue
 * are guarded by the bus's own monitor.
 */
package com.google.firebase.components;

import com.google.android.gms.common.internal.Preconditions;
import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;
import com.google.firebase.events.Publisher;
import com.google.firebase.events.Subscriber;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

class EventBus
        implements Publisher, Subscriber {
    /**
     * Keyed by exact event class. The inner map is keyed by handler, so subscribing the same
     * handler again for a class replaces its executor rather than adding a second delivery.
     */
    private final Map<Class<?>, ConcurrentHashMap<EventHandler<Object>, Executor>> subscribers = new HashMap<>();
    // Holds events published before dispatchPendingEvents() runs; null once they have been dispatched
    private Queue<Event<?>> pendingEvents = new ArrayDeque<>();
    private final Executor defaultExecutor;

    EventBus(Executor executor) {
        this.defaultExecutor = executor;
    }

    /**
     * Returns the live entry set, whose weakly consistent iterator lets subscribe add handlers
     * while publish walks it outside the lock. Lookup uses event.getType() only, with no matching
     * of supertypes.
     */
    private synchronized Set<Map.Entry<EventHandler<Object>, Executor>> getSubscribersFor(Event<?> event) {
        Map<EventHandler<Object>, Executor> map = this.subscribers.get(event.getType());
        return map == null ? Collections.emptySet() : map.entrySet();
    }

    final void dispatchPendingEvents() {
        Queue<Event<?>> queue;
        // Taking the queue and nulling the field under the lock makes the replay happen once; a
        // second call finds null and does nothing. The drain runs after the lock is released, so
        // handlers are not submitted while the monitor is held.
        synchronized (this) {
            if (this.pendingEvents != null) {
                queue = this.pendingEvents;
                this.pendingEvents = null;
            } else {
                queue = null;
            }
        }
        if (queue != null) {
            Iterator<Event<?>> it = queue.iterator();
            while (it.hasNext()) {
                publish(it.next());
            }
        }
    }

    public void publish(Event<?> event) {
        Preconditions.checkNotNull(event);
        synchronized (this) {
            // While buffering, the event is only stored; once buffering has ended, it goes to each
            // matching handler through that handler's executor.
            if (this.pendingEvents != null) {
                this.pendingEvents.add(event);
                return;
            }
        }
        for (Map.Entry<EventHandler<Object>, Executor> entry : getSubscribersFor(event)) {
            entry.getValue().execute(() -> entry.getKey().handle((Event<Object>) event));
        }
    }

    @Override
    public <T> void subscribe(Class<T> cls, EventHandler<? super T> handler) {
        // Registers the handler with the executor given to the constructor.
        subscribe(cls, this.defaultExecutor, handler);
    }

    @Override
    public synchronized <T> void subscribe(Class<T> cls, Executor executor, EventHandler<? super T> handler) {
        Preconditions.checkNotNull(cls);
        Preconditions.checkNotNull(handler);
        Preconditions.checkNotNull(executor);
        if (!this.subscribers.containsKey(cls)) {
            this.subscribers.put(cls, new ConcurrentHashMap<>());
        }
        this.subscribers.get(cls).put((EventHandler<Object>) handler, executor);
    }
}
