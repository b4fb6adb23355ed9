/*
 * Subscriber that passes each event to a SerializedSubscriber wrapping the actual subscriber, so
 * concurrent calls reach it one at a time.
 */
package reactive.serialized;

import rx.Observer;
import rx.Subscriber;

public class SafeSubscriber extends Subscriber {

    private final Observer observer;

    public SafeSubscriber(final Subscriber actual) {
        this(actual, true);
    }

    @Override
    public void onCompleted() {
        observer.onCompleted();

    }

    @Override
    public void onError(final Throwable e) {
        observer.onError(e);

    }

    @Override
    public void onNext(final Object t) {
        observer.onNext(t);
    }

    public SafeSubscriber(final Subscriber actual,
                          boolean shareSubscriptions) {
        // The boolean decides whether this subscriber shares the actual subscriber's subscription
        // list; the one-argument constructor passes true.
        super(actual, shareSubscriptions);
        observer = new SerializedSubscriber(actual);
    }

}
