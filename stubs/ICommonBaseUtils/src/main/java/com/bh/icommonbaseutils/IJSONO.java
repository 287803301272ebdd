// Stand-in for the module ICommonBaseUtils, which APIUtils requires but does not hold.
package com.bh.icommonbaseutils;

import java.io.InputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * A JSON object. A key that starts with "/" is a JSON Pointer path; a plain key that is
 * absent but holds dots is read as a dotted path; any other key is the key itself. Nested objects
 * and arrays come back as views of the same data.
 */
public interface IJSONO extends IJSONOA {
    /**
     * The value at key, or null when absent.
     */
    Object get(String key);

    Object get(String key, Object defaultValue);

    String getString(String key, String defaultValue);

    int getInt(String key, int defaultValue);

    IJSONO getJSONO(String key);

    IJSONO getJSONO(String key, IJSONO defaultValue);

    IJSONA getJSONA(String key);

    IJSONA getJSONA(String key, IJSONA defaultValue);

    /**
     * Sets the value at key, creating missing parent objects of a path; an IJSONO or IJSONA is
     * stored as its content.
     */
    IJSONO put(String key, Object value);

    Object remove(String key);

    void move(String fromKey, String toKey);

    /**
     * Copies other's keys in; other's value wins, and objects on both sides merge key by key.
     */
    void merge(IJSONO other);

    /**
     * True when every key of this is in other with a value that is a subset of other's.
     */
    boolean subsetOf(IJSONO other);

    boolean isEqual(IJSONO other);

    IJSONO getACopy();

    Iterator<String> getKeys();

    Set<String> keySet();

    boolean hasKey(String key);

    /**
     * Every message of checking this object against the JSON schema read from schema; empty when
     * it is valid.
     */
    List<String> validateJson(InputStream schema);
}
