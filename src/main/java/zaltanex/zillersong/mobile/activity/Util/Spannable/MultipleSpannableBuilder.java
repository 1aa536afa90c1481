/*
 * Collects highlight requests against one string and turns them into spans only when apply() is
 * called. Each public addSpan overload checks its input, resolves color strings to ints and stores
 * a Config; apply() walks those Configs in insertion order. A Config with a keyword is first
 * located by a case-insensitive search, which writes its indexes back, and when found it takes the
 * same index-based path as the other Configs. That path adds size, color and style spans, and
 * clickable spans come from the SpanType constant itself rather than from the Config.
 */
package zaltanex.zillersong.mobile.activity.Util.Spannable;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;

import java.util.ArrayList;
import java.util.Arrays;

import zaltanex.zillersong.mobile.activity.Util.Logger;

public class MultipleSpannableBuilder {
    private static final String TAG = "MultipleSpannableBuilder";
    /**
     * Never null, because create() turns null or empty input into "", so apply() has a string to
     * wrap.
     */
    private String text;
    /**
     * Pending requests in call order. apply() does not clear this list, so a second apply() builds
     * the same spans again on a fresh builder.
     */
    private ArrayList<Config> listSpannableConfig;

    private MultipleSpannableBuilder(String text) {
        this.text = text;
        this.listSpannableConfig = new ArrayList<>();
    }

    public static MultipleSpannableBuilder create(String text) {
        if (TextUtils.isEmpty(text)) {
            text = "";
        }
        return new MultipleSpannableBuilder(text);
    }

    /**
     * Keyword form: the span goes on the first case-insensitive match when apply() runs, and
     * nothing is added if there is no match. textSize is in dp and used only when above zero. At
     * least one type is required, so to add only colors or size, pass SpanType.NONE.
     */
    public MultipleSpannableBuilder addSpan(String keyword,
                                            int textSize,
                                            String highlightTextColor,
                                            String highlightBackgroundColor,
                                            SpanType... types) {
        if (TextUtils.isEmpty(keyword))
            throw new IllegalArgumentException("Keyword 가 Null 입니다!");
        if (types == null || types.length == 0)
            throw new IllegalArgumentException("지정된 SpanType 이 없습니다!");

        // TRANSPARENT means no color. A null or unparsable color string leaves it at TRANSPARENT,
        // and that color span is skipped.
        int htc = Color.TRANSPARENT, hbc = Color.TRANSPARENT;
        // A parsed color whose value equals TRANSPARENT, such as "#00000000", is also treated as
        // no color.
        try {
            htc = Color.parseColor(highlightTextColor);
        } catch (Exception ignore) {
        }
        try {
            hbc = Color.parseColor(highlightBackgroundColor);
        } catch (Exception ignore) {
        }
        return addSpan(keyword, textSize,
                htc, hbc, types);
    }


    /**
     * Stores the request without checks. The colors are already resolved ints, where
     * TRANSPARENT means none.
     */
    public MultipleSpannableBuilder addSpan(String keyword,
                                            int textSize,
                                            int highlightTextColor,
                                            int highlightBackgroundColor,
                                            SpanType... types) {
        // Unlike the String-color overload, an empty keyword is stored here too. apply() then
        // sends it down the index path with both indexes at their default 0, which covers the
        // first character.
        Config config = new Config();
        config.keyword = keyword;
        config.textSize = textSize;
        config.highlightTextColor = highlightTextColor;
        config.highlightBackgroundColor = highlightBackgroundColor;
        config.types = types;

        listSpannableConfig.add(config);
        return this;
    }

    /**
     * Highlights from keywordStartIndex to the end of the text; the -1 end is resolved against the
     * text length only when apply() runs.
     */
    public MultipleSpannableBuilder addSpan(int keywordStartIndex,
                                            int textSize,
                                            String highlightTextColor,
                                            String highlightBackgroundColor,
                                            SpanType... types) {
        return addSpan(keywordStartIndex, -1, textSize, highlightTextColor, highlightBackgroundColor, types);
    }

    /**
     * Index form with an inclusive end: start 2 and end 4 cover three characters. Indexes past the
     * text length are not checked here, and setSpan throws for them during apply().
     */
    public MultipleSpannableBuilder addSpan(int keywordStartIndex,
                                            int keywordEndIndex,
                                            int textSize,
                                            String highlightTextColor,
                                            String highlightBackgroundColor,
                                            SpanType... types) {
        if (keywordStartIndex < 0)
            throw new IllegalArgumentException("keywordStartIndex 가 음수입니다.");
        // Only a non-negative end is compared with start, so -1 passes as the to-the-end marker.
        if (keywordEndIndex >= 0 && keywordEndIndex < keywordStartIndex)
            throw new IllegalArgumentException("keywordEndIndex 가 keywordStartIndex 보다 작습니다.");

        if (types == null || types.length == 0)
            throw new IllegalArgumentException("지정된 SpanType 이 없습니다!");

        int htc = Color.TRANSPARENT, hbc = Color.TRANSPARENT;
        try {
            htc = Color.parseColor(highlightTextColor);
        } catch (Exception ignore) {
        }
        try {
            hbc = Color.parseColor(highlightBackgroundColor);
        } catch (Exception ignore) {
        }
        return addSpan(keywordStartIndex, keywordEndIndex,
                textSize, htc, hbc, types);
    }

    private MultipleSpannableBuilder addSpan(int keywordStartIndex,
                                             int keywordEndIndex,
                                             int textSize,
                                             int highlightTextColor,
                                             int highlightBackgroundColor,
                                             SpanType... types) {
        Config config = new Config();
        config.keywordStartIndex = keywordStartIndex;
        config.keywordEndIndex = keywordEndIndex;
        config.textSize = textSize;
        config.highlightTextColor = highlightTextColor;
        config.highlightBackgroundColor = highlightBackgroundColor;
        config.types = types;

        listSpannableConfig.add(config);
        return this;
    }

    /**
     * Each call wraps the stored text in a new builder. A Config made by an index overload keeps a
     * null keyword, so it goes straight to applyByKeywordIndex.
     */
    public SpannableStringBuilder apply() {
        SpannableStringBuilder sb = new SpannableStringBuilder(text);

        for (Config config : listSpannableConfig) {
            if (TextUtils.isEmpty(config.keyword))
                applyByKeywordIndex(sb, config);
            else
                applyByKeywordString(sb, config);
        }
        return sb;
    }

    /**
     * Searches lowercased copies of both strings, so only the first match is styled. Example: for
     * text "Say Hello hello" and keyword "HELLO", indexOf gives 4 and the end is 4 + 5 - 1 = 8
     * inclusive, which applyByKeywordIndex turns into the range 4..9.
     */
    private void applyByKeywordString(SpannableStringBuilder sb, final Config config) {
        Logger.i(TAG, "applyByKeywordString config ==> " + config);

        // 대소문자 구분 없이 문자열에서 keyword를 찾는다.
        String lowerText = sb.toString().toLowerCase();
        String lowerKeyword = config.keyword.toLowerCase();

        int startIndex = lowerText.indexOf(lowerKeyword);
        if (startIndex != -1) {
            int endIndex = startIndex + lowerKeyword.length() - 1;
            if (endIndex < startIndex)
                endIndex = startIndex;

            // Writes the found range into the Config itself, in the same inclusive form an index
            // overload stores, so the index path can read it unchanged.
            config.keywordStartIndex = startIndex;
            config.keywordEndIndex = endIndex;

            applyByKeywordIndex(sb, config);
        }
    }

    /**
     * Adds every requested span over the same range: size, text color, background, then one span
     * per SpanType. SPAN_INCLUSIVE_EXCLUSIVE makes text later inserted at the start take the
     * styling, while text inserted at the end does not.
     */
    private void applyByKeywordIndex(SpannableStringBuilder sb, final Config config) {
        Logger.i(TAG, "applyByKeywordIndex config ==> " + config);
        int startIndex = config.keywordStartIndex;
        // setSpan takes an exclusive end, so an inclusive 4..6 becomes 4..7. A negative end runs
        // to the end of the text.
        int endIndex = config.keywordEndIndex < 0 ? sb.length() : config.keywordEndIndex + 1;
        Logger.i(TAG, "applyByKeywordIndex start: " + startIndex + ", end: " + endIndex);
        if (config.textSize > 0) {
            Logger.i(TAG, "applyByKeywordIndex absoluteSizeSpan");
            // The true flag reads textSize as dp rather than pixels.
            sb.setSpan(new AbsoluteSizeSpan(config.textSize, true), startIndex, endIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        Logger.i(TAG, "config.highlightTextColor:\t" + config.highlightTextColor + ", config.highlightBackgroundColor:\t" +  config.highlightBackgroundColor);
        if (config.highlightTextColor != Color.TRANSPARENT) {
            sb.setSpan(new ForegroundColorSpan(config.highlightTextColor), startIndex, endIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            Logger.i(TAG, "applyByKeywordIndex highlightTextColorSpan");
        }

        if (config.highlightBackgroundColor != Color.TRANSPARENT) {
            sb.setSpan(new BackgroundColorSpan(config.highlightBackgroundColor), startIndex, endIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            Logger.i(TAG, "applyByKeywordIndex highlightBackgroundColorSpan");
        }

        // Each listed type adds its own span, so a repeated type adds a repeated span, and NONE
        // falls to default and adds nothing.
        for (SpanType type : config.types) {
            switch (type) {
                case UNDERLINE:
                    sb.setSpan(new UnderlineSpan(), startIndex, endIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    break;
                case BOLD:
                    sb.setSpan(new StyleSpan(Typeface.BOLD), startIndex, endIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    Logger.i(TAG, "applyByKeywordIndex BOLD");
                    break;
                case ITALIC:
                    sb.setSpan(new StyleSpan(Typeface.ITALIC), startIndex, endIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    break;
                case BOLD_ITALIC:
                    sb.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), startIndex, endIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    break;
                case CLICKABLE:
                    // The span is read from the CLICKABLE constant at apply() time, so
                    // setCustomClickableSpan must run before apply(), and without it CLICKABLE
                    // adds nothing. Because one span object is reused, a second CLICKABLE range in
                    // the same apply() moves it rather than adding another.
                    if (type.getCustomClickableSpan() != null)
                        sb.setSpan(type.getCustomClickableSpan(), startIndex, endIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Enum constants are single shared instances, so the click span set on CLICKABLE is seen by
     * every builder until it is replaced.
     */
    public enum SpanType {
        NONE, UNDERLINE, BOLD, ITALIC, BOLD_ITALIC, CLICKABLE;

        private CustomClickableSpan customClickableSpan;

        public CustomClickableSpan getCustomClickableSpan() {
            return customClickableSpan;
        }

        public void setCustomClickableSpan(CustomClickableSpan customClickableSpan) {
            this.customClickableSpan = customClickableSpan;
        }
    }

    /**
     * One stored request. A null or empty keyword is how apply() tells index requests from keyword
     * requests.
     */
    private class Config {
        /**
         * -1 marks the size, and TRANSPARENT both colors, as not set.
         */
        private int textSize = -1;
        private int highlightTextColor = Color.TRANSPARENT;
        private int highlightBackgroundColor = Color.TRANSPARENT;

        private SpanType[] types;

        private String keyword;
        /**
         * Both indexes are inclusive and default to 0; a negative end means the end of the text.
         */
        private int keywordStartIndex;
        private int keywordEndIndex;


        @Override
        public String toString() {
            return "Config{" +
                    "textSize=" + textSize +
                    ", highlightTextColor=" + highlightTextColor +
                    ", highlightBackgroundColor=" + highlightBackgroundColor +
                    ", types=" + Arrays.toString(types) +
                    ", keyword='" + keyword + '\'' +
                    ", keywordStartIndex=" + keywordStartIndex +
                    ", keywordEndIndex=" + keywordEndIndex +
                    '}';
        }
    }
}
