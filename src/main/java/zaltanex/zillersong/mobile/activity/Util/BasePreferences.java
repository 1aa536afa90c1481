/*
 * Wraps one private SharedPreferences file so subclasses can expose typed settings through
 * protected getters and setters keyed by string. Each write builds its own editor and ends it at
 * once. Strings, ints, JSON and removals use apply, which returns before the disk write, while
 * floats, booleans and longs use commit, which writes synchronously. JSON objects and arrays are
 * stored as their string form and parsed back on read, with null meaning missing or unreadable
 * data.
 */
package zaltanex.zillersong.mobile.activity.Util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BasePreferences {
    private SharedPreferences sharedPreferences;

    public BasePreferences(Context context, String preferenceFileName) {
        // MODE_PRIVATE keeps the file private to this app. Subclasses that pass the same file name
        // read and write the same data.
        sharedPreferences = context.getSharedPreferences(preferenceFileName, Context.MODE_PRIVATE);
    }

    protected String getString(String key, String defaultValue) {
        return sharedPreferences.getString(key, defaultValue);
    }

    /**
     * As with the other typed getters, a key stored with another type throws ClassCastException
     * instead of returning defaultValue.
     */
    protected int getInt(String key, int defaultValue) {
        return sharedPreferences.getInt(key, defaultValue);
    }

    protected float getFloat(String key, float defaultValue) {
        return sharedPreferences.getFloat(key, defaultValue);
    }

    protected boolean getBoolean(String key, boolean defaultValue) {
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    protected long getLong(String key, long defaultValue) {
        return sharedPreferences.getLong(key, defaultValue);
    }

    /**
     * Returns the key set of the getAll map, or null when that map is null.
     */
    protected Set<String> getAllKeys() {
        Map<String, ?> stringMap = sharedPreferences.getAll();
        if (stringMap == null) {
            return null;
        } else {
            return stringMap.keySet();
        }
    }

    protected void clearField(String field) {
        edit().remove(field).apply();
    }

    public void clearAll() {
        edit().clear().apply();
    }

    /**
     * Returns null when the key is missing, holds an empty string, or holds text that is not a
     * JSON object. For example, a stored "[1,2]" fails to parse here and yields null.
     */
    protected JSONObject getJsonObject(String key) {
        String jsonStr = getString(key, null);
        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }

        try {
            return new JSONObject(jsonStr);
        } catch (Exception e) {
            return null;
        }
    }

    protected JSONArray getJsonArray(String key) {
        String jsonStr = getString(key, null);
        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }

        try {
            return new JSONArray(jsonStr);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Each call creates a fresh editor, so every setter below writes alone, and two setters in a
     * row make two separate writes.
     */
    private SharedPreferences.Editor edit() {
        return sharedPreferences.edit();
    }

    protected void setString(String key, String value) {
        edit().putString(key, value).apply();
    }

    protected void setInt(String key, int value) {
        edit().putInt(key, value).apply();
    }

    protected void setFloat(String key, float value) {
        // commit blocks until the value is written, and its boolean result is dropped.
        edit().putFloat(key, value).commit();
    }

    protected void setBoolean(String key, boolean value) {
        edit().putBoolean(key, value).commit();
    }

    protected void setLong(String key, long value) {
        edit().putLong(key, value).commit();
    }

    /**
     * Stores the toString form. An empty JSONObject becomes "{}", which is not empty and is
     * therefore saved.
     */
    protected void setJsonObject(String key, JSONObject jsonObject) {
        String jsonStr = jsonObject.toString();
        if (TextUtils.isEmpty(jsonStr)) {
            return;
        }
        edit().putString(key, jsonStr).apply();
    }

    protected void setJsonArray(String key, JSONArray jsonArray) {
        String jsonStr = jsonArray.toString();
        if (TextUtils.isEmpty(jsonStr)) {
            return;
        }
        edit().putString(key, jsonStr).apply();
    }

    protected void remove(String key) {
        edit().remove(key).apply();
    }
}
