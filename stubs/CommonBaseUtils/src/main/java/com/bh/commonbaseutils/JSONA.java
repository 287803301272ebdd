// Stand-in for the module CommonBaseUtils, which APIUtils requires but does not hold.
package com.bh.commonbaseutils;

import com.bh.icommonbaseutils.IJSONA;
import com.bh.icommonbaseutils.IJSONO;

import java.util.Iterator;
import java.util.stream.IntStream;

import org.json.JSONArray;

/**
 * The JSON array: a view over an org.json JSONArray.
 */
final class JSONA implements IJSONA {
    final JSONArray ja;

    JSONA(final JSONArray ja) {
        this.ja = ja;
    }

    @Override
    public int length() {
        return ja.length();
    }

    @Override
    public Object get(final int index) {
        return JSONO.wrap(ja.opt(index));
    }

    @Override
    public IJSONO getJSONO(final int index) {
        return (IJSONO) get(index);
    }

    @Override
    public IJSONA append(final Object value) {
        ja.put(JSONO.unwrap(value));
        return this;
    }

    @Override
    public Iterator<Object> iterator() {
        return IntStream.range(0, ja.length()).mapToObj(this::get).iterator();
    }

    @Override
    public String toString() {
        return ja.toString();
    }
}
