package com.pelvolor.apps.mediaguide.util;

import android.content.Context;

/**
 * Converts density-independent sizes to pixels for the current screen.
 */
public class DisplayUtils {

    public static float densityPixelsToPixels(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
