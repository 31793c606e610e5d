package com.github.johnpersano.supertoasts.library.utils;

import android.graphics.Color;

/**
 * Stand-in for SuperToasts' PaletteUtils (not served by any registry): turns an "RRGGBB" hex
 * string into an opaque colour.
 */
public final class PaletteUtils {
    private PaletteUtils() {
    }

    public static int getSolidColor(String color) {
        return Color.parseColor("#" + color);
    }
}
