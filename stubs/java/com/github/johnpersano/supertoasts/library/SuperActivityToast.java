package com.github.johnpersano.supertoasts.library;

import android.content.Context;
import android.widget.Toast;

/**
 * Stand-in for SuperToasts' SuperActivityToast (not served by any registry): keeps the text and
 * duration it is given and shows them as an android.widget.Toast. Colours, progress and
 * animations are accepted and not drawn.
 */
public class SuperActivityToast {
    private final Context context;
    private CharSequence text = "";
    private int duration = Toast.LENGTH_SHORT;
    private Toast toast;

    public SuperActivityToast(Context context, int type) {
        this.context = context;
    }

    public static SuperActivityToast create(Context context, Style style, int type) {
        return new SuperActivityToast(context, type);
    }

    public SuperActivityToast setText(CharSequence text) {
        this.text = text;
        return this;
    }

    public SuperActivityToast setDuration(int duration) {
        this.duration = duration >= Style.DURATION_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
        return this;
    }

    public SuperActivityToast setColor(int color) {
        return this;
    }

    public SuperActivityToast setIndeterminate(boolean indeterminate) {
        // An indeterminate toast stays up as long as a toast can, or until dismiss().
        if (indeterminate) duration = Toast.LENGTH_LONG;
        return this;
    }

    public SuperActivityToast setProgressIndeterminate(boolean indeterminate) {
        return this;
    }

    public SuperActivityToast setProgressBarColor(int color) {
        return this;
    }

    public SuperActivityToast setAnimations(int animations) {
        return this;
    }

    public void show() {
        toast = Toast.makeText(context, text, duration);
        toast.show();
    }

    public void dismiss() {
        if (toast != null) toast.cancel();
    }
}
