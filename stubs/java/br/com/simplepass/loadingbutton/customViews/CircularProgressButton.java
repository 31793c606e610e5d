package br.com.simplepass.loadingbutton.customViews;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;

import com.google.android.material.button.MaterialButton;

/**
 * Stand-in for the loading-button library (not served by any registry): a button that shows it
 * is loading, then a result colour and icon, then goes back to how it was.
 */
public class CircularProgressButton extends MaterialButton {
    private CharSequence idleText;
    private ColorStateList idleTint;

    public CircularProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAnimation() {
        idleText = getText();
        idleTint = getBackgroundTintList();
        setEnabled(false);
        setText("…");
    }

    public void doneLoadingAnimation(int fillColor, Bitmap icon) {
        setBackgroundTintList(ColorStateList.valueOf(fillColor));
        setText("");
        setIcon(icon == null ? null : new BitmapDrawable(getResources(), icon));
    }

    public void revertAnimation() {
        setIcon(null);
        setBackgroundTintList(idleTint);
        setText(idleText);
        setEnabled(true);
    }
}
