package com.dorrobex.view;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A JSON object: models and data are made of these. Nested objects are JsonObjects and arrays are
 * Lists.
 */
public class JsonObject extends LinkedHashMap<String, Object> {

    /**
     * A one-entry object, such as {"text": value}.
     */
    public static JsonObject singleton(String name, Object value) {
        JsonObject result = new JsonObject();
        result.put(name, value);
        return result;
    }

    /**
     * Returns a deep copy, so changes to it never reach the source.
     */
    public static JsonObject copy(JsonObject source) {
        // The cast holds because wrap turns every Map into a JsonObject. A null source gives null.
        return (JsonObject) wrap(source);
    }

    /**
     * Accepts a JsonObject or another Map (copied deeply), or JSON text.
     */
    public static JsonObject fromObject(Object value) {
        // org.json accepts lenient text such as {type:'cell'}, with unquoted keys and single
        // quotes. Text that is not a JSON object fails as IllegalArgumentException, not
        // JSONException.
        if (value instanceof String) {
            try {
                value = new JSONObject((String) value);
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
        }
        // A List or a plain value makes this cast throw ClassCastException; null passes through as
        // null.
        return (JsonObject) wrap(value);
    }

    private static Object wrap(Object value) {
        // JSON null becomes Java null, so the key is kept and getString returns null for it.
        if (value == JSONObject.NULL) {
            return null;
        }
        if (value instanceof JSONObject) {
            JSONObject json = (JSONObject) value;
            JsonObject result = new JsonObject();
            for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                String name = it.next();
                result.put(name, wrap(json.opt(name)));
            }
            return result;
        }
        if (value instanceof Map) {
            JsonObject result = new JsonObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                // Keys of any type become strings, so the keys 1 and "1" collide and the later
                // entry wins.
                result.put(String.valueOf(entry.getKey()), wrap(entry.getValue()));
            }
            return result;
        }
        List<Object> list = new ArrayList<>();
        if (value instanceof JSONArray) {
            JSONArray json = (JSONArray) value;
            for (int i = 0; i < json.length(); ++i) {
                list.add(wrap(json.opt(i)));
            }
            return list;
        }
        if (value instanceof List) {
            for (Object item : (List<?>) value) {
                list.add(wrap(item));
            }
            return list;
        }
        // Strings, numbers and booleans are returned as they are; only maps and lists are rebuilt.
        return value;
    }

    public Set<String> keys() {
        return keySet();
    }

    public String getString(String name) {
        Object value = get(name);
        // Other types come back through toString, e.g. 3 becomes "3".
        return value != null ? value.toString() : null;
    }

    public JsonObject getObject(String name) {
        Object value = get(name);
        // Null both when the name is missing and when its value is not an object.
        return value instanceof JsonObject ? (JsonObject) value : null;
    }

    /**
     * Returns the items of the named array that are of the given type, or null when there is no
     * such array.
     */
    public <T> List<T> getArray(String name, Class<T> type) {
        Object value = get(name);
        if (!(value instanceof List)) {
            return null;
        }
        List<T> result = new ArrayList<>();
        for (Object item : (List<?>) value) {
            // Items of other types are dropped silently. An array with none of the type gives an
            // empty list, not null.
            if (type.isInstance(item)) {
                result.add(type.cast(item));
            }
        }
        return result;
    }

    /**
     * Follows a dot-separated path, such as "user.name", through nested objects.
     */
    public Object getValue(String key) {
        Object value = this;
        // split drops trailing empty parts, so "user." reads "user". A path cannot index into an
        // array, and a missing step gives null.
        for (String name : key.split("\\.")) {
            if (!(value instanceof JsonObject)) {
                return null;
            }
            value = ((JsonObject) value).get(name);
        }
        return value;
    }
}
