// Stand-in for the embedded messaging app's object factory (com.android.messaging.Factory), which no
// registry serves: holds the application context the module works in and frees its caches.
package com.android.messaging;

import android.content.Context;

import com.android.messaging.ui.ConversationDrawables;

public class Factory {
    private static Factory sInstance;
    private final Context mApplicationContext;

    private Factory(final Context context) {
        mApplicationContext = context.getApplicationContext();
    }

    static void init(final Context context) {
        sInstance = new Factory(context);
    }

    public static Factory get() {
        return sInstance;
    }

    public Context getApplicationContext() {
        return mApplicationContext;
    }

    public void reclaimMemory() {
        ConversationDrawables.get().clear();
    }
}
