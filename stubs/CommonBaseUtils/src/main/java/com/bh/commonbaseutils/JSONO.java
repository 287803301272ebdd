// Stand-in for the module CommonBaseUtils, which APIUtils requires but does not hold.
package com.bh.commonbaseutils;

import com.bh.icommonbaseutils.IJSONA;
import com.bh.icommonbaseutils.IJSONO;

import java.io.InputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.IntStream;

import org.everit.json.schema.ValidationException;
import org.everit.json.schema.loader.SchemaLoader;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The JSON object: a view over an org.json JSONObject.
 */
final class JSONO implements IJSONO {
    final JSONObject jo;

    JSONO(final JSONObject jo) {
        this.jo = jo;
    }

    static Object wrap(final Object value) {
        if (value instanceof JSONObject) {
            return new JSONO((JSONObject) value);
        }
        return value instanceof JSONArray ? new JSONA((JSONArray) value) : value;
    }

    static Object unwrap(final Object value) {
        if (value instanceof JSONO) {
            return ((JSONO) value).jo;
        }
        return value instanceof JSONA ? ((JSONA) value).ja : value;
    }

    /**
     * The steps of key: a JSON Pointer path, a dotted path when reading a plain key that is absent,
     * else the key itself.
     */
    private String[] path(final String key, final boolean read) {
        if (key.startsWith("/")) {
            return key.substring(1).split("/", -1);
        }
        return read && !jo.has(key) && key.contains(".") ? key.split("\\.") : new String[] {key};
    }

    /**
     * The object that holds the last step of path, or null; missing objects are made when create.
     */
    private JSONObject parent(final String[] path, final boolean create) {
        JSONObject obj = jo;
        for (int i = 0; i < path.length - 1 && null != obj; i++) {
            Object next = obj.opt(path[i]);
            if (null == next && create) {
                next = new JSONObject();
                obj.put(path[i], next);
            }
            obj = next instanceof JSONObject ? (JSONObject) next : null;
        }
        return obj;
    }

    @Override
    public Object get(final String key) {
        String[] path = path(key, true);
        JSONObject obj = parent(path, false);
        return null == obj ? null : wrap(obj.opt(path[path.length - 1]));
    }

    @Override
    public Object get(final String key, final Object defaultValue) {
        Object value = get(key);
        return null == value ? defaultValue : value;
    }

    @Override
    public String getString(final String key, final String defaultValue) {
        Object value = get(key);
        return null == value ? defaultValue : value.toString();
    }

    @Override
    public int getInt(final String key, final int defaultValue) {
        Object value = get(key);
        return value instanceof Number ? ((Number) value).intValue() : defaultValue;
    }

    @Override
    public IJSONO getJSONO(final String key) {
        return (IJSONO) get(key);
    }

    @Override
    public IJSONO getJSONO(final String key, final IJSONO defaultValue) {
        Object value = get(key);
        return value instanceof IJSONO ? (IJSONO) value : defaultValue;
    }

    @Override
    public IJSONA getJSONA(final String key) {
        return (IJSONA) get(key);
    }

    @Override
    public IJSONA getJSONA(final String key, final IJSONA defaultValue) {
        Object value = get(key);
        return value instanceof IJSONA ? (IJSONA) value : defaultValue;
    }

    @Override
    public IJSONO put(final String key, final Object value) {
        String[] path = path(key, false);
        parent(path, true).put(path[path.length - 1], unwrap(value));
        return this;
    }

    @Override
    public Object remove(final String key) {
        String[] path = path(key, true);
        JSONObject obj = parent(path, false);
        return null == obj ? null : wrap(obj.remove(path[path.length - 1]));
    }

    @Override
    public void move(final String fromKey, final String toKey) {
        put(toKey, remove(fromKey));
    }

    @Override
    public void merge(final IJSONO other) {
        JSONObject from = ((JSONO) other).jo;
        for (String key : from.keySet()) {
            Object mine = jo.opt(key);
            Object theirs = from.get(key);
            if (mine instanceof JSONObject && theirs instanceof JSONObject) {
                new JSONO((JSONObject) mine).merge(new JSONO((JSONObject) theirs));
            } else {
                jo.put(key, theirs);
            }
        }
    }

    @Override
    public boolean subsetOf(final IJSONO other) {
        return subset(jo, ((JSONO) other).jo);
    }

    private static boolean subset(final Object part, final Object whole) {
        if (part instanceof JSONObject && whole instanceof JSONObject) {
            JSONObject p = (JSONObject) part;
            JSONObject w = (JSONObject) whole;
            return p.keySet().stream().allMatch(k -> w.has(k) && subset(p.get(k), w.get(k)));
        }
        if (part instanceof JSONArray && whole instanceof JSONArray) {
            JSONArray p = (JSONArray) part;
            JSONArray w = (JSONArray) whole;
            return p.length() == w.length()
                    && IntStream.range(0, p.length()).allMatch(i -> subset(p.get(i), w.get(i)));
        }
        return Objects.equals(part, whole);
    }

    @Override
    public boolean isEqual(final IJSONO other) {
        return jo.similar(((JSONO) other).jo);
    }

    @Override
    public IJSONO getACopy() {
        return new JSONO(new JSONObject(jo.toString()));
    }

    @Override
    public Iterator<String> getKeys() {
        return jo.keys();
    }

    @Override
    public Set<String> keySet() {
        return jo.keySet();
    }

    @Override
    public boolean hasKey(final String key) {
        return null != get(key);
    }

    @Override
    public List<String> validateJson(final InputStream schema) {
        try {
            SchemaLoader.load(new JSONObject(new JSONTokener(schema))).validate(jo);
            return List.of();
        } catch (ValidationException ex) {
            return ex.getAllMessages();
        }
    }

    @Override
    public String toString() {
        return jo.toString();
    }
}
