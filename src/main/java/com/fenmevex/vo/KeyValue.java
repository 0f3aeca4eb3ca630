/*
 * Immutable pair of strings: key and value are both set once in the constructor and only read
 * afterwards.
 */
package com.fenmevex.vo;

/**
 * One row of the About list.
 */
public class KeyValue {

    private final String key;
    private final String value;

    public KeyValue(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
