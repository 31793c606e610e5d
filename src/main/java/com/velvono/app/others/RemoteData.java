/*
 * Reads theme colors and an icon name from the remote configuration JSON supplied by
 * MainApplication. Each color falls back to the matching app color resource when its key is
 * absent.
 */
package com.velvono.app.others;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.velvono.app.MainApplication;
import com.velvono.app.R;

public final class RemoteData {

    public static int getLoaderColor(Context ctx){
        // The fallback turns the resource color into "#" plus its ARGB hex. For example, opaque
        // 0xFF6200EE becomes "#ff6200ee", which parseColor accepts. A remote value must also be in
        // a format parseColor accepts.
        return Color.parseColor(MainApplication.getRemoteData(ctx).optString("color_loader", "#"+Integer.toHexString(ContextCompat.getColor(ctx, R.color.colorSecondary))));
    }

    public static int getPrimaryColor(Context ctx){
        return Color.parseColor(MainApplication.getRemoteData(ctx).optString("color_primary", "#"+Integer.toHexString(ContextCompat.getColor(ctx, R.color.colorPrimary))));
    }
    public static int getVariantColor(Context ctx){
        return Color.parseColor(MainApplication.getRemoteData(ctx).optString("color_primary_variant", "#"+Integer.toHexString(ContextCompat.getColor(ctx, R.color.colorPrimaryVariant))));
    }
    public static int getSecondaryColor(Context ctx){
        return Color.parseColor(MainApplication.getRemoteData(ctx).optString("color_secondary", "#"+Integer.toHexString(ContextCompat.getColor(ctx, R.color.colorSecondary))));
    }

    /**
     * Returns the literal string "null" when the icon key is absent, so callers compare against
     * that string rather than checking for null.
     */
    public static String getIcon (Context ctx){
        Log.d("icon:", MainApplication.getRemoteData(ctx).optString("icon", "null"));
        return MainApplication.getRemoteData(ctx).optString("icon", "null");
    }

}
