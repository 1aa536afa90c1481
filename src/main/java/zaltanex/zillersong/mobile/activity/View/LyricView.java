/*
 * Draws karaoke lyrics as two stacked lines and fills the part already sung with a mask colour as
 * playback advances. An XTFManager delivers parse, timing and seek callbacks through XTFListener.
 * On a successful parse, onParseComplete builds the paints in init, then pre_calc measures every
 * lyric line twice, once per orientation paint, into two maps keyed by line index. Each lyric
 * event stores the event and its progress ratio, picks the lines for the top and bottom slots,
 * sets their vocal types and requests a redraw on the UI thread. onDraw shrinks each line to fit
 * the width, draws it as a path, then clips to the sung span and redraws that path in the mask
 * colour.
 */
package zaltanex.zillersong.mobile.activity.View;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

import co.kr.zaltanex.xtf.Beans.Lyrics;
import co.kr.zaltanex.xtf.Beans.XTFEvent;
import co.kr.zaltanex.xtf.XTF;
import co.kr.zaltanex.xtf.XTFException;

import java.util.HashMap;
import java.util.Map;

import zaltanex.zillersong.mobile.activity.Data.DrawableLyrics;
import zaltanex.zillersong.mobile.activity.R;
import zaltanex.zillersong.mobile.activity.Util.DensityUtil;
import zaltanex.zillersong.mobile.activity.Util.PixelConverter;
import zaltanex.zillersong.mobile.activity.Util.XTFListener;
import zaltanex.zillersong.mobile.activity.Util.XTFManager;

public class LyricView extends FrameLayout implements XTFListener {
    int mLyricsLine2Distance;
    int mSubLyricsLine1Distance;
    int mSubLyricsLine2Distance;
    /**
     * Lyric sizes in dp, converted to pixels by setTextSize and setBottomTextSize; the _J size is
     * used when the song is flagged Japanese.
     */
    public static final int LANDSCAPE_LYRIC_SIZE = 40;
    public static final int LANDSCAPE_LYRIC_SIZE_J = 36;
    public static final int PORTRAIT_LYRIC_SIZE = 26;
    /**
     * Base text colours per vocal type in ARGB: TEXT_COLOR_ALL is opaque white, while the man and
     * woman colours are white at alpha 0x80, so those lines look dimmer before they are masked.
     */
    public static final int TEXT_COLOR_ALL = 0xFFFFFFFF;
    public static final int TEXT_COLOR_WOMAN = 0x80ffffff;
    public static final int TEXT_COLOR_MAN = 0x80ffffff;

    /**
     * Mask colours drawn over the sung part of a line, chosen per vocal type by changeTextColor2;
     * DEFAULT_MASK_COLOR only seeds customMaskColor, which the common vocal type uses.
     */
    public static final int TEXT_MASK_COLOR_WOMAN = 0xFFffa5bd;
    public static final int TEXT_MASK_COLOR_MAN = 0xFFc8a6ff;
    public static final int DEFAULT_MASK_COLOR = 0XFFFFFFFF;
    public static final int TEXT_MASK_COLOR_ALL = 0xFFccff00;

    public static final int DEFAULT_TEXT_COLOR = Color.parseColor("#80ffffff");
    public static final int DEFAULT_TEXT_COLOR2 = Color.parseColor("#80ffffff");
    public static final int DEFAULT_SUB_TEXT_COLOR = 0XFFFFFFFF;
    public static final int DEFAULT_BACKGROUND_COLOR = 0x00000000;

    /**
     * NORMAL splits the view in half and alternates lines between the slots by parity;
     * UPPER_LINE_EMPHASIS splits at two thirds, always puts the current line on top and uses a
     * larger top size.
     */
    public enum Style {
        NORMAL, UPPER_LINE_EMPHASIS
    }

    /**
     * Mask colour for the common vocal type; changed by setTextColor or setMaskTextColor and
     * copied into the mask paint at draw time by changeTextColor2.
     */
    private int customMaskColor = DEFAULT_MASK_COLOR;

    private Style mStyle = Style.NORMAL;


    /**
     * Neither constructor creates the paints; they stay null until init runs from onParseComplete
     * or setShadow, and the paint setters below do nothing until then because each checks its
     * paint for null.
     */
    public LyricView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public LyricView(Context context) {
        super(context);
    }

    private float padding = 0;

    /**
     * Recreates every paint through getPaint, so colours, sizes and alignment set earlier are lost
     * and reapplied from the defaults here. The paints must exist before changeTextSize,
     * setTextAlign and the colour setters run, since those write into them. The mask paint takes
     * customMaskColor, so a mask colour chosen before init survives.
     */
    private void init(boolean mJapanSong) {
        padding = PixelConverter.convertDpToPixel(getContext(), 5);
        setBackgroundColor(DEFAULT_BACKGROUND_COLOR);


        mTopPaint = getPaint();
        mBottomPaint = getPaint();
        mTextPaint2 = getPaint();
        mMaskPaint = getPaint();

        // Must be assigned before the landscape size is chosen below and before changeTextSize,
        // both of which branch on it.
        this.mJapanSong = mJapanSong;
        mLandScapeTopPaint = getPaint();

        float size = 0;
        if(this.mJapanSong)
            size = PixelConverter.convertDpToPixel(getContext(), LANDSCAPE_LYRIC_SIZE_J);
        else
            size = PixelConverter.convertDpToPixel(getContext(), LANDSCAPE_LYRIC_SIZE);
        mLandScapeTopPaint.setTextSize(size);
        mLandScapeTopPaint.setColor(DEFAULT_TEXT_COLOR);
        mLandScapeTopPaint.setTextAlign(Paint.Align.CENTER);
        // Sizes the portrait paints and resets mOrientation to portrait; the landscape paint keeps
        // the size set just above.
        changeTextSize(PLAY_ORIENTATION_PORTRAIT);
        setTextAlign(Paint.Align.CENTER);
        setTextColor(DEFAULT_TEXT_COLOR, customMaskColor);
        setSubTextColor(DEFAULT_SUB_TEXT_COLOR);

    }

    /**
     * getPaint reads mUseShadow, so the flag is set first and init then rebuilds every paint with
     * or without the shadow layer. init is passed false here, which clears mJapanSong and selects
     * the non-Japanese landscape size.
     */
    public void setShadow(boolean isShadow) {
        mUseShadow = isShadow;
        init(false);
    }


    private TextPaint mTopPaint;
    private TextPaint mMaskPaint;
    private TextPaint mTextPaint2;
    private TextPaint mBottomPaint;
    private TextPaint mLandScapeTopPaint;
    /**
     * The two lines on screen: index 0 for the top slot, 1 for the bottom; null means onDraw draws
     * no lyrics.
     */
    private DrawableLyrics[] lyrics;
    /**
     * Measured lines keyed by line index, one map per orientation, filled by pre_calc; the
     * landscape map holds widths measured with mLandScapeTopPaint.
     */
    private Map<Integer, DrawableLyrics> mLyricsList, mLandScapeLyricsList;
    private XTFEvent mCurrentEvent;
    private float progress_ratio;

    /**
     * mOrientation is set before any size call because setTextSize and setBottomTextSize choose
     * their paint from it. In landscape both calls write mLandScapeTopPaint, so the bottom size
     * wins: 58 then 43 leaves it at 43 in UPPER_LINE_EMPHASIS. The sub text size changes only for
     * Japanese songs or the emphasis style, and an unknown orientation value changes nothing.
     */
    public void changeTextSize(int orientation) {
        switch (orientation) {
            case PLAY_ORIENTATION_PORTRAIT:
                mOrientation = PLAY_ORIENTATION_PORTRAIT;
                if (Style.NORMAL.equals(mStyle)) {
                    if (mJapanSong) {
                        setTextSize(PORTRAIT_LYRIC_SIZE);
                        setBottomTextSize(PORTRAIT_LYRIC_SIZE);
                        setSubTextSize(13);
                    } else {
                        setTextSize(PORTRAIT_LYRIC_SIZE);
                        setBottomTextSize(PORTRAIT_LYRIC_SIZE);
                    }

                } else if (Style.UPPER_LINE_EMPHASIS.equals(mStyle)) {
                    setTextSize(32);
                    setBottomTextSize(24);
                    setSubTextSize(12);
                }
                break;
            case PLAY_ORIENTATION_LANDSCAPE:
                mOrientation = PLAY_ORIENTATION_LANDSCAPE;

                if (Style.NORMAL.equals(mStyle)) {
                    if (mJapanSong) {
                        setTextSize(LANDSCAPE_LYRIC_SIZE_J);
                        setBottomTextSize(LANDSCAPE_LYRIC_SIZE_J);
                        setSubTextSize(18);
                    } else {
                        setTextSize(LANDSCAPE_LYRIC_SIZE);
                        setBottomTextSize(LANDSCAPE_LYRIC_SIZE);
                    }
                } else if (Style.UPPER_LINE_EMPHASIS.equals(mStyle)) {
                    setTextSize(58);
                    setBottomTextSize(43);
                    setSubTextSize(22);
                }
                break;
        }
    }

    /**
     * 그림이 그려질 영역
     */
    private Rect mRectTop;
    private Rect mRectBottom;
    /**
     * False until both rects have a positive height; onDraw recomputes the rects while it stays
     * false.
     */
    private boolean rectInited = false;

    /**
     * Splits the view into a top and a bottom drawing area: at half the height in NORMAL, at two
     * thirds in UPPER_LINE_EMPHASIS. Example: height 300 splits at 150 or 200.
     * Coordinates are local to this view, matching the canvas in onDraw.
     */
    public void setRectSize() {
        LOG2("WTF " + String.valueOf(getLeft()));
        int rectCenter = 0;
        if (mStyle.equals(Style.NORMAL)) {
            rectCenter = getHeight() / 2;
        } else if (mStyle.equals(Style.UPPER_LINE_EMPHASIS)) {
            rectCenter = getHeight() * 2 / 3;
        }

        mRectTop = new Rect(0, 0, getWidth(), rectCenter);
        mRectBottom = new Rect(0, rectCenter, getWidth(), getHeight());


        // A zero height, as before the first layout, leaves rectInited false so the next onDraw
        // retries.
        if (mRectTop.height() <= 0 || mRectBottom.height() <= 0)
            rectInited = false;
        else
            rectInited = true;

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setRectSize();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Reset first so the flag reflects only the rects built for the new size.
        rectInited = false;
        setRectSize();
        super.onSizeChanged(w, h, oldw, oldh);

    }

    /**
     * Values of mOrientation; any other value makes changeTextSize do nothing, and the size
     * getters and setters treat it as landscape.
     */
    static final int PLAY_ORIENTATION_LANDSCAPE = 1;
    static final int PLAY_ORIENTATION_PORTRAIT = 0;
    /**
     * Set by changeTextSize; decides which paints onDraw uses and which map setLines reads.
     */
    public int mOrientation = PLAY_ORIENTATION_PORTRAIT;
    private boolean mUseShadow = false;
    public boolean mJapanSong = false;

    public TextPaint getMaskPaint() {
        return mMaskPaint;
    }

    /**
     * Each call makes a new paint: the bundled bold font only on API 26 and later, where
     * Resources.getFont exists, otherwise the default typeface; plus a black shadow offset 5 px
     * right and down with radius 2, only if mUseShadow is already set.
     */
    private TextPaint getPaint() {
        TextPaint paint = new TextPaint();
        if (Build.VERSION.SDK_INT >= 26) {
            paint.setTypeface(getResources().getFont(R.font.notosans_bold));
        }

        paint.setStyle(Paint.Style.FILL);

        if (mUseShadow) {
            paint.setShadowLayer(2.0f, 5.0f, 5.0f, 0xFF000000);
        }

        return paint;
    }

    /**
     * 가사 텍스트 사이즈 , dp로 사용
     *
     * @param size
     */
    public void setTextSize(float size) {
        TextPaint targetPaint = null;

        if (mOrientation == PLAY_ORIENTATION_PORTRAIT) {
            targetPaint = mTopPaint;
        } else {
            targetPaint = mLandScapeTopPaint;
        }

        if (targetPaint != null) {
            // The mask paint gets the same size, though the mask drawing doesn't depend on it,
            // since it redraws paths already built with the line paints.
            size = PixelConverter.convertDpToPixel(getContext(), size);
            targetPaint.setTextSize(size);
            mMaskPaint.setTextSize(size);
        }
    }

    /**
     * 가사 텍스트 사이즈 , dp로 사용
     *
     * @param size
     */
    public void setBottomTextSize(float size) {

        TextPaint targetPaint = null;

        // In landscape the bottom line shares mLandScapeTopPaint with the top line, so this
        // overwrites any top size set before it.
        if (mOrientation == PLAY_ORIENTATION_PORTRAIT) {
            targetPaint = mBottomPaint;
        } else {
            targetPaint = mLandScapeTopPaint;
        }

        if (targetPaint != null) {
            size = PixelConverter.convertDpToPixel(getContext(), size);

            targetPaint.setTextSize(size);
            mMaskPaint.setTextSize(size);
        }
    }

    /**
     * 가사의 텍스트 사이즈, dp로 사용
     *
     * @return
     */
    public float getTextSize() {
        TextPaint targetPaint = null;

        if (mOrientation == PLAY_ORIENTATION_PORTRAIT) {
            targetPaint = mTopPaint;
        } else {
            targetPaint = mLandScapeTopPaint;
        }

        if (targetPaint != null) {
            float size = targetPaint.getTextSize();
            // Converted back to dp so the result can be fed straight into setTextSize, which
            // onDraw does when it shrinks a line.
            return PixelConverter.convertPixelsToDp(getContext(), size);
        }
        return 0;
    }

    /**
     * 가사의 텍스트 사이즈, dp로 사용
     *
     * @return
     */
    public float getBottomTextSize() {

        TextPaint targetPaint = null;

        if (mOrientation == PLAY_ORIENTATION_PORTRAIT) {
            targetPaint = mBottomPaint;
        } else {
            targetPaint = mLandScapeTopPaint;
        }

        if (targetPaint != null) {
            float size = targetPaint.getTextSize();
            return PixelConverter.convertPixelsToDp(getContext(), size);
        }
        return 0;
    }

    /**
     * 가사의 텍스트 길이를 반환
     *
     * @param lyrics
     * @return
     */
    public float getTextWidth(String lyrics) {

        TextPaint targetPaint = null;

        if (mOrientation == PLAY_ORIENTATION_PORTRAIT) {
            targetPaint = mTopPaint;
        } else {
            targetPaint = mLandScapeTopPaint;
        }

        if (targetPaint != null) {
            return targetPaint.measureText(lyrics);
        }
        return 0;
    }

    public float getBottomTextWidth(String lyrics) {
        if (mBottomPaint != null) {
            return mBottomPaint.measureText(lyrics);
        }
        return 0;
    }


    /**
     * 가사 텍스트 사이즈 , dp로 사용
     *
     * @param size
     */
    public void setSubTextSize(float size) {

        if (mTextPaint2 != null) {
            size = PixelConverter.convertDpToPixel(getContext(), size);
            mTextPaint2.setTextSize(size);
        }
    }

    /**
     * 가사 텍스트 색상ㅁ
     *
     * @param color
     * @param maskColor
     */
    public void setTextColor(int color, int maskColor) {

        // onDraw overwrites the top and bottom colours from the vocal type whenever it draws
        // lines, so the lasting effect here is the mask colour kept in customMaskColor.
        if (mTopPaint != null) {
            mTopPaint.setColor(color);
            mBottomPaint.setColor(color);
            mMaskPaint.setColor(maskColor);
            customMaskColor = maskColor;
        }
    }

    /**
     * Leaves mMaskPaint untouched; the new colour takes effect the next time a common-vocal line
     * is masked, when changeTextColor2 copies it into the mask paint.
     */
    public void setMaskTextColor(int maskColor) {
        customMaskColor = maskColor;
    }

    /**
     * 2번째 줄 가사 텍스트 색상
     *
     * @param color
     */
    public void setSubTextColor(int color) {
        if (mTextPaint2 != null) {
            mTextPaint2.setColor(color);
        }
    }

    /**
     * 가사 텍스트 정렬 옵션
     *
     * @param align
     */
    public void setTextAlign(Paint.Align align) {

        // These four paints are all created together in init, so checking mTopPaint alone covers
        // the others.
        if (mTopPaint != null) {
            mTopPaint.setTextAlign(align);
            mBottomPaint.setTextAlign(align);
            mTextPaint2.setTextAlign(align);
            mMaskPaint.setTextAlign(align);
        }
    }

    private XTFManager mManager;

    /**
     * Must run before lyrics arrive: pre_calc reports completion through mManager, setLines
     * returns early while it is null, and registering here is what routes the XTF callbacks below
     * to this view.
     */
    public void setXTFManager(XTFManager manager) {
        mManager = manager;
        mManager.addListsener(this);
    }

    /**
     * Requires init first, as the null paint check enforces. Builds two maps keyed 0 to size-1,
     * where size comes from xtf.lineErrorDetection; each line is measured once with the portrait
     * top paint and once with the landscape paint, at the base sizes init left them at, which is
     * what onDraw's scale factors assume. A line whose setDrawValues fails is logged but still
     * stored.
     */
    public void pre_calc(XTF xtf) throws XTFException {
        if (mTopPaint == null) {
            throw new XTFException(XTFException.CALCULATOR_NEED_PAINT);
        }
        mLyricsList = new HashMap<Integer, DrawableLyrics>();
        LOG("xtf line size = " + String.valueOf(xtf.getLineSize()));
        int size = xtf.lineErrorDetection(xtf.getLineCount());
        for (int i = 0; i < size; i++) {
            DrawableLyrics lyric = new DrawableLyrics(xtf.getLyricLine(i));
            if (!lyric.setDrawValues(mTopPaint)) {
                LOG("pre_calculate failed : line(" + i + ")");
            }

            LOG(lyric.getGASA());
            mLyricsList.put(i, lyric);
        }

        mLandScapeLyricsList = new HashMap<Integer, DrawableLyrics>();
        LOG("xtf line size = " + String.valueOf(xtf.getLineSize()));
        for (int i = 0; i < size; i++) {
            DrawableLyrics lyrics = new DrawableLyrics(xtf.getLyricLine(i));
            if (!lyrics.setDrawValues(mLandScapeTopPaint)) {
                LOG("pre_calculate failed : line(" + i + ")");
            }

            LOG(lyrics.getGASA());
            mLandScapeLyricsList.put(i, lyrics);
        }
        // Notifies through the manager, so setXTFManager must have been called; otherwise this
        // throws NullPointerException.
        mManager.onCalculateComplete(true);
    }

    /**
     * Fraction of the event elapsed at time, divided in float: start 1000, duration 500 and time
     * 1250 give 0.5, while a zero duration yields Infinity or NaN instead of an exception. The
     * event must not be null.
     */
    public void setLyric(XTFEvent event, int time) {

        mCurrentEvent = event;
        progress_ratio = (float) (time - mCurrentEvent.getStartTime()) / mCurrentEvent.getDuration();
    }

    public void setLines(XTFEvent event) {
        if (event == null || mManager == null) {
            return;
        }
        DrawableLyrics[] templyrics = new DrawableLyrics[2];
        if (mOrientation == PLAY_ORIENTATION_PORTRAIT) {

            if (Style.NORMAL.equals(mStyle)) {
                if (event.getLineNumber() % 2 == 0) {
                    templyrics[0] = mLyricsList.get(event.getLineNumber());
                    templyrics[1] = mLyricsList.get(event.getLineNumber() + 1);
                } else {
                    templyrics[0] = mLyricsList.get(event.getLineNumber() + 1);
                    templyrics[1] = mLyricsList.get(event.getLineNumber());
                }
            } else if (Style.UPPER_LINE_EMPHASIS.equals(mStyle)) {
                templyrics[0] = mLyricsList.get(event.getLineNumber());
                templyrics[1] = mLyricsList.get(event.getLineNumber() + 1);
            }
        } else {
            if (Style.NORMAL.equals(mStyle)) {
                if (event.getLineNumber() % 2 == 0) {
                    templyrics[0] = mLandScapeLyricsList.get(event.getLineNumber());
                    templyrics[1] = mLandScapeLyricsList.get(event.getLineNumber() + 1);
                } else {
                    templyrics[0] = mLandScapeLyricsList.get(event.getLineNumber() + 1);
                    templyrics[1] = mLandScapeLyricsList.get(event.getLineNumber());
                }
            } else if (Style.UPPER_LINE_EMPHASIS.equals(mStyle)) {
                templyrics[0] = mLandScapeLyricsList.get(event.getLineNumber());
                templyrics[1] = mLandScapeLyricsList.get(event.getLineNumber() + 1);
            }
        }
        lyrics = templyrics;
    }

    /**
     * With the pair gone, onDraw skips all lyric drawing until setLines or setPreviewLine fills it
     * again.
     */
    public void clearAll() {
        lyrics = null;
        invalidate();
    }

    private void showCounter(int count) {
        LOG("showCount : " + count);
    }


    @Override
    protected void onDraw(Canvas canvas) {

        // Covers draws that come before onMeasure or onSizeChanged had a usable size.
        if (!rectInited)

            setRectSize();

        if (lyrics != null && mCurrentEvent != null) {
            // The lyric size for this orientation; a shrunk line scales its mask by its ratio to it.
            int baseTextSize = mOrientation == PLAY_ORIENTATION_PORTRAIT ? PORTRAIT_LYRIC_SIZE : (mJapanSong ? LANDSCAPE_LYRIC_SIZE_J : LANDSCAPE_LYRIC_SIZE);
            float topScale = 1f;
            float bottomScale = 1f;
            // Each slot is drawn only when present; its vocal type, set in onXTFEvent, picks the
            // base colour.
            if (lyrics[0] != null) {
                changeTextColor(lyrics[0].getVocalType(), mTopPaint);
                String lineText = lyrics[0].getGASA();

                // Overflow is judged against the width DensityUtil reports, not this view's own
                // width.
                float screenWidth = DensityUtil.getWidthInPx(getContext());
                // 화면에 표시될 텍스트 크기 셋팅
                setTextSize(baseTextSize);
                float defTextSize = 0.9f;
                // 텍스트 사이즈가 프레임너비보다 크다면 계속 줄임
                if (getTextWidth(lineText) > screenWidth) {
                    // Each pass multiplies the current size by a smaller factor, 0.9, then 0.8,
                    // then 0.7, compounding: base 26 dp becomes 23.4, then 18.72, stopping once
                    // the line fits. topScale is then 18.72 / 26 = 0.72, which the mask uses to
                    // scale the widths pre_calc measured at the base size.
                    while (true) {
                        setTextSize(getTextSize() * defTextSize);
                        if (!(getTextWidth(lineText) > screenWidth)) {
                            break;
                        }
                        defTextSize = defTextSize - 0.1f;
                    }
                    topScale = getTextSize() / baseTextSize;
                }

                // Rect Top 을 baseline 으로 지정함. 텍스트가 그려질 위치(baseline을 가장 아래줄로)
                float baseline = mRectTop.top;
                mTextPaint2.getFontSpacing();
                // 2줄 가사면
                if (lyrics[0].getGASA2() != null && !"".equals(lyrics[0].getGASA2())) {
                    // 포트레이트 모드 일 때
                    if (mOrientation == PLAY_ORIENTATION_PORTRAIT) {
                        baseline = baseline + mTopPaint.getFontSpacing();
                        // pathTop is kept in a field because the mask step later redraws this
                        // exact outline, clipped to the sung span.
                        mTopPaint.getTextPath(lineText, 0, lineText.length(), mRectTop.centerX(), baseline + DensityUtil.dip2px(getContext(), 5), pathTop);
                        canvas.drawPath(pathTop, mTopPaint);
                        // 랜드쪽
                    } else {
                        // Landscape steps down a fixed 36 dp here instead of the paint's font
                        // spacing.
                        baseline = baseline + PixelConverter.convertDpToPixel(getContext(), 36);
                        mLandScapeTopPaint.getTextPath(lineText, 0, lineText.length(), mRectTop.centerX(), baseline + DensityUtil.dip2px(getContext(), 4), pathTop);
                        canvas.drawPath(pathTop, mLandScapeTopPaint);
                    }
                    // The second text line (GASA2) is drawn once with the sub paint and is never
                    // masked.
                    Path path = new Path();
                    if (mOrientation == PLAY_ORIENTATION_PORTRAIT) {
                        mTextPaint2.getTextPath(lyrics[0].getGASA2(), 0, lyrics[0].getGASA2().length(), mRectTop.centerX(), baseline + mTextPaint2.getFontSpacing() + DensityUtil.dip2px(getContext(), 6), path);
                    } else {
                        mTextPaint2.getTextPath(lyrics[0].getGASA2(), 0, lyrics[0].getGASA2().length(), mRectTop.centerX(), baseline + mTextPaint2.getFontSpacing() + DensityUtil.dip2px(getContext(), 4), path);
                    }

                    canvas.drawPath(path, mTextPaint2);

                    // 1줄 가사면
                } else if (mOrientation == PLAY_ORIENTATION_PORTRAIT) {
                    // A single line sits 26 dp past one font spacing, lower than the 5 dp used
                    // when a second line follows.
                    baseline = baseline + mTopPaint.getFontSpacing();
                    mTopPaint.getTextPath(lineText, 0, lineText.length(), mRectTop.centerX(), baseline + DensityUtil.dip2px(getContext(), 26), pathTop);
                    canvas.drawPath(pathTop, mTopPaint);
                } else {
                    baseline = baseline + PixelConverter.convertDpToPixel(getContext(), 40);
                    mLandScapeTopPaint.getTextPath(lineText, 0, lineText.length(), mRectTop.centerX(), baseline + DensityUtil.dip2px(getContext(), 0), pathTop);
                    canvas.drawPath(pathTop, mLandScapeTopPaint);
                }
            }

            // bottom rect

            if (lyrics[1] != null) {
                changeTextColor(lyrics[1].getVocalType(), mBottomPaint);
                String lineText = lyrics[1].getGASA();

                float screenWidth = DensityUtil.getWidthInPx(getContext());
                // 화면에 표시될 텍스트 크기 셋팅
                setBottomTextSize(baseTextSize);
                float defTextSize = 0.9f;
                // 텍스트 사이즈가 프레임너비보다 크다면 계속 줄임
                if (getBottomTextWidth(lineText) > screenWidth) {
                    while (true) {
                        setBottomTextSize(getBottomTextSize() * defTextSize);
                        if (!(getBottomTextWidth(lineText) > screenWidth)) {
                            break;
                        }
                        defTextSize = defTextSize - 0.1f;
                    }
                    bottomScale = getBottomTextSize() / baseTextSize;
                }


                // 아래 줄도 Rect Top 을 baseline 으로 지정함. 텍스트가 그려질 위치(baseline을 가장 아래줄로)
                float baseline = mRectTop.top;
                mTextPaint2.getFontSpacing();
                // 2줄 가사면
                if (lyrics[1].getGASA2() != null && !"".equals(lyrics[1].getGASA2())) {
                    // 포트레이트 모드 일 때
                    if (mOrientation == PLAY_ORIENTATION_PORTRAIT) {
                        // The fixed dp offsets for the bottom line (66, 67, 74, 54) are measured
                        // from the top rect's top, so the bottom line's position doesn't follow
                        // the split ratio chosen in setRectSize.
                        baseline = baseline + mBottomPaint.getFontSpacing();
                        mBottomPaint.getTextPath(lineText, 0, lineText.length(), mRectBottom.centerX(), baseline + DensityUtil.dip2px(getContext(), 66), pathBottom);
                        canvas.drawPath(pathBottom, mBottomPaint);
                        // 랜드쪽
                    } else {
                        baseline = baseline + PixelConverter.convertDpToPixel(getContext(), 36);
                        mLandScapeTopPaint.getTextPath(lineText, 0, lineText.length(), mRectBottom.centerX(), baseline + DensityUtil.dip2px(getContext(), 74), pathBottom);
                        canvas.drawPath(pathBottom, mLandScapeTopPaint);
                    }
                    Path path = new Path();
                    if (mOrientation == PLAY_ORIENTATION_PORTRAIT) {
                        mTextPaint2.getTextPath(lyrics[1].getGASA2(), 0, lyrics[1].getGASA2().length(), mRectBottom.centerX(), baseline + mTextPaint2.getFontSpacing() + DensityUtil.dip2px(getContext(), 67), path);
                    } else {
                        mTextPaint2.getTextPath(lyrics[1].getGASA2(), 0, lyrics[1].getGASA2().length(), mRectBottom.centerX(), baseline + mTextPaint2.getFontSpacing() + DensityUtil.dip2px(getContext(), 74), path);
                    }

                    canvas.drawPath(path, mTextPaint2);

                    // 1줄 가사면
                } else if (mOrientation == PLAY_ORIENTATION_PORTRAIT) {
                    baseline = baseline + mBottomPaint.getFontSpacing();
                    mBottomPaint.getTextPath(lineText, 0, lineText.length(), mRectBottom.centerX(), baseline + DensityUtil.dip2px(getContext(), 67), pathBottom);
                    canvas.drawPath(pathBottom, mBottomPaint);
                } else {
                    baseline = baseline + PixelConverter.convertDpToPixel(getContext(), 40);
                    mLandScapeTopPaint.getTextPath(lineText, 0, lineText.length(), mRectBottom.centerX(), baseline + DensityUtil.dip2px(getContext(), 54), pathBottom);
                    canvas.drawPath(pathBottom, mLandScapeTopPaint);
                }
            }
            // lyric mask

            if (mCurrentEvent.getID() == XTFEvent.XTF_EVENT_EVENT_LYRIC || mCurrentEvent.getID() == XTFEvent.XTF_EVENT_START) {
                try {
                    // The event's line number decides which slot is being sung: the top one when
                    // it matches lyrics[0], otherwise the bottom one.
                    if (lyrics[0] != null && mCurrentEvent.getLineNumber() == lyrics[0].getLineNumber()) {

                        if (lyrics[0] != null) {
                            // 현재 가사 줄의 width(textWidth)
                            float width = lyrics[0].width * topScale;
                            // asWordXPositions  ==>  가사에 대한 xPosition
                            // asWordWidth   ==>   각 단어에 대한 width
                            // progress_ratio   ==>    현재 단어의 진행 비율
                            // 뭐.. 좌표랑 넓이를 알아야 그곳부터 이만큼 그릴 수 있으니까...
                            float left = (lyrics[0].asWordXPositions[mCurrentEvent.getIndexOfLine()] + lyrics[0].asWordWidth[mCurrentEvent.getIndexOfLine()] * progress_ratio) * topScale;

                            LOG("=======================================");
                            LOG("IndexOfLine : " + String.valueOf(mCurrentEvent.getIndexOfLine()));
                            LOG("[0]asWordXPositions :" + String.valueOf(lyrics[0].asWordXPositions[mCurrentEvent.getIndexOfLine()]));
                            LOG("[0]asWordWidth :" + String.valueOf(lyrics[0].asWordWidth[mCurrentEvent.getIndexOfLine()]));
                            LOG("[0]progress_ratio :" + String.valueOf(progress_ratio));
                            LOG("=======================================");

                            // 마스크를 그려주는 뷰의 중간지점기준 width의 절반만큼 왼쪽설정.
                            float leftSide = mRectTop.centerX() - width / 2;
                            LOG2("333333 : " + String.valueOf(mRectTop.centerX()));
                            // Text is centre-aligned, so the line spans centerX ± width / 2 and
                            // the mask runs from its left end for left pixels. Example: centerX
                            // 540, width 400, word offset 100, word width 80, ratio 0.5 and scale
                            // 1 give left 140 and a mask from 340 to 480.
                            Rect mask = null;

                            if (mOrientation == PLAY_ORIENTATION_PORTRAIT) {
                                mask = new Rect((int) leftSide, mRectTop.top, (int) (leftSide + left), mRectTop.bottom);
                            } else {
                                mask = new Rect((int) leftSide, mRectTop.top, (int) (leftSide + left), mRectTop.bottom);
                            }
                            changeTextColor2(lyrics[0].getVocalType(), mMaskPaint);
                            // Clipping and then redrawing the outline already on screen recolours
                            // only the sung span in the mask colour.
                            canvas.clipRect(mask);
                            canvas.drawPath(pathTop, mMaskPaint);
                        }
                    } else {
                        // When the top slot doesn't hold the current line, the bottom one is taken
                        // as current without checking its line number.
                        if (lyrics[1] != null) {
                            // 현재 가사 줄의 width(textWidth)
                            float width = lyrics[1].width * bottomScale;
                            float left = (lyrics[1].asWordXPositions[mCurrentEvent.getIndexOfLine()] + lyrics[1].asWordWidth[mCurrentEvent.getIndexOfLine()] * progress_ratio) * bottomScale;


                            LOG("=======================================");
                            LOG("IndexOfLine : " + String.valueOf(mCurrentEvent.getIndexOfLine()));
                            LOG("[1]asWordXPositions :" + String.valueOf(lyrics[1].asWordXPositions[mCurrentEvent.getIndexOfLine()]));
                            LOG("[1]asWordWidth :" + String.valueOf(lyrics[1].asWordWidth[mCurrentEvent.getIndexOfLine()]));
                            LOG("[1]progress_ratio :" + String.valueOf(progress_ratio));
                            LOG("=======================================");

                            // 마스크를 그려주는 뷰의 중간지점기준 width의 절반만큼 왼쪽설정.
                            float leftSide = mRectTop.centerX() - width / 2;
                            LOG2("444444 : " + String.valueOf(mRectTop.centerX()));
                            Rect mask = null;

                            if (mOrientation == PLAY_ORIENTATION_PORTRAIT) {
                                mask = new Rect((int) leftSide, mRectBottom.top, (int) (leftSide + left), mRectBottom.bottom);
                            } else {
                                mask = new Rect((int) leftSide, mRectTop.top, (int) (leftSide + left), mRectBottom.bottom);
                            }
                            changeTextColor2(lyrics[1].getVocalType(), mMaskPaint);
                            canvas.clipRect(mask);
                            canvas.drawPath(pathBottom, mMaskPaint);
                        }
                    }
                } catch (IndexOutOfBoundsException ex) {
                    ex.printStackTrace();
                } catch (NullPointerException ex) {
                    ex.printStackTrace();
                }
            }
        }
        super.onDraw(canvas);
    }

    /**
     * Sets the unsung colour from the vocal type; a type matching none of the four keeps the
     * paint's previous colour.
     */
    private void changeTextColor(int vocalType, Paint paint) {
        if (vocalType == Lyrics.VOCAL_COMMON) {
            paint.setColor(DEFAULT_TEXT_COLOR);
        } else if (vocalType == Lyrics.VOCAL_MAN) {
            paint.setColor(TEXT_COLOR_MAN);
        } else if (vocalType == Lyrics.VOCAL_WOMAN) {
            paint.setColor(TEXT_COLOR_WOMAN);
        } else if (vocalType == Lyrics.VOCAL_ALL) {
            paint.setColor(TEXT_COLOR_ALL);
        }
    }

    /**
     * Mask counterpart of changeTextColor: common-vocal lines use customMaskColor, the other types
     * their fixed mask colours, and an unknown type keeps the previous colour.
     */
    private void changeTextColor2(int vocalType, Paint paint) {
        if (vocalType == Lyrics.VOCAL_COMMON) {
            paint.setColor(customMaskColor);
        } else if (vocalType == Lyrics.VOCAL_MAN) {
            paint.setColor(TEXT_MASK_COLOR_MAN);
        } else if (vocalType == Lyrics.VOCAL_WOMAN) {
            paint.setColor(TEXT_MASK_COLOR_WOMAN);
        } else if (vocalType == Lyrics.VOCAL_ALL) {
            paint.setColor(TEXT_MASK_COLOR_ALL);
        }
    }

    /**
     * Outlines built in the latest onDraw; the mask step redraws them, so they must be filled
     * earlier in the same draw.
     */
    private Path pathTop = new Path();
    private Path pathBottom = new Path();

    @Override
    public void onXTFEvent(int time, boolean byUserRequest, XTFEvent event) {
        LOG("eventId : " + event.getID() + " , time : " + time + " , fromUser : " + byUserRequest);
        switch (event.getID()) {
            case XTFEvent.XTF_EVENT_EVENT_LYRIC:
                // Recording the line also turns off the preview handling under COUNT_4 and START,
                // which runs only while this is still -1.
                mLastLineNumber = event.getLineNumber();
                setLyric(event, time);
                setLines(event);
                int lastVocalType = mManager.mXTF.getLyricLine(mLastLineNumber).getVocalType();
                int count = mManager.mXTF.getLineCount();

                LOG("mLastLineNumber" + mLastLineNumber + "count=" + count);

                int nextVocalType = 0;
                // The last line has no successor, so nextVocalType stays 0 and the other slot
                // keeps its current type.
                if (mLastLineNumber < count - 1) {
                    nextVocalType = mManager.mXTF.getLyricLine(mLastLineNumber + 1).getVocalType();
                }
                boolean currentOnBottom = Style.NORMAL.equals(mStyle) && mLastLineNumber % 2 != 0;

                if (lyrics[0] != null) {
                    LOG("lyrics[0].getGASA() : " + lyrics[0].getGASA());
                    if (!currentOnBottom) {
                        lyrics[0].setVocalType(lastVocalType);
                    } else if (nextVocalType != 0) {
                        lyrics[0].setVocalType(nextVocalType);
                    }
                } else {
                    LOG("lyrics 0 is null");
                }
                if (lyrics[1] != null) {
                    LOG("lyrics[1].getGASA() : " + lyrics[1].getGASA());
                    if (currentOnBottom) {
                        lyrics[1].setVocalType(lastVocalType);
                    } else if (nextVocalType != 0) {
                        lyrics[1].setVocalType(nextVocalType);
                    }
                } else {
                    LOG("lyrics 1 is null");
                }
                break;
            // End of song removes both lines and redraws an empty view.
            case XTFEvent.XTF_EVENT_END:
                clearAll();
                break;
            case XTFEvent.XTF_EVENT_COUNT_1:
                showCounter(1);
                break;
            case XTFEvent.XTF_EVENT_COUNT_2:
                showCounter(2);
                break;
            case XTFEvent.XTF_EVENT_COUNT_3:
                showCounter(3);
                break;
            case XTFEvent.XTF_EVENT_COUNT_4:
                showCounter(4);
                // Only before any lyric event, while the line number is still -1, the fourth count
                // loads the event's lines so they are on screen before the first lyric event.
                if (mLastLineNumber == -1) {
                    setLyric(event, time);
                    setLines(event);

                    if (lyrics[0] != null) {
                        LOG("lyrics[0].getGASA() : " + lyrics[0].getGASA());
                    } else {
                        LOG("lyrics 0 is null");
                    }
                }
                break;
            case XTFEvent.XTF_EVENT_SHOW_SONG_INFO:
                break;
            case XTFEvent.XTF_EVENT_START:
                LOG("XTF_EVENT_START, line number : " + event.getLineNumber());
                // Same guard as COUNT_4, but START shows the preview pair startLyric1 and
                // startLyric2 instead of lines from the map.
                if (mLastLineNumber == -1) {
                    setLyric(event, time);
                    setPreviewLine(event);
                    if (lyrics[0] != null) {
                        LOG("lyrics[0].getGASA() : " + lyrics[0].getGASA());
                    } else {
                        LOG("lyrics 0 is null");
                    }
                }
                break;
            case XTFEvent.XTF_EVENT_HIDE_SONG_INFO:
                setPreviewLine(event);
                break;
            default:
                LOG("not defiend event : ID : " + event.getID() + ", time : " + time);
                break;
        }
        ((Activity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                invalidate();
            }
        });
    }

    @Override
    public void onCalculateComplete(boolean calculated) {
    }

    private void LOG(String o) {
        Log.i("b.LyricView", o);
    }

    /**
     * Has no body, so LOG2 calls discard their message.
     */
    private void LOG2(String o) {
    }

    /**
     * -1 means no lyric event yet; only the lyric branch of onXTFEvent assigns it.
     */
    private int mLastLineNumber = -1;

    @Override
    public void onError(XTFException error) {
        Log.e("XTFError", "code : " + error.getErrorCode());
    }

    @Override
    public void onParseComplete(boolean result, XTF xtf) {
        // init must come before pre_calc, which throws without paints; a failed parse leaves the
        // view without paints or measured lines, and an XTFException is only printed.
        if(!result) return;
        try {
            init(xtf.isJapanSong());
            pre_calc(xtf);
        } catch (XTFException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMediaComplete() {

    }

    @Override
    public void onProgressChanged(int progress, boolean controledFromUser) {
        // A seek by the user drops the shown lines, which come back with the next event that sets
        // them.
        if (controledFromUser) {
            clearAll();
        }
    }

    @Override
    public void onMediaPrepareCompete(int duration) {

    }


    public void setScreenHeight(int height) {
        mLyricsLine2Distance = 130;
        mSubLyricsLine1Distance = 117;
        mSubLyricsLine2Distance = 180;
    }

    /**
     * Replaces the pair with startLyric1 and startLyric2 and keeps the event, so onDraw's mask
     * check runs against it.
     */
    public void setPreviewLine(XTFEvent event) {
        mCurrentEvent = event;
        lyrics = new DrawableLyrics[]{startLyric1, startLyric2};
    }

    /**
     * Shows one line by number, always from the portrait map whatever the orientation. In NORMAL
     * only the slot matching the stored line's parity is filled and the other stays null; emphasis
     * fills the line and its successor. lineNumber must be a key of mLyricsList, or get returns
     * null and getLineNumber throws.
     */
    public void setPreviewLineFromLineNumber(XTFEvent event, int lineNumber) {
        if (lineNumber < 0)
            return;

        mCurrentEvent = event;
        DrawableLyrics[] templyrics = new DrawableLyrics[2];
        int current_line_number = mLyricsList.get(lineNumber).getLineNumber();
        if (Style.NORMAL.equals(mStyle)) {
            if (current_line_number % 2 == 0) {
                templyrics[0] = mLyricsList.get(lineNumber);
            } else {
                templyrics[1] = mLyricsList.get(lineNumber);
            }
        } else if (Style.UPPER_LINE_EMPHASIS.equals(mStyle)) {
            templyrics[0] = mLyricsList.get(lineNumber);
            templyrics[1] = mLyricsList.get(lineNumber + 1);
        }

        lyrics = templyrics;
    }

    private DrawableLyrics startLyric1, startLyric2;

}
