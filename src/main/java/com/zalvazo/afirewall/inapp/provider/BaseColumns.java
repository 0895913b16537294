package com.zalvazo.afirewall.inapp.provider;

/**
 * Column names shared by provider tables. _ID is the unique row key.
 */
public interface BaseColumns{
    /**
     * The unique key of a row
     */
    public static final String _ID = "_id";

    /**
     * The count of an entirety
     */
    public static final String _COUNT = "_count";
}
