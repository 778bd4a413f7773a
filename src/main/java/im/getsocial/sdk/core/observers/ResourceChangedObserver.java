/*
 * Carries a bare change signal: callOnResourceChanged routes onResourceChanged through the
 * inherited dispatch and passes no details of the change.
 */
package im.getsocial.sdk.core.observers;

public abstract class ResourceChangedObserver extends Observer {
    public ResourceChangedObserver(boolean onMainThread) {
        super(onMainThread);
    }

    public void callOnResourceChanged() {
        dispatch(new Runnable() {
            public void run() {
                onResourceChanged();
            }
        });
    }

    protected abstract void onResourceChanged();
}
