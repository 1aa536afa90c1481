/*
 * Blurs a view by setting a RenderEffect on Android 12 (API 31) or newer. The Bitmap variant
 * returns the same image it receives.
 */
package zaltanex.zillersong.mobile.activity.Util;

import android.graphics.Bitmap;
import android.graphics.RenderEffect;
import android.graphics.Shader;
import android.os.Build;
import android.view.View;

public class BlurBuilder {
    public static Bitmap blur(Bitmap image, float radius) {
        return image;
    }

    public static void applyBlur(View view, float radius) {
        // On older versions nothing happens and the view stays sharp. CLAMP repeats edge pixels,
        // so the blur does not darken the borders.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) { // API 31+
            RenderEffect renderEffect = RenderEffect.createBlurEffect(radius, radius, Shader.TileMode.CLAMP);
            view.setRenderEffect(renderEffect);
        }
    }
}
