/*
 * Converts a JSON object string into plain Java collections by walking org.json's tree
 * recursively. json2Map parses the text and toMap copies each object's keys. toValue turns nested
 * objects into maps, arrays into lists and JSONObject.NULL into null, and passes every other value
 * through as org.json produced it.
 */
package com.ixrorio.hsp.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A JSON object as nested Map / List / String / Number / Boolean values (null for JSON null). */
public class SimpleJsonParser {

    /**
     * Throws JSONException when the text is not a JSON object, for example a top-level array.
     */
    public static Map<String, Object> json2Map(String json) throws JSONException {
        return toMap(new JSONObject(json));
    }

    private static Map<String, Object> toMap(JSONObject obj) throws JSONException {
        // A LinkedHashMap keeps the keys in the order the JSONObject's iterator yields them.
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        Iterator<String> keys = obj.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, toValue(obj.get(key)));
        }
        return map;
    }

    private static Object toValue(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<Object>();
            for (int i = 0; i < array.length(); i++) {
                list.add(toValue(array.get(i)));
            }
            return list;
        }
        // JSON null becomes Java null, and get on a missing key also gives null, so containsKey is
        // needed to tell an explicit null from an absent key.
        return value == JSONObject.NULL ? null : value;
    }
}
