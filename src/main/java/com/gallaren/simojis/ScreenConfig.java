package com.gallaren.simojis;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class ScreenConfig {

    /**
     * Returns the window size in pixels as {width, height}.
     */
    public static int[] getWindowSize(Context context) {
        DisplayMetrics display = new DisplayMetrics();
        // Metrics of the default display, not of any one window's content view.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(display);
        // Width first: callers read [0] as width and [1] as height.
        return new int[]{display.widthPixels, display.heightPixels};
    }
}
