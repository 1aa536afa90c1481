/*
 * A text view that restyles whatever text it is given, using highlight settings read once from XML
 * attributes. init reads the attributes, builds an optional click span that forwards to a
 * listener, and then re-applies the stored text. Each later non-null setText passes the plain
 * string to SpannableUtil, choosing the keyword form or the index form by whether a keyword
 * attribute was set.
 */
package zaltanex.zillersong.mobile.activity.Util.Spannable;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import zaltanex.zillersong.mobile.activity.R;

public class SpannableTextView extends AppCompatTextView {
    private TextClickListener _textClickListener;

    /**
     * These two have no initializers, so the text and type stored by setText while the superclass
     * constructor runs are kept for init to re-apply.
     */
    private CharSequence _charSequence;
    private BufferType _bufferType;
    private String _keyword;
    private int _keywordStartIndex = 0;
    private int _keywordEndIndex = 0;
    private boolean _isHighlightAllKeyword = true;
    /**
     * Starts true and turns false only when a non-empty keyword attribute is read, so a view built
     * without attributes uses the index form.
     */
    private boolean _isFindByIndex = true;
    private boolean _isClickSpan = false;
    private boolean _isUnderline = false;
    private CustomClickableSpan _clickableSpan = null;
    private boolean _isBold = false;
    private boolean _isItalic = false;
    private int _highlightTextColor = 0;
    private int _highlightBackgroundColor = 0;

    public SpannableTextView(Context context) {
        this(context, null);
    }

    public SpannableTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public SpannableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public void setTextClickListener(TextClickListener listener) {
        this._textClickListener = listener;
    }

    /**
     * Without attrs this returns before the finally block, so the defaults stay and the text is
     * not re-applied here.
     */
    private void init(Context context, AttributeSet attrs) {
        if (attrs == null) return;

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SpannableTextView, 0, 0);
        if (a == null) return;

        try {
            _keyword = a.getString(R.styleable.SpannableTextView_keyword);
            _keywordStartIndex = a.getInt(R.styleable.SpannableTextView_keywordStartIndex, _keywordStartIndex);
            _keywordEndIndex = a.getInt(R.styleable.SpannableTextView_keywordEndIndex, _keywordEndIndex);
            _isHighlightAllKeyword = a.getBoolean(R.styleable.SpannableTextView_isHighlightAllKeyword, _isHighlightAllKeyword);
            _isClickSpan = a.getBoolean(R.styleable.SpannableTextView_isClickSpan, _isClickSpan);
            _isUnderline = a.getBoolean(R.styleable.SpannableTextView_isUnderline, _isUnderline);
            if (a.hasValue(R.styleable.SpannableTextView_highlightTextColor))
                _highlightTextColor = a.getColor(R.styleable.SpannableTextView_highlightTextColor, _highlightTextColor);
            if (a.hasValue(R.styleable.SpannableTextView_highlightBackgroundColor))
                _highlightBackgroundColor = a.getColor(R.styleable.SpannableTextView_highlightBackgroundColor, _highlightBackgroundColor);

            if (!TextUtils.isEmpty(_keyword))
                _isFindByIndex = false;

            // Clickable Span 생성
            if (_isClickSpan) {
                // The listener is looked up on each click, so setTextClickListener may be called
                // after inflation. LinkMovementMethod is what delivers touches to the span.
                _clickableSpan = new CustomClickableSpan(_highlightTextColor) {
                    @Override
                    public void onClick(View view) {
                        if (_textClickListener != null)
                            _textClickListener.onTextClick(view);
                    }
                };
                setClickable(true);
                setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                setClickable(false);
                setMovementMethod(null);
            }

            _isBold = a.getBoolean(R.styleable.SpannableTextView_isBold, _isBold);
            _isItalic = a.getBoolean(R.styleable.SpannableTextView_isItalic, _isItalic);
        } finally {
            a.recycle();

            // Runs even if reading an attribute throws, so the text set earlier is re-applied with
            // whatever settings were read by then.
            setText(_charSequence, _bufferType);
        }
    }

    @Override
    public void setText(final CharSequence text, BufferType type) {

        _charSequence = text;
        _bufferType = type;

        if (text == null) {
            super.setText(text, type);
            return;
        }

        // Only the characters are passed on: spans already on the incoming text are dropped and
        // replaced by the ones built from the attributes.
        String t = text.toString();
        if (_isFindByIndex) {
            super.setText(
                    SpannableUtil.getSpannableStringBuilder(t, _keywordStartIndex, _keywordEndIndex,
                            _isUnderline, _clickableSpan, _isBold, _isItalic,
                            _highlightTextColor, _highlightBackgroundColor), type);
        } else {
            super.setText(
                    SpannableUtil.getSpannableStringBuilder(t, _keyword, _isHighlightAllKeyword
                            , _isUnderline, _clickableSpan, _isBold, _isItalic,
                            _highlightTextColor, _highlightBackgroundColor), type);
        }
    }

    /**
     * Receives the view whose click span was tapped.
     */
    public interface TextClickListener {
        void onTextClick(View v);
    }
}
