/*
 * Process-wide event hub: callers register or unregister observers and post objects, and each post
 * is delivered through one shared MessageObservable to whichever observers are registered at that
 * moment.
 */
package com.nordenor.sign.tool.maintool;

import java.util.Observer;

public class EventBadgeItem {
    private static EventBadgeItem sInstance;
    private MessageObservable observable = new MessageObservable();

    /**
     * Creates the single instance lazily; the second null check inside the lock keeps two threads
     * that both saw null from each building one.
     */
    public static EventBadgeItem getInstance() {
        if (sInstance == null) {
            synchronized (EventBadgeItem.class) {
                if (sInstance == null) {
                    sInstance = new EventBadgeItem();
                }
            }
        }
        return sInstance;
    }


    private EventBadgeItem() {
    }

    public void register(Observer observer) {
        observable.addObserver(observer);
    }

    public void unregister(Observer observer) {
        observable.deleteObserver(observer);
    }

    public void post(Object object) {
        observable.postNewPublication(object);
    }

}
