package zaltanex.zillersong.mobile.activity.Util;

import android.content.Context;

/**
 * Dimension conversion for the tab views.
 */
public class DimensionUtil {

    public static float dpToPx(Context context, float dp) {
        return PixelConverter.convertDpToPixel(context, dp);
    }
}
