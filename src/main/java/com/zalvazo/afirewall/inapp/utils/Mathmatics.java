package com.zalvazo.afirewall.inapp.utils;

/**
 * Checks whether a text is a whole number that fits the type (null is none).
 */
public class Mathmatics {

    public static boolean isInteger(String value) {
        try {
            Integer.parseInt(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static boolean isLong(String value) {
        try {
            Long.parseLong(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
