/*
 * Holds a song's two titles, singer, writer and composer as JSON keys. They are filled either by
 * copying every key of a parsed object or by the field constructor and setters. Getters go through
 * the XTFJSONObject string override, so an unset field reads as an empty string.
 */
package co.kr.zaltanex.xtf.Beans;

import org.json.JSONObject;

public class SongInfo extends XTFJSONObject {
    public static final String KEY_TITLE1 = "title1";
    public static final String KEY_TITLE2 = "title2";
    public static final String KEY_SINGER = "singer";
    public static final String KEY_WRITER = "writer";
    public static final String KEY_COMPOSER = "composer";

    public SongInfo() {}
    public SongInfo(JSONObject rawSongInfoObject) { super(rawSongInfoObject); }

    /**
     * title needs at least two elements: title[0] becomes title1 and title[1] becomes title2. A
     * shorter array throws ArrayIndexOutOfBoundsException.
     */
    public SongInfo(String[] title, String writer, String composer, String singer) {
        setTitle1(title[0]);
        setTitle2(title[1]);
        setWriter(writer);
        setComposer(composer);
        setSinger(singer);
    }

    public void setTitle1(String title) {
        put(KEY_TITLE1, title);
    }
    public void setTitle2(String title) {
        put(KEY_TITLE2, title);
    }
    public void setSinger(String singer) {
        put(KEY_SINGER, singer);
    }
    public void setWriter(String writer) {
        put(KEY_WRITER, writer);
    }
    public void setComposer(String composer) {
        put(KEY_COMPOSER, composer);
    }

    /**
     * Always returns two elements, e.g. with only title1 set to "A" it gives {"A", ""}.
     */
    public String[] getTitle() {
        return new String[] {getString(KEY_TITLE1), getString(KEY_TITLE2)};
    }
    public String getSinger() {
        return getString(KEY_SINGER);
    }
    public String getWriter() {
        return getString(KEY_WRITER);
    }
    public String getComposer() {
        return getString(KEY_COMPOSER);
    }
}
