/*
 * Represents one timed event as a JSON object: an id from the byte constants, a start time and,
 * optionally, an end time, line number, index within the line and lyric text. Events are built
 * either from a parsed JSON object or from an id and start time, with lyric and line data added
 * later by the setters. getDuration and compare read the stored times to give a length and to test
 * whether a millisecond position falls inside the event.
 */
package co.kr.zaltanex.xtf.Beans;

import org.json.JSONException;
import org.json.JSONObject;

public class XTFEvent extends XTFJSONObject {
    public static final byte XTF_EVENT_EVENT_LYRIC = 0;
    public static final byte XTF_EVENT_EVENT_START = 1;
    public static final byte XTF_EVENT_EVENT_END = 2;
    public static final byte XTF_EVENT_START = 10;
    public static final byte XTF_EVENT_END = 11;
    public static final byte XTF_EVENT_SHOW_SONG_INFO = 8;
    public static final byte XTF_EVENT_HIDE_SONG_INFO = 9;
    public static final byte XTF_EVENT_ALL_START = 0x22;
    public static final byte XTF_EVENT_ALL_END = 0x32;
    public static final byte XTF_EVENT_COUNT_1 = 0x11;
    public static final byte XTF_EVENT_COUNT_2 = 0x12;
    public static final byte XTF_EVENT_COUNT_3 = 0x13;
    public static final byte XTF_EVENT_COUNT_4 = 0x14;
    public static final byte XTF_EVENT_MAN_START = 0x21;
    public static final byte XTF_EVENT_MAN_END = 0x31;
    public static final byte XTF_EVENT_WOMAN_START = 0x20;
    public static final byte XTF_EVENT_WOMAN_END = 0x30;
    private static final String KEY_ID = "id";
    private static final String KEY_START_TIME = "start_time";
    private static final String KEY_END_TIME = "end_time";
    private static final String KEY_LYRIC = "lyric";
    private static final String KEY_INDEX_OF_LINE = "index_of_line";
    private static final String KEY_LINE_NUMBER = "line_number";

    public XTFEvent() {
        super();
    }

    /**
     * The byte id widens to put's int overload, so getID returns the same value as an int.
     */
    public XTFEvent(byte id, int start_time) {
        super();
        put(KEY_ID, id);
        put(KEY_START_TIME, start_time);
    }

    /**
     * id and start_time are read outside the try, so a failure reading either leaves the
     * constructor by exception. The four optional keys share one try, so the first missing one
     * skips all those after it: with line_number absent, index_of_line and lyric are not copied
     * even when present.
     */
    public XTFEvent(JSONObject rawEventsObject) {
        super();
        put(KEY_ID, rawEventsObject.getInt(KEY_ID));
        put(KEY_START_TIME, rawEventsObject.getInt(KEY_START_TIME));
        try {
            put(KEY_END_TIME, rawEventsObject.getInt(KEY_END_TIME));
            put(KEY_LINE_NUMBER, rawEventsObject.getInt(KEY_LINE_NUMBER));
            put(KEY_INDEX_OF_LINE, rawEventsObject.getInt(KEY_INDEX_OF_LINE));
            put(KEY_LYRIC, rawEventsObject.getString(KEY_LYRIC));
        } catch (JSONException ignored) {}
    }

    public int getID() {
        return getInt(KEY_ID);
    }

    public int getStartTime() {
        return getInt(KEY_START_TIME);
    }

    public int getEndTime() { return getInt(KEY_END_TIME); }

    public void setEndTime(int end_time) {
        put(KEY_END_TIME, end_time);
    }

    /**
     * An end time of 0 counts as unset, and the start time is returned as the length. For example,
     * start 3000 and end 4500 give 1500, while start 3000 and end 0 give 3000.
     */
    public int getDuration() {
        if(getEndTime() == 0) return getStartTime();
        return getEndTime() - getStartTime();
    }

    /**
     * Both bounds are inclusive, so start 1000 and end 2000 match both 1000 and 2000. With
     * end_time absent, getEndTime reads -1, so no time at or after a non-negative start matches.
     */
    public boolean compare(int milliSecond) {
        return getStartTime() <= milliSecond && milliSecond <= getEndTime();
    }

    public void setLyric(String lyric, int indexOfLine) {
        put(KEY_LYRIC, lyric);
        put(KEY_INDEX_OF_LINE, indexOfLine);
    }

    public String getLyric() {
        return getString(KEY_LYRIC);
    }

    /**
     * Returns -1 when index_of_line is absent, the same fallback the getInt override already
     * gives.
     */
    public int getIndexOfLine() {
        try {return getInt(KEY_INDEX_OF_LINE);} catch (org.json.JSONException ignored) {}
        return -1;
    }

    public void setLineNumber(int lineNumber) {
        put(KEY_LINE_NUMBER, lineNumber);
    }

    public int getLineNumber() {
        try {return getInt(KEY_LINE_NUMBER);} catch (org.json.JSONException ignored) {}
        return -1;
    }

}
