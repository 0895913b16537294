package com.zalvazo.afirewall.inapp.mms.transaction;

import java.util.ArrayList;

/**
 * An object that tells the Observers attached to it when it changes.
 */
public abstract class Observable {
    private final ArrayList<Observer> mObservers = new ArrayList<Observer>();

    public void attach(Observer observer) {
        mObservers.add(observer);
    }

    public void detach(Observer observer) {
        mObservers.remove(observer);
    }

    public void notifyObservers() {
        for (Observer observer : new ArrayList<Observer>(mObservers)) {
            observer.update(this);
        }
    }
}
