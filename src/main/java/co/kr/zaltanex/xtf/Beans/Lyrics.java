/*
 * Holds one lyric line as a JSON object, built either from a parsed JSON line or from text and
 * syllables, and read back through typed getters. Int and string reads go through the
 * XTFJSONObject overrides, so a missing line number, time or vocal type comes back as -1 and
 * missing text as an empty string. isVerseEnd and getSyllables use the plain JSONObject getters
 * instead and throw JSONException on a missing key. The text-based constructor stores no times, so
 * setStartTime and setEndTime must be called before getStartTime and getEndTime return real
 * values.
 */
package co.kr.zaltanex.xtf.Beans;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Lyrics extends XTFJSONObject {
    private static final String KEY_LINE_NUMBER = "line_number";
    private static final String KEY_GASA = "gasa";
    private static final String KEY_GASA_ORG = "gasa_org";
    private static final String KEY_GASA2 = "gasa2";
    private static final String KEY_IS_VERSE_END = "verse_end";
    private static final String KEY_SYLLABLES = "syllables";
    private static final String KEY_START_TIME = "start_time";
    private static final String KEY_END_TIME = "end_time";
    private static final String KEY_VOCAL_TYPE = "vocal_type";

    public static final int VOCAL_REVERSE = -1;
    public static final int VOCAL_COMMON = 0;
    public static final int VOCAL_MAN = 1;
    public static final int VOCAL_WOMAN = 2;
    public static final int VOCAL_ALL = 3;

    /**
     * Each key is copied in its own try, so a missing or mistyped key is skipped without stopping
     * the others. vocal_type gets no default here, unlike the other constructor, so getVocalType
     * returns -1 when the source lacks it.
     */
    public Lyrics(JSONObject rawLyricsObject) {
        try {put(KEY_LINE_NUMBER, rawLyricsObject.getInt(KEY_LINE_NUMBER));} catch (JSONException ignored) {}
        try {put(KEY_GASA_ORG, rawLyricsObject.getString(KEY_GASA_ORG));} catch (JSONException ignored) {}
        try {put(KEY_GASA, rawLyricsObject.getString(KEY_GASA));} catch (JSONException ignored) {}
        try {put(KEY_SYLLABLES, rawLyricsObject.getJSONArray(KEY_SYLLABLES));} catch (JSONException ignored) {}
        try {put(KEY_IS_VERSE_END, rawLyricsObject.getBoolean(KEY_IS_VERSE_END));} catch (JSONException ignored) {}
        try {put(KEY_START_TIME, rawLyricsObject.getInt(KEY_START_TIME));} catch (JSONException ignored) {}
        try {put(KEY_END_TIME, rawLyricsObject.getInt(KEY_END_TIME));} catch (JSONException ignored) {
            // With no end_time the line lasts 500 past its start, e.g. start 12000 gives end
            // 12500. With start_time also absent, end_time is skipped as well.
            try {put(KEY_END_TIME, rawLyricsObject.getInt(KEY_START_TIME) + 500);} catch (JSONException alsoIgnored) {}
        }
        try {put(KEY_VOCAL_TYPE, rawLyricsObject.getInt(KEY_VOCAL_TYPE));} catch (JSONException ignored) {}
        try {put(KEY_GASA2, rawLyricsObject.getString(KEY_GASA2));} catch (JSONException ignored) {}
    }

    public void putLyricsDataString()                                       {}
    /**
     * Any JSONException from put is swallowed, so the int setters that route through here never
     * throw it.
     */
    public void putLyricsDataInteger(String key, int dataInteger)           { try{put(key, dataInteger);}catch (JSONException ignored){} }
    public void putLyricsDataBoolean()                                      {}
    public void putLyricsDataJSONArray()                                    {}

    /**
     * syllables must be non-null, since setSyllables loops over it. The vocal type starts at
     * VOCAL_COMMON.
     */
    public Lyrics(int lineNumber,
                  String gasa_org, String gasa,
                  String[] syllables,
                  boolean is_verse_end) {
        putLyricsDataInteger(KEY_LINE_NUMBER, lineNumber);
        put(KEY_GASA_ORG, gasa_org);
        put(KEY_GASA, gasa);
        put(KEY_IS_VERSE_END, is_verse_end);
        setSyllables(syllables);
        setVocalType(VOCAL_COMMON);
    }

    /**
     * Builds a fresh JSONArray in array order and replaces any syllables stored before.
     */
    private void setSyllables(String[] syllables) {
        JSONArray syllables_json = new JSONArray();
        for(String s : syllables) syllables_json.put(s);
        put(KEY_SYLLABLES, syllables_json);
    }

    public void setGasa2(String gasa2) {
        put(KEY_GASA2, gasa2);
    }

    public void setStartTime(int m) {
        putLyricsDataInteger(KEY_START_TIME, m);
    }

    public void setEndTime(int m) {
        putLyricsDataInteger(KEY_END_TIME, m);
    }

    public int getLineNumber() {
        return getInt(KEY_LINE_NUMBER);
    }

    public String getGASAorg() {
        return getString(KEY_GASA_ORG);
    }

    public String getGASA() {
        return getString(KEY_GASA);
    }

    public String getGASA2() {
        return getString(KEY_GASA2);
    }

    /**
     * Rebuilds a String array with one element per stored index. It throws JSONException when no
     * syllables key is stored, because getJSONArray is not overridden.
     */
    public String[] getSyllables() {
        JSONArray syllables_json = getJSONArray(KEY_SYLLABLES);
        String[] syllables = new String[syllables_json.length()];
        for(int i=0; i<syllables_json.length(); i++) syllables[i] = syllables_json.getString(i);
        return syllables;
    }

    public boolean isVerseEnd() {
        return getBoolean(KEY_IS_VERSE_END);
    }

    public int getStartTime() {
        return getInt(KEY_START_TIME);
    }

    public int getEndTime() {
        return getInt(KEY_END_TIME);
    }

    /**
     * No range check is made: any int is stored, not only the VOCAL_ constants.
     */
    public void setVocalType(int vocalType) {
        putLyricsDataInteger(KEY_VOCAL_TYPE, vocalType);
    }

    public int getVocalType() {
        return getInt(KEY_VOCAL_TYPE);
    }

}
