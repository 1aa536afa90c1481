package zaltanex.zillersong.mobile.activity.Util.Spannable;

/**
 * A span range in a text: start inclusive, end exclusive.
 */
public class SpannableRange {
    private final int startIndex;
    private final int endIndex;

    public SpannableRange(int startIndex, int endIndex) {
        this.startIndex = startIndex;
        this.endIndex = endIndex;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public int getEndIndex() {
        return endIndex;
    }
}
