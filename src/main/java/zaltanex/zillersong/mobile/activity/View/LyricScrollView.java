/*
 * Shows song lyrics as a vertical list of text lines that follows playback and highlights the
 * current line. After setXTFManager registers a listener, a successful parse builds one TextView
 * per lyric line, tagged with its Lyrics object. Each lyric event then walks the lines to find the
 * last one whose start time has been reached, highlights it and scrolls it to mid-screen. Tapping
 * a line, while mClickable is set, asks the manager to seek to that line's start time. Focus state
 * is kept in mFocusedViews and cleared by init whenever the lines are rebuilt or a user request
 * comes in.
 */
package zaltanex.zillersong.mobile.activity.View;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import co.kr.zaltanex.xtf.Beans.Lyrics;
import co.kr.zaltanex.xtf.Beans.XTFEvent;
import co.kr.zaltanex.xtf.XTF;
import co.kr.zaltanex.xtf.XTFException;

import java.util.ArrayList;

import zaltanex.zillersong.mobile.activity.Util.PixelConverter;
import zaltanex.zillersong.mobile.activity.Util.XTFListener;
import zaltanex.zillersong.mobile.activity.Util.XTFManager;

public class LyricScrollView extends ScrollView {
    private XTFManager mManager = null;
    private FrameLayout mParent;
    private LinearLayout mBody;

    private int mFocusedSize;
    private int mTextSize;

    /**
     * Unfocused lines are semi-transparent white and the focused line is opaque white.
     */
    private static final int COLOR_TEXT = Color.parseColor("#80ffffff");
    private static final int COLOR_FOCUSED = Color.WHITE;

    public boolean mAutoScroll = false;
    public boolean mClickable = true;

    /**
     * Index of the last line setTime moved the focus to; init resets it to 0.
     */
    private int cIndex = -1;

    /**
     * Holds the highlighted line; changedFocus keeps it to at most one entry.
     */
    private ArrayList<TextView> mFocusedViews = new ArrayList<TextView>();

    public LyricScrollView(Context context) {
        super(context);
        init(context);
    }

    public LyricScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // Both sizes start equal, so until setFontSizeFromDPI runs the focused line stands out
        // only by its color; TextView.setTextSize reads these numbers as sp.
        mTextSize = 28;
        mFocusedSize = 28;
        mBody = new LinearLayout(context);
        mBody.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        mBody.setOrientation(LinearLayout.VERTICAL);
        addView(mBody);
        setBackgroundColor(Color.TRANSPARENT);
    }

    public void setXTFManager(XTFManager manager)
    {
        mManager = manager;
        // The manager is also used by the line click handler to seek, so this must run before
        // lines can be tapped; scrolling to the top starts the new session from the first line.
        mManager.addListsener(mListener);
        scrollTo(0, 0);
    }

    private void createLyrics(XTF xtf) {
        // Rebuilding drops every old line, so a new parse replaces the lyrics rather than adding
        // to them.
        mBody.removeAllViews();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = 10;
        // The number of lines comes from lineErrorDetection, not getLineCount directly; every line
        // shares one params object that gives it a 10 pixel bottom margin.
        for (int i = 0; i < xtf.lineErrorDetection(xtf.getLineCount()); i++) {
            Lyrics line = xtf.getLyricLine(i);
            TextView text = new TextView(getContext());
            text.setLayoutParams(params);
            text.setGravity(Gravity.LEFT);
            text.setTextSize(mTextSize);
            text.setTextColor(COLOR_TEXT);
            text.setText(line.getGASA());
            text.setOnClickListener(mLineClick);
            // The Lyrics tag is what the click handler and setTime read each line's start time
            // from.
            text.setTag(line);
            mBody.addView(text);
        }
        // Clears focus state left over from the previous lyrics so mFocusedViews holds no removed
        // view.
        init();
    }

    public int getPXFromDP(int dp)
    {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getContext().getResources().getDisplayMetrics());
    }

    private View.OnClickListener mLineClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LOG("onClick");
            if (mClickable)
            {
                LOG("onClick - mClickable");
                Lyrics line = (Lyrics)v.getTag();
                // Jumps playback to the tapped line's start time.
                mManager.seek(line.getStartTime());
            }
        }
    };

    private void init() {
        // Every line is reset to the normal color and size, so no highlight survives a reset.
        mFocusedViews.clear();
        cIndex = 0;
        for(int i = 0; i < mBody.getChildCount(); i++) {
            TextView text = (TextView)mBody.getChildAt(i);
            text.setTextColor(COLOR_TEXT);
            text.setTextSize(mTextSize);
        }
    }

    private void setTime(int time) {
        for(int i = 0; i < mBody.getChildCount(); i++) {
            TextView text = (TextView)mBody.getChildAt(i);
            if (((Lyrics)text.getTag()).getStartTime() > time) {
                break;
            }
            changedFocus(text);
            // Puts the line's bottom edge at the middle of the view, e.g. bottom 900 and height
            // 1200 give y = 300; ScrollView clamps values outside the content range.
            int y = text.getBottom() - getHeight() / 2;
            scrollTo(0, y);
            cIndex = i;
        }
    }

    private void changedFocus(TextView line) {
        // Skipping a line that is already focused avoids restyling it on every event while it
        // stays current.
        if (mFocusedViews.contains(line)) return;
        for(TextView text : mFocusedViews) {
            text.setTextSize(mTextSize);
            text.setTextColor(COLOR_TEXT);
        }
        mFocusedViews.clear();
        line.setTextColor(COLOR_FOCUSED);
        line.setTextSize(mFocusedSize);
        mFocusedViews.add(line);
    }

    @Override
    public void setClickable(boolean clickable)
    {
        mClickable = clickable;
    }

    public void setFontSizeFromDPI(int dpi) {
        // Screens above 480 get the smaller pair; the new sizes only reach lines created or reset
        // afterwards, in createLyrics or init.
        if (dpi > 480) {
            mTextSize = (int)PixelConverter.convertPixelsToSp(getContext(), 4f);
            mFocusedSize = (int)PixelConverter.convertPixelsToSp(getContext(), 6f);
        } else
        {
            mTextSize = (int)PixelConverter.convertPixelsToSp(getContext(), 6f);
            mFocusedSize = (int)PixelConverter.convertPixelsToSp(getContext(), 8f);
        }
    }

    private void LOG(String msg) {
    }

    private XTFListener mListener = new XTFListener() {
        @Override
        public void onXTFEvent(int time, boolean byUserRequest, XTFEvent event) {
            // Events without a payload are ignored.
            if (event == null) return;
            // A user request resets the styling before the time is applied.
            if (byUserRequest) init();
            // Only events with ID 0 move the highlight to the playback time.
            if (event.getID() == XTFEvent.XTF_EVENT_EVENT_LYRIC) {
                setTime(time);
            }
        }
        @Override
        public void onParseComplete(boolean successfully, XTF xtf) {
            // A failed parse leaves the lines already shown in place.
            if (!successfully) return;
            createLyrics(xtf);
        }
        @Override
        public void onMediaPrepareCompete(int duration) {}
        @Override
        public void onMediaComplete() {}
        @Override
        public void onCalculateComplete(boolean calculated) {}
        @Override
        public void onError(XTFException exception) {}

        @Override
        public void onProgressChanged(int progress, boolean controledFromUser) {
            // A change made by the user puts the highlight back to the lines that start at time 0.
            if (controledFromUser) {
                setTime(0);
            }
        }
    };
}
