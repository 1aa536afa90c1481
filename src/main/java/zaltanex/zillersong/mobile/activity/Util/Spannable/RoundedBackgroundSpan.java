package zaltanex.zillersong.mobile.activity.Util.Spannable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.style.ReplacementSpan;
import android.util.TypedValue;

/******************************************************************************
 * 라운드 사각형 배경 위에 텍스트를 그리는 span
 ******************************************************************************/
public class RoundedBackgroundSpan extends ReplacementSpan {
    private int mSize;
    private int mBackgorundColor;
    private int mTextColor;
    private int mTextSizePx;
    private int mRadiusPx;
    private int mRightMarginPx;

    /**
     * textSizeDp is converted to pixels once, here. The radius and right margin are already in
     * pixels.
     */
    public RoundedBackgroundSpan(Context context, int backgoundColor, int textColor, int textSizeDp, int radiusPx, int rightMarginPx) {
        super();
        mBackgorundColor = backgoundColor;
        mTextColor = textColor;
        mTextSizePx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, textSizeDp, context.getResources().getDisplayMetrics());
        mRadiusPx = radiusPx;
        mRightMarginPx = rightMarginPx;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // draw() reuses this width, so getSize must have run for the same text first. The width is
        // measured with the same size and typeface that drawTagText draws with.
        Paint tagPaint = new Paint(paint);
        tagPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        tagPaint.setTextSize(mTextSizePx);
        mSize = (int) tagPaint.measureText(text, start, end) + mRightMarginPx; // 텍스트 폭 + 오른쪽 여백
        return mSize;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end,
                     float x, int top, int y, int bottom, Paint paint) {

        // The background is drawn first so the text is painted over it. The rect also reads font
        // metrics at the size and typeface that drawTagText draws with.
        drawTagRect(canvas, x, y, paint);
        drawTagText(canvas, text, x, start, end, y, paint);
    }

    /** 라운드 사각형 */
    private void drawTagRect(Canvas canvas, float x, int y, Paint paint) {

        /** 배경색 */
        paint.setColor(mBackgorundColor);

        paint.setAntiAlias(true);

        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        paint.setTextSize(mTextSizePx);

        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();

        /** rect */
        float strokeWidth = paint.getStrokeWidth();

        // The rect covers the text width without the right margin, and runs vertically from ascent
        // to descent around the baseline y.
        RectF rect = new RectF(
                x + strokeWidth + 0.5f,
                metrics.ascent + y,
                x + mSize + strokeWidth + 0.5f - mRightMarginPx,
                y + metrics.descent);

        canvas.drawRoundRect(rect, mRadiusPx, mRadiusPx, paint);
    }

    /** 텍스트 영역 */
    private void drawTagText(Canvas canvas, CharSequence text, float x, int start, int end, int y, Paint paint) {

        /** 폰트 스타일 */
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

        /** 텍스트크기 */
        paint.setTextSize(mTextSizePx);

        /** 텍스트색 */
        paint.setColor(mTextColor);

        /** 안티앨리어스 */
        paint.setAntiAlias(true);

        /** 텍스트 위치 Center */
        paint.setTextAlign(Paint.Align.CENTER);

        paint.getFontMetricsInt();

        /** 텍스트 그리기 */
        int centerTextX = (int)x + (mSize-mRightMarginPx)/2;
        String str = text.subSequence(start, end).toString();
        // Align.CENTER makes x the middle of the text, centered in the rect rather than in the
        // whole span: text width 40 with margin 8 gives mSize 48 and a center at x + 20.
        canvas.drawText(str, centerTextX, y-3, paint);
    }
}
