/*
 * Keeps one map from string keys to objects for the whole process, so that one part of the app can
 * store a value and another can take it out once; the map lives in a lazily created single
 * instance.
 */
package com.fenmevex.sdk.helper;

import java.util.HashMap;

public class GoSignIntentHelper {
    private HashMap<String, Object> dataMap = null;
    // Holds data passed between screens; a value is removed once it has been read.
    private static GoSignIntentHelper instance;

    public static GoSignIntentHelper getInstance() {
        if (instance == null) {
            instance = new GoSignIntentHelper();
        }
        return instance;
    }

    private GoSignIntentHelper() {
        dataMap = new HashMap<>();
    }

    public void putData(String key, Object object) {
        dataMap.put(key, object);
    }

    /**
     * Returns null both for a missing key and for a key stored with null; in either case the key
     * is gone afterwards.
     */
    public Object getData(String key) {
        if (dataMap.containsKey(key)) {
            Object object = dataMap.get(key);
            dataMap.remove(key);
            return object;
        }

        return null;
    }

    /**
     * Checks for a key without removing it, so a later getData still returns the value.
     */
    public boolean containsKey(String key) {
        return dataMap.containsKey(key);
    }
}
