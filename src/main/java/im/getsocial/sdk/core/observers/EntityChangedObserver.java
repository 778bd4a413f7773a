/*
 * Observer for session entity changes: callOnEntityChanged packs the entity type and the before
 * and after entities into a Runnable, which Observer.dispatch runs on the chosen thread.
 */
package im.getsocial.sdk.core.observers;

import im.getsocial.sdk.core.Session;

public abstract class EntityChangedObserver extends Observer {
    public EntityChangedObserver(boolean onMainThread) {
        super(onMainThread);
    }

    public void callOnEntityChanged(final Session.Entity.Type type, final Session.Entity before, final Session.Entity after) {
        dispatch(new Runnable() {
            public void run() {
                onEntityChanged(type, before, after);
            }
        });
    }

    protected abstract void onEntityChanged(Session.Entity.Type type, Session.Entity before, Session.Entity after);
}
