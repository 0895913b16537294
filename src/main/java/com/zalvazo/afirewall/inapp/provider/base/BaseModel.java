package com.zalvazo.afirewall.inapp.provider.base;

/**
 * An interface representing a table row.
 */

public interface BaseModel {
}
