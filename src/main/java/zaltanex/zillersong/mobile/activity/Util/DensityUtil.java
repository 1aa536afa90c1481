package zaltanex.zillersong.mobile.activity.Util;

import android.content.Context;

/**
 * Whole-pixel sizes for layout parameters and padding.
 */
public class DensityUtil {

    /**
     * dp to pixels, rounded to the nearest pixel.
     */
    public static int dip2px(Context context, float dp) {
        return (int) (PixelConverter.convertDpToPixel(context, dp) + 0.5f);
    }

    /**
     * The display's width in pixels.
     */
    public static int getWidthInPx(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
