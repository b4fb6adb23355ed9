/*
 * setChanged must come before notifyObservers, because Observable skips notification unless its
 * changed flag is set.
 */
package com.nordenor.sign.tool.maintool;

import java.util.Observable;

public class MessageObservable extends Observable {
    public void postNewPublication(Object object) {
        setChanged();
        notifyObservers(object);
    }
}
