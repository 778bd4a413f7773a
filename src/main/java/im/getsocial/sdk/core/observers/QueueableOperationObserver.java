/*
 * Adds a queued outcome to OperationObserver, reported like success and failure: callOnQueue wraps
 * the onQueue hook in a Runnable and passes it to the inherited dispatch.
 */
package im.getsocial.sdk.core.observers;

import im.getsocial.sdk.core.operation.OperationBase;

/**
 * An operation observer that is also told when its operation is queued instead of sent.
 */
public abstract class QueueableOperationObserver extends OperationObserver {
    public QueueableOperationObserver(boolean onMainThread) {
        super(onMainThread);
    }

    public void callOnQueue(final OperationBase operation) {
        dispatch(new Runnable() {
            public void run() {
                onQueue(operation);
            }
        });
    }

    protected abstract void onQueue(OperationBase operation);
}
