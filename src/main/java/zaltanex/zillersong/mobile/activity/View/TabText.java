/*
 * Holds one tab label plus optional keyword highlighting, set up through chained setters that each
 * return this. getSpannableStringBuilder colors the first occurrence of each keyword with the
 * selected or unselected color and adds the style from spanType. The "my keyword" and "new" flags
 * are only stored and read back for callers.
 */
package zaltanex.zillersong.mobile.activity.View;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;

import java.util.HashSet;

import zaltanex.zillersong.mobile.activity.Util.Spannable.MultipleSpannableBuilder;

public class TabText {
    /**
     * Both colors default to white, so selected and unselected keywords look the same until the
     * setters change them.
     */
    private int selectedTextColor = Color.WHITE;
    private int unselectedTextColor = Color.WHITE;
    private String text; //표시되는 텍스트
    private HashSet<String> keywordSet; //키워드 세트
    private MultipleSpannableBuilder.SpanType spanType; //스타일
    private boolean bMyKeyword = false;// 나의 평가 키워드 인지 구분을 위해
    private boolean bNew = false;// new 구분표시 하기 위해

    public TabText (String text) {
        // Null or empty input is stored as "", so getText never returns null and the indexOf calls
        // below always have a string to search.
        this.text = (!(TextUtils.isEmpty(text))) ? text : "";
        keywordSet = new HashSet<>();
    }

    //스타일 문제 없는 지 체크
    public boolean isSpannableEnable() {
        // True only when there is at least one keyword and a style is set; a style of NONE still
        // counts as set.
        return keywordSet.size() > 0
                && spanType != null;
    }

    //선택됐을 때 텍스트 색상
    public TabText selectedTextColor(String selectedTextColor) {
        // Color.parseColor accepts #RRGGBB or #AARRGGBB and throws IllegalArgumentException for
        // anything it cannot parse.
        this.selectedTextColor = Color.parseColor(selectedTextColor);
        return this;
    }

    // 선택 안되어있을 때 색상
    public TabText unselectedTextColor(String unselectedTextColor) {
        this.unselectedTextColor = Color.parseColor(unselectedTextColor);
        return this;
    }

    // span type
    public TabText spanType(MultipleSpannableBuilder.SpanType spanType) {
        this.spanType = spanType;
        return this;
    }

    // add keyword
    public TabText addSpanKeyword(String targetStr) {
        if(keywordSet == null)
            keywordSet = new HashSet<>();

        // Keywords are kept in a set, so adding the same string twice gives a single span.
        keywordSet.add(targetStr);
        return this;
    }

    public TabText setMyKeyword(boolean bEnable){
        bMyKeyword = bEnable;
        return this;
    }

    public TabText setNew(boolean bEnable){
        bNew = bEnable;
        return this;
    }

    //나의 해시태그 구분
    public boolean isMyKeyword(){
        return bMyKeyword;
    }

    //new 구분
    public boolean isNew(){
        return bNew;
    }

    // text 가져오기
    public String getText() {
        return  text;
    }

    //text 표현 방식 가공 ... 선택됐을 때 색상을 다르게 표시하려고
    public SpannableStringBuilder getSpannableStringBuilder(boolean isSelected) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);

        for(String targetStr:keywordSet) {
            // Only the first occurrence is marked. For example, with text "rock and rock" and
            // keyword "rock", only 0..4 is styled; overlapping keywords each get their own spans.
            int startPosition = text.indexOf(targetStr);
            int endPosition = startPosition + targetStr.length();

            // A keyword that does not appear in the text is skipped, so no span gets a negative
            // start.
            if(startPosition == -1) {
                continue;
            }

            // INCLUSIVE_EXCLUSIVE spans grow when text is inserted at their start but not at their
            // end.
            int textColor = (isSelected) ? selectedTextColor : unselectedTextColor;
            //색상넣기
            ssb.setSpan(new ForegroundColorSpan(textColor), startPosition, endPosition, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            // With a null or NONE style, the keyword is only recolored.
            if (spanType != null && spanType != MultipleSpannableBuilder.SpanType.NONE) {
                switch (spanType) {
                    case BOLD:
                        ssb.setSpan(new StyleSpan(Typeface.BOLD), startPosition, endPosition, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        break;
                    case ITALIC:
                        ssb.setSpan(new StyleSpan(Typeface.ITALIC), startPosition, endPosition, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        break;
                    case BOLD_ITALIC:
                        ssb.setSpan(new StyleSpan(Typeface.BOLD_ITALIC),startPosition, endPosition, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        break;
                    case UNDERLINE:
                        ssb.setSpan(new UnderlineSpan(), startPosition, endPosition, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        break;
                }
            }
        }

        return ssb;
    }

}
