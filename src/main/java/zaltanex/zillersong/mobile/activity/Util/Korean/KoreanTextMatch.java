package zaltanex.zillersong.mobile.activity.Util.Korean;

/**
 * One match of a Korean text search: it covers index() to index() + length() in the searched
 * text.
 */
public class KoreanTextMatch {
    private final int index;
    private final int length;

    public KoreanTextMatch(int index, int length) {
        this.index = index;
        this.length = length;
    }

    public int index() {
        return index;
    }

    public int length() {
        return length;
    }
}
