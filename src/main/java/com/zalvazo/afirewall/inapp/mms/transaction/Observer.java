package com.zalvazo.afirewall.inapp.mms.transaction;

/**
 * Implemented by objects that are told through update when an Observable they watch changes.
 */
public interface Observer {
    /**
     * Called when the observed object changes.
     *
     * @param mixin the observable object.
     */
    public void update(Observable mixin);
}
