/*
 * Observer for Bus events: callOnReceive forwards the type and the optional data to onReceive
 * through Observer.dispatch, so the constructor flag picks the thread.
 */
package im.getsocial.sdk.core.observers;

import im.getsocial.sdk.core.events.Event;

public abstract class EventObserver extends Observer {
    public EventObserver(boolean onMainThread) {
        super(onMainThread);
    }

    public void callOnReceive(final Event.Type eventType, final Object data) {
        dispatch(new Runnable() {
            public void run() {
                onReceive(eventType, data);
            }
        });
    }

    public abstract void onReceive(Event.Type eventType, Object data);
}
