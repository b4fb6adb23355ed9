/*
 * Wraps a subscriber in an anonymous Subscriber built with the actual one as its parent, so the
 * two share subscriptions, and forwards every onNext, onError and onCompleted unchanged.
 */
package reactive.serialized;

import rx.Subscriber;

public abstract class SubscriberBridge {

    public static Subscriber wrap(final Subscriber actual) {
        var bridge = new Subscriber(actual) {
            @Override
            public void onCompleted() {
                actual.onCompleted();
            }

            @Override
            public void onError(Throwable e) {
                actual.onError(e);
            }

            @Override
            public void onNext(Object t){
                actual.onNext(t);
            }
        };
        return bridge;
    }
}
