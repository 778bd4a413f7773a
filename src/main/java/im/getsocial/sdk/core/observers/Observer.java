/*
 * Picks the thread for an observer callback. When onMainThread is set and the caller is off the
 * main thread, the Runnable is posted to one shared main-looper Handler; otherwise it runs at once
 * on the caller's thread.
 */
package im.getsocial.sdk.core.observers;

import android.os.Handler;
import android.os.Looper;

/**
 * Base of the observers: the flag given to the constructor says whether the callback runs on the
 * main thread. Without it, the callback runs on the thread that reports.
 */
public abstract class Observer {
    private static Handler mainHandler;
    private final boolean onMainThread;

    protected Observer(boolean onMainThread) {
        this.onMainThread = onMainThread;
    }

    protected void dispatch(Runnable runnable) {
        // A call already on the main thread runs synchronously, so the callback has finished by
        // the time dispatch returns.
        if (onMainThread && Looper.myLooper() != Looper.getMainLooper()) {
            synchronized (Observer.class) {
                // The shared Handler is created lazily, under the class lock.
                if (mainHandler == null) {
                    mainHandler = new Handler(Looper.getMainLooper());
                }
            }
            mainHandler.post(runnable);
        } else {
            runnable.run();
        }
    }
}
