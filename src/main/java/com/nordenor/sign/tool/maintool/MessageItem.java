package com.nordenor.sign.tool.maintool;

import java.util.Observer;

public class MessageItem {
    /**
     * Process-wide single instance; every post reaches every observer registered through it.
     */
    private static MessageItem sInstance;
    private MessageObservable observable = new MessageObservable();

    public static MessageItem getInstance() {
        if (sInstance == null) {
            synchronized (MessageItem.class) {
                // Second null test under the lock stops two threads that both saw null from each
                // creating an instance.
                if (sInstance == null) {
                    sInstance = new MessageItem();
                }
            }
        }
        return sInstance;
    }


    private MessageItem() {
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
