/*
 * Marks itself changed, then pushes the given object to every registered observer.
 */
package com.nordenor.sign.tool.maintool;

import java.util.Observable;

public class BadgeItemObservable extends Observable {
    public void postNewPublication(Object object) {
        setChanged();
        notifyObservers(object);
    }
}
