// Stand-in for the module ICommonBaseUtils, which APIUtils requires but does not hold.
package com.bh.icommonbaseutils;

/**
 * A JSON array. Nested objects and arrays come back as views of the same data.
 */
public interface IJSONA extends IJSONOA, Iterable<Object> {
    int length();

    Object get(int index);

    IJSONO getJSONO(int index);

    /**
     * Adds a value at the end; an IJSONO or IJSONA is stored as its content.
     */
    IJSONA append(Object value);
}
