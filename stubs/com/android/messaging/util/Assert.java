// Stand-in for the embedded messaging app's assertion helper (com.android.messaging.util.Assert),
// which no registry serves.
package com.android.messaging.util;

public class Assert {
    public static void notNull(final Object obj) {
        if (obj == null) {
            throw new IllegalStateException("Expected value to be non-null");
        }
    }
}
