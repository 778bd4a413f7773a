/*
 * One shared handler runs operations and reports results. execute calls the operation's execute,
 * logs any thrown exception and turns it into a failure, then tells the operation's observer, if
 * one is set, of success or failure. sendOperation does the same on a pool thread.
 */
package im.getsocial.sdk.core.operation;

import im.getsocial.sdk.core.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs operations: execute on the calling thread, sendOperation in the background. Either way the
 * observer hears of the outcome, on the thread its flag names.
 */
public class OperationHandler {
    private static final OperationHandler instance = new OperationHandler();

    /**
     * At most four operations run at once; any more wait in the pool's queue.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(4);

    public static OperationHandler getInstance() {
        return instance;
    }

    public void execute(OperationBase operation) {
        boolean success;
        try {
            success = operation.execute();
        } catch (Exception e) {
            Log.e("OperationHandler", e, operation.getClass().getSimpleName() + " failed");
            success = false;
        }

        if (operation.getObserver() != null) {
            if (success) {
                operation.getObserver().callOnSuccess(operation);
            } else {
                operation.getObserver().callOnFailure(operation);
            }
        }
    }

    public void sendOperation(final OperationBase operation) {
        executor.execute(new Runnable() {
            public void run() {
                execute(operation);
            }
        });
    }
}
