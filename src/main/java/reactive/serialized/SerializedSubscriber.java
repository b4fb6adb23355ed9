/*
 * Serializes calls to a wrapped Observer when onNext, onCompleted and onError may come from
 * several threads. The first caller claims the emitting flag and delivers directly. Callers that
 * find the flag taken queue their notification as a NotificationLite value in a Buffer. The onNext
 * caller holding the flag then drains the buffer in batches until it finds none left. terminated
 * stops all further input once a terminal event or a delivery failure has been seen.
 */
package reactive.serialized;

import rx.Observer;
import rx.exceptions.Exceptions;
import rx.exceptions.OnErrorThrowable;
import rx.internal.operators.NotificationLite;

public class SerializedSubscriber implements Observer {

    private final Observer actual;
    /**
     * Guarded by this and true while one thread is delivering; onCompleted and onError never reset
     * it, since terminated already blocks later calls.
     */
    private boolean emitting;
    private Buffer queue;
    /**
     * Volatile so the unlocked early check can skip the lock after termination; the check is
     * repeated under the lock because another thread may terminate in between.
     */
    private volatile boolean terminated;

    public SerializedSubscriber(Observer actual) {
        this.actual = actual;
    }

    @Override
    public void onCompleted() {
        if (terminated) {
            return;
        }
        synchronized (this) {
            if (terminated) {
                return;
            }
            // Set before queuing, so later onNext calls are dropped even while the completion
            // waits in the queue; the draining thread delivers it after the items queued ahead of
            // it.
            terminated = true;
            if (emitting) {
                var q = queue;
                if (q == null) {
                    q = new Buffer();
                    queue = q;
                }
                q.add(NotificationLite.completed());
                return;
            }
            emitting = true;
        }
        actual.onCompleted();
    }

    @Override
    public void onError(Throwable e) {
        // Fatal errors are rethrown at once, before any termination state changes.
        Exceptions.throwIfFatal(e);
        if (terminated) {
            return;
        }
        synchronized (this) {
            if (terminated) {
                return;
            }
            terminated = true;
            if (emitting) {
                var q = queue;
                if (q == null) {
                    q = new Buffer();
                    queue = q;
                }
                q.add(NotificationLite.error(e));
                return;
            }
            emitting = true;

        }
        actual.onError(e);
    }

    @Override
    public void onNext(Object t) {
        if (terminated) {
            return;
        }
        synchronized (this) {
            if (terminated) {
                return;
            }
            if (emitting) {
                var q = queue;
                if (q == null) {
                    q = new Buffer();
                    queue = q;
                }
                q.add(NotificationLite.next(t));
                return;
            }
            emitting = true;
        }
        try {
            actual.onNext(t);
        } catch (Throwable e) {
            // A throwing onNext ends the stream: throwOrReport rethrows fatal errors and otherwise
            // sends the error, with t attached, to actual.onError.
            terminated = true;
            Exceptions.throwOrReport(e, actual, t);
            return;
        }
        // Each pass takes the whole buffer under the lock and replays it outside, so producers can
        // keep queuing into a fresh buffer; emitting is cleared only when a pass finds no buffer,
        // under the same lock producers use.
        for (; ; ) {
            Buffer localQueue;
            synchronized (this) {
                var q = queue;
                if (q == null) {
                    emitting = false;
                    break;
                }
                queue = null;
                localQueue = q;
            }
            // The array's capacity is larger than its size, so the loop stops at the first null
            // slot, where the queued items end.
            for (var localVar : localQueue.items) {
                if (localVar == null) {
                    break;
                }
                try {
                    // accept returns true after delivering a completed or error notification, and
                    // nothing is delivered after that.
                    if (NotificationLite.accept(actual, localVar)) {
                        terminated = true;
                        return;
                    }
                } catch (Throwable e) {
                    this.terminated = true;
                    Exceptions.throwIfFatal(e);
                    actual.onError(OnErrorThrowable.addValueAsLastCause(e, t));
                    return;
                }
            }
        }
    }

    /**
     * Growable array buffer without synchronization.
     */
    static final class Buffer {
        /**
         * Allocated lazily with 16 slots; only the first size entries are filled.
         */
        Object[] items;
        int size;

        public void add(Object
                                o) {
            int s = size;
            Object[] array = items;
            if (array == null) {
                array = new Object[16];
                items = array;
            } else if (s == array.length) {
                // For example, capacity goes from 16 to 20, then 25, then 31; s >> 2 is never zero
                // here because capacity starts at 16.
                Object[] newArray = new Object[s + (s >> 2)]; // grow by 25%
                System.arraycopy(array, 0, newArray, 0, s);
                items = newArray;
                array = newArray;
            }
            array[s] = o;
            size = s + 1;
        }
    }

}
