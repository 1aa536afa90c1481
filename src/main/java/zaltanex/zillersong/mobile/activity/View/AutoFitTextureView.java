package zaltanex.zillersong.mobile.activity.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;

/**
 * A {@link TextureView} that can be adjusted to a specified aspect ratio.
 */
public class AutoFitTextureView extends TextureView {

    /**
     * A ratio of 0 (the default, or set explicitly) means no ratio, and onMeasure then takes the
     * full size it is offered.
     */
    private int mRatioWidth = 0;
    private int mRatioHeight = 0;

    public AutoFitTextureView(final Context context) {
        this(context, null);
    }

    public AutoFitTextureView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoFitTextureView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Sets the aspect ratio for this view. The size of the view will be measured based on the ratio
     * calculated from the parameters. Note that the actual sizes of parameters don't matter, that
     * is, calling setAspectRatio(2, 3) and setAspectRatio(4, 6) make the same result.
     *
     * @param width  Relative horizontal size
     * @param height Relative vertical size
     */
    public void setAspectRatio(final int width, final int height) {
        // Zero is accepted and switches the ratio off; only negatives are rejected.
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("Size cannot be negative.");
        }
        mRatioWidth = width;
        mRatioHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int width = View.MeasureSpec.getSize(widthMeasureSpec);
        final int height = View.MeasureSpec.getSize(heightMeasureSpec);
        int reWidth, reHeight, ofsetW, ofsetH;
        if (0 == mRatioWidth || 0 == mRatioHeight) {
            setMeasuredDimension(width, height);
            setTranslationX(0);
            setTranslationY(0);
        } else {
            // The view grows until it covers the offered area at the set ratio, and is shifted
            // back by half the overflow to stay centred. For example, 1080x1920 offered at ratio
            // 3:4 gives 1440x1920 with setX(-180). Integer division truncates.
            if (width < height * mRatioWidth / mRatioHeight) {
                reWidth = height * mRatioWidth / mRatioHeight;
                reHeight = height;
                ofsetW = ((height * mRatioWidth / mRatioHeight) - width) / 2;
                setMeasuredDimension(reWidth, reHeight);
                setX(ofsetW * -1);
                setTranslationY(0);
            } else {
                reWidth = width;
                reHeight = width * mRatioHeight / mRatioWidth;
                ofsetH = ((width * mRatioHeight / mRatioWidth) - height) / 2;
                setMeasuredDimension(reWidth, reHeight);
                setY(ofsetH * -1);
                setTranslationX(0);
            }
        }
    }
}
