/*
 * Base for click spans that draw in one fixed color with an underline, replacing ClickableSpan's
 * default link color; subclasses supply onClick.
 */
package zaltanex.zillersong.mobile.activity.Util.Spannable;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

public abstract class CustomClickableSpan extends ClickableSpan {
    private int highlightTextColor;

    public CustomClickableSpan(int highlightTextColor) {
        this.highlightTextColor = highlightTextColor;
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        tp.setColor(highlightTextColor);
        tp.setUnderlineText(true);
    }

}
