/*
 * Base of every operation: a subclass's execute builds a request and hands it to run, which runs
 * it, keeps it and returns whether it succeeded.
 */
package im.getsocial.sdk.core.operation;

import im.getsocial.sdk.core.communication.GetSocialCommunication;
import im.getsocial.sdk.core.observers.OperationObserver;

/**
 * One piece of work, mostly a request to the server. execute() returns whether it succeeded.
 */
public abstract class OperationBase {
    /**
     * Set by run to the last request so subclasses can read its response; null before run.
     */
    public GetSocialCommunication communication;
    private OperationObserver observer;

    public void setObserver(OperationObserver observer) {
        this.observer = observer;
    }

    public OperationObserver getObserver() {
        return observer;
    }

    protected abstract boolean execute() throws Exception;

    /**
     * Runs the request and reports whether the server accepted it.
     */
    protected boolean run(GetSocialCommunication communication) {
        this.communication = communication;
        communication.run();
        return communication.isSuccessful();
    }
}
