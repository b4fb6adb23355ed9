/*
 * Keeps a one-way cancel flag under the object's own lock and passes it on to an optional listener
 * and to a lazily created Android CancellationSignal. cancel sets the flag once, then runs the
 * listener and cancels the signal outside the lock. Meanwhile a notifying flag makes
 * setOnCancelListener wait until that work finishes. A listener or signal attached after
 * cancellation is fired or cancelled at once, so late callers still see the cancel.
 */
package platform.compat;

import android.os.CancellationSignal;

public final class CancelHandle {
    private OnCancelListener listener;
    private boolean canceled;
    private Object cancellationSignal;
    private boolean notifying;

    public CancelHandle() {
    }

    public void setOnCancelListener(final OnCancelListener listener) {
        synchronized (this) {
            // Blocks while cancel runs its callbacks, so a listener swap cannot interleave with
            // the notification.
            awaitNotifying();
            // Re-setting the same listener returns early, so it is not called a second time after
            // a cancel.
            if (this.listener == listener) {
                return;
            }
            this.listener = listener;
            if (!canceled || listener == null) {
                return;
            }
        }
        // Called only after the lock is released, so a slow listener does not block other callers.
        listener.onCancel();
    }

    private void awaitNotifying() {
        // A loop because a wakeup can come before notifying is cleared; interrupts are swallowed
        // and waiting continues.
        while (notifying) {
            try {
                wait();
            } catch (final InterruptedException ignored) {
            }
        }
    }

    public void cancel() {
        final OnCancelListener listener;
        final Object cancellationSignal;
        synchronized (this) {
            // Only the first call has any effect; later calls return at once, even while the first
            // is still notifying.
            if (canceled) {
                return;
            }
            canceled = true;
            notifying = true;
            // Snapshots are taken under the lock so the callbacks can run without holding it.
            listener = this.listener;
            cancellationSignal = this.cancellationSignal;
        }

        try {
            if (listener != null) {
                listener.onCancel();
            }
            if (cancellationSignal != null) {
                ((CancellationSignal) cancellationSignal).cancel();
            }
        } finally {
            // Runs even if the listener throws, so waiting setters are always released.
            synchronized (this) {
                notifying = false;
                notifyAll();
            }
        }
    }

    public Object getCancellationSignal() {
        synchronized (this) {
            if (cancellationSignal == null) {
                final CancellationSignal signal = new CancellationSignal();
                cancellationSignal = signal;
                if (canceled) {
                    signal.cancel();
                }
            }
            return cancellationSignal;
        }
    }

    public boolean isCanceled() {
        synchronized (this) {
            return canceled;
        }
    }

    public interface OnCancelListener {
        void onCancel();
    }
}
