package com.zalvazo.afirewall.inapp.mms.transaction;

/**
 * The type that Observer.update is told of; nothing in the app attaches observers to one.
 */
public abstract class Observable {
}
