/*
 * Listens for the outcome of an OperationBase. OperationHandler calls callOnSuccess or
 * callOnFailure, and each wraps the matching abstract hook in a Runnable for the inherited
 * dispatch, so subclasses implement only the two hooks.
 */
package im.getsocial.sdk.core.observers;

import im.getsocial.sdk.core.operation.OperationBase;

public abstract class OperationObserver extends Observer {
    public OperationObserver(boolean onMainThread) {
        super(onMainThread);
    }

    public void callOnSuccess(final OperationBase operation) {
        dispatch(new Runnable() {
            public void run() {
                onSuccess(operation);
            }
        });
    }

    public void callOnFailure(final OperationBase operation) {
        dispatch(new Runnable() {
            public void run() {
                onFailure(operation);
            }
        });
    }

    protected abstract void onSuccess(OperationBase operation);

    protected abstract void onFailure(OperationBase operation);
}
