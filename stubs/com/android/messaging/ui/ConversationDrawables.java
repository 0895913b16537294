// Stand-in for the embedded messaging app's shared conversation drawables
// (com.android.messaging.ui.ConversationDrawables), which no registry serves: keeps the default contact
// picture, loaded again from the current resources on request and dropped when memory is reclaimed.
package com.android.messaging.ui;

import android.graphics.drawable.Drawable;

import com.android.messaging.Factory;
import com.zalvazo.afirewall.inapp.R;

public class ConversationDrawables {
    private static ConversationDrawables sInstance;
    private Drawable mDefaultPersonAvatar;

    public static ConversationDrawables get() {
        if (sInstance == null) {
            sInstance = new ConversationDrawables();
        }
        return sInstance;
    }

    /** Reloads the drawables, e.g. after a configuration change gave other resources. */
    public void updateDrawables() {
        mDefaultPersonAvatar = Factory.get().getApplicationContext().getResources()
                .getDrawable(R.drawable.ic_contact_picture, null);
    }

    public void clear() {
        mDefaultPersonAvatar = null;
    }
}
