/*
 * Converts between plain Java collections and org.json types in both directions, and reads single
 * typed values from a JSONObject without throwing. The toJSON method walks Maps and Iterables into
 * JSONObject and JSONArray, while toMap and toList walk the other way through the shared fromJson
 * helper, so nesting of any depth is converted in one call. The typed getters share one pattern:
 * they start from a default, return it for a null object or a missing key, and keep it if the read
 * fails, after logging the exception. No state is kept between calls.
 */
package me.torrenor.mobileedu.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import me.torrenor.mobileedu.util.interfaces.IJsonUtils;

import org.androidannotations.annotations.EBean;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EBean(scope = EBean.Scope.Singleton)
public class JsonUtils implements IJsonUtils {
    /**
     * Recurses on every value, so {"a": [1, {"b": 2}]} becomes a JSONObject whose "a" holds a
     * JSONArray of 1 and a JSONObject {"b": 2}; anything that is neither a Map nor an Iterable,
     * including null and strings, is returned unchanged.
     */
    @Override
    public Object toJSON(Object object) throws JSONException {
        if (object instanceof Map) {
            JSONObject json = new JSONObject();
            Map map = (Map)object;
            for (Object key : map.entrySet()) {
                Map.Entry entry = (Map.Entry)key;
                // Keys are stringified with toString, so a non-string key such as the Integer 5
                // becomes the JSON name "5".
                json.put(entry.getKey().toString(), toJSON(entry.getValue()));
            }
            return json;
        } else if (object instanceof Iterable) {
            JSONArray json = new JSONArray();
            // Elements are passed through toJSON, so nested maps and lists are converted too.
            for (Object value : ((Iterable)object)) {
                json.put(toJSON(value));
            }
            return json;
        }
        else {
            return object;
        }
    }

    /**
     * JSONObject.names() returns null when the object has no mappings, so this is true both for
     * null and for {}.
     */
    @Override
    public boolean isEmptyObject(JSONObject object) {
        return object == null || object.names() == null;
    }

    /**
     * Throws JSONException when the key is absent or its value is not an object, unlike the
     * getters below, which fall back to defaults.
     */
    @Override
    public Map<String, Object> getMap(JSONObject object,String key) throws JSONException {
        return toMap(object.getJSONObject(key));
    }

    @Override
    public Map<String, Object> toMap(JSONObject object) throws JSONException {
        // A HashMap is used, so the key order of the JSON text is not kept.
        Map<String, Object> map = new HashMap<>();
        Iterator keys = object.keys();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            map.put(key, fromJson(object.get(key)));
        }
        return map;
    }

    @Override
    public List toList(JSONArray array) throws JSONException {
        List list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(fromJson(array.get(i)));
        }
        return list;
    }

    /**
     * JSONObject.NULL is a sentinel, so an identity check is enough, and it turns JSON null into
     * Java null; nested objects and arrays recurse through toMap and toList, while strings,
     * numbers and booleans pass through as they are.
     */
    private Object fromJson(Object json) throws JSONException {
        if(json == JSONObject.NULL) {
            return null;
        } else if (json instanceof JSONObject) {
            return toMap((JSONObject) json);
        } else if (json instanceof JSONArray) {
            return toList((JSONArray) json);
        } else {
            return json;
        }
    }

    /**
     * Returns "" when obj is null, the key is absent, or the read throws; the has check avoids the
     * exception for a merely missing key.
     */
    @Override
    public String getString(JSONObject obj, String param) {
        String res = "";

        if (obj == null) {
            return res;
        }

        if (obj.has(param)) {
            try {
                res = obj.getString(param);
            } catch (JSONException e) {
                Utils.debugFormat("getString : %s", e.toString());
                e.printStackTrace();
            }
        }

        return res;
    }

    /**
     * Yields 0 for a null object, a missing key, or a value that cannot be read as an int, so a
     * stored 0 cannot be told apart from a failure.
     */
    @Override
    public int getInt(JSONObject obj, String param) {
        int res = 0;

        if (obj == null) {
            return res;
        }

        if (obj.has(param)) {
            try {
                res = obj.getInt(param);
            } catch (JSONException e) {
                Utils.debugFormat("getInt : %s", e.toString());
                e.printStackTrace();
            }
        }

        return res;
    }

    @Override
    public long getLong(JSONObject obj, String param) {
        long res = 0;

        if (obj == null) {
            return res;
        }

        if (obj.has(param)) {
            try {
                res = obj.getLong(param);
            } catch (JSONException e) {
                Utils.debugFormat("getLong : %s", e.toString());
                e.printStackTrace();
            }
        }

        return res;
    }

    @Override
    public double getDouble(JSONObject obj, String param) {
        double res = 0.0;

        if (obj == null) {
            return res;
        }

        if (obj.has(param)) {
            try {
                res = obj.getDouble(param);
            } catch (JSONException e) {
                Utils.debugFormat("getDouble : %s", e.toString());
                e.printStackTrace();
            }
        }

        return res;
    }

    /**
     * Unlike the numeric getters, the fallback here is chosen by the caller, which lets a missing
     * flag default to true.
     */
    @Override
    public boolean getBoolean(JSONObject obj, String param, boolean defaultVal) {
        boolean res = defaultVal;

        if (obj == null) {
            return res;
        }

        if (obj.has(param)) {
            try {
                res = obj.getBoolean(param);
            } catch (JSONException e) {
                Utils.debugFormat("getBoolean : %s", e.toString());
                e.printStackTrace();
            }
        }

        return res;
    }

    /**
     * There is no has check here, so a missing key reaches getJSONArray, throws, is logged, and
     * null is returned, the same as for a null object.
     */
    @Override
    public JSONArray getJsonArray(JSONObject obj, String param) {
        JSONArray res = null;

        if (obj == null) {
            return res;
        }

        try {
            res = obj.getJSONArray(param);
        } catch (JSONException e) {
            Utils.debugFormat("getJsonArray : %s", e.toString());
            e.printStackTrace();
        }

        return res;
    }

}
