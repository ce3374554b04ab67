package com.smartfoxserver.v2.entities.data;

/**
 * Stands in for the SmartFoxServer 2X data object interface (the SmartFox 2X client is not
 * served): the typed get/put members that the game core and the game-server stand-in call.
 */
public interface ISFSObject {

    void putUtfString(String key, String value);

    String getUtfString(String key);

    void putLong(String key, long value);

    Long getLong(String key);

    void putInt(String key, int value);

    Integer getInt(String key);

    boolean containsKey(String key);

    String toJson();
}
