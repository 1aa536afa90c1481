/*
 * Extends JSONObject so that getInt, getString and getJSONObject return -1, an empty string or
 * null on a missing or mistyped key instead of throwing. The beans above rely on this for their
 * optional fields. Through these getters, a stored -1 or empty string cannot be told apart from an
 * absent key.
 */
package co.kr.zaltanex.xtf.Beans;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class XTFJSONObject extends JSONObject {
    public XTFJSONObject() {
        super();
    }
    /**
     * A null argument gives an empty object; otherwise each top-level key of the source is put
     * into this one.
     */
    public XTFJSONObject(JSONObject jsonObject) {
        super();
        if( jsonObject != null) {
            for (Iterator<String> it = jsonObject.keys(); it.hasNext(); ) {
                String key = it.next();
                this.put(key, jsonObject.get(key));
            }
        }
    }
    public XTFJSONObject(String jsonString) {
        super(jsonString);
    }
    public XTFJSONObject(JSONTokener jsonTokener) {
        super(jsonTokener);
    }

    public int getInt(String key) throws JSONException {
        try {
            return super.getInt(key);
        } catch (JSONException ignored) {}
        return -1;
    }
    public String getString(String key) throws JSONException {
        try {
            return super.getString(key);
        } catch (JSONException ignored) {}
        return "";
    }
    public JSONObject getJSONObject(String key) throws JSONException {
        try {
            return super.getJSONObject(key);
        } catch (JSONException ignored) {}
        return null;
    }
}
