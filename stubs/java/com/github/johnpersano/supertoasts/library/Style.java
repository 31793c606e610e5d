package com.github.johnpersano.supertoasts.library;

/**
 * Stand-in for SuperToasts' Style (not served by any registry): the type and duration constants
 * the app passes to SuperActivityToast.
 */
public class Style {
    public static final int TYPE_STANDARD = 1;
    public static final int DURATION_LONG = 3500;
}
