/*
 * Process-wide event bus keyed by Event.Type. An observer registers for several types at once and
 * is held by a weak reference. fireEvent copies the live observers under the lock, pruning cleared
 * references, and calls them outside it, so a callback may add or remove observers. Each
 * observer's own dispatch decides which thread its callback runs on.
 */
package im.getsocial.sdk.core.events;

import im.getsocial.sdk.core.observers.EventObserver;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

/**
 * Hands events to the observers added for their type. Observers are held weakly, so one that
 * nobody else holds can be collected; removeObserver stops delivery at once.
 */
public class Bus {
    private static final Bus instance = new Bus();

    private final EnumMap<Event.Type, List<WeakReference<EventObserver>>> observers = new EnumMap<>(Event.Type.class);

    public static Bus getInstance() {
        return instance;
    }

    public synchronized void addObserverFor(Event.Type[] eventTypes, EventObserver observer) {
        for (Event.Type eventType : eventTypes) {
            List<WeakReference<EventObserver>> list = observers.get(eventType);
            if (list == null) {
                observers.put(eventType, list = new ArrayList<>());
            }
            // Adding the same observer twice for a type delivers each event to it twice.
            list.add(new WeakReference<>(observer));
        }
    }

    public synchronized void removeObserver(EventObserver observer) {
        for (List<WeakReference<EventObserver>> list : observers.values()) {
            for (int i = list.size() - 1; i >= 0; i--) {
                // Compares by identity; cleared references never match here and are pruned later
                // by fireEvent.
                if (list.get(i).get() == observer) {
                    list.remove(i);
                }
            }
        }
    }

    public void fireEvent(Event.Type eventType) {
        fireEvent(eventType, null);
    }

    public void fireEvent(Event.Type eventType, Object data) {
        List<EventObserver> receivers = new ArrayList<>();
        synchronized (this) {
            List<WeakReference<EventObserver>> list = observers.get(eventType);
            if (list == null) {
                return;
            }
            // Walking backwards keeps the indices valid across removals, and inserting at 0
            // restores registration order.
            for (int i = list.size() - 1; i >= 0; i--) {
                EventObserver observer = list.get(i).get();
                if (observer == null) {
                    list.remove(i);
                } else {
                    receivers.add(0, observer);
                }
            }
        }
        for (EventObserver observer : receivers) {
            observer.callOnReceive(eventType, data);
        }
    }
}
