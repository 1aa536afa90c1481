package zaltanex.zillersong.mobile.activity.Util;

/**
 * Glide transformation that draws the image with rounded corners, radius and margin in pixels.
 * The drawing and the cache key are glide-transformations'; CornerType is its enum.
 */
public class RoundedCornersTransformation extends jp.wasabeef.glide.transformations.RoundedCornersTransformation {

    public RoundedCornersTransformation(int radius, int margin, CornerType cornerType) {
        super(radius, margin, cornerType);
    }
}
