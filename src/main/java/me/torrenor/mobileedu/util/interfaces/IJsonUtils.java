/*
 * Declares org.json helpers. Typed getters read one key from a JSONObject, only getBoolean takes a
 * default, and converters turn JSON into maps, lists or plain objects. Only the conversion methods
 * declare JSONException, so their callers must handle it while the getters must not throw it
 * checked.
 */
package me.torrenor.mobileedu.util.interfaces;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public interface IJsonUtils {

    public JSONArray getJsonArray(JSONObject json, String key);

    public double getDouble(JSONObject json, String key);

    public int getInt(JSONObject json, String key);

    public long getLong(JSONObject json, String key);

    public String getString(JSONObject json, String key);

    public boolean getBoolean(JSONObject json, String key, boolean defaultBoolean);

    /**
     * Returns Object, so callers must cast to the concrete type they expect.
     */
    public Object toJSON(Object object) throws JSONException;

    public Map<String, Object> toMap(JSONObject object) throws JSONException;

    /**
     * Returns a raw List, so elements come back untyped and need casts.
     */
    public List toList(JSONArray array) throws JSONException;

    /**
     * Declares JSONException, unlike the single-value getters above.
     */
    public Map<String, Object> getMap(JSONObject json, String key)
            throws JSONException;

    public boolean isEmptyObject(JSONObject json);

}
