package com.smartfoxserver.v2.entities.data;

import com.google.gson.Gson;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stands in for the SmartFoxServer 2X SFSObject (the SmartFox 2X client is not served): a map of
 * named values kept in the order they were put; nothing is serialised to a wire.
 */
public class SFSObject implements ISFSObject {

    private final Map<String, Object> values = new LinkedHashMap<>();

    @Override
    public void putUtfString(String key, String value) {
        values.put(key, value);
    }

    @Override
    public String getUtfString(String key) {
        return (String) values.get(key);
    }

    @Override
    public void putLong(String key, long value) {
        values.put(key, value);
    }

    @Override
    public Long getLong(String key) {
        return (Long) values.get(key);
    }

    @Override
    public void putInt(String key, int value) {
        values.put(key, value);
    }

    @Override
    public Integer getInt(String key) {
        return (Integer) values.get(key);
    }

    @Override
    public boolean containsKey(String key) {
        return values.containsKey(key);
    }

    @Override
    public String toJson() {
        return new Gson().toJson(values);
    }
}
