// Stand-in for the embedded messaging app's shared conversation drawables
// (com.android.messaging.ui.ConversationDrawables), which no registry serves: keeps the default contact
// picture drawn beside each conversation, loaded again from the current resources on request.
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

    public Drawable getDefaultPersonAvatar() {
        if (mDefaultPersonAvatar == null) {
            updateDrawables();
        }
        return mDefaultPersonAvatar;
    }

    public void clear() {
        mDefaultPersonAvatar = null;
    }
}
