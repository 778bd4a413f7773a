/*
 * The owner and the hold count are guarded by the object's own monitor. lock waits until the lock
 * is free or already held by the caller, and unlock counts holds down.
 */
package im.getsocial.sdk.core.util;

/**
 * A re-entrant lock whose ownership can be handed to another thread. The id names the caller in
 * the log only. unlock releases a hold whichever thread calls it, so a thread that was handed the
 * lock can give it back and release it.
 */
public class TransferableLock {
    private Thread owner;
    private int holds;

    public synchronized void lock(String id) {
        Thread current = Thread.currentThread();
        // The owning thread passes straight through, so nested calls only raise the count: locking
        // twice gives holds 2, and two unlocks are needed.
        while (owner != null && owner != current) {
            try {
                wait();
            } catch (InterruptedException e) {
                Log.w("TransferableLock", id + " interrupted while waiting");
            }
        }
        owner = current;
        holds++;
    }

    public synchronized void unlock(String id) {
        if (holds == 0) {
            Log.w("TransferableLock", id + " unlocked a lock that is not held");
            return;
        }
        // Ownership clears only when the last hold goes, and only then are the waiting threads
        // woken.
        if (--holds == 0) {
            owner = null;
            notifyAll();
        }
    }

    public synchronized void transfer(Thread thread) {
        // Only the owner changes here; the hold count carries over to the new thread, and waiters
        // wake up to check again who owns the lock.
        owner = thread;
        notifyAll();
    }
}
