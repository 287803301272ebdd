// Stand-in for the module CommonBaseUtils, which APIUtils requires but does not hold.
package com.bh.commonbaseutils;

import com.bh.icommonbaseutils.IJSONA;
import com.bh.icommonbaseutils.IJSONO;
import com.bh.icommonbaseutils.IMIMEType;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The factory: makes JSON objects and arrays over org.json,
 * whose parser is lenient, and gives the MIME helper.
 */
public final class CommonBaseFactory {
    /**
     * The shared instance.
     */
    public static final CommonBaseFactory cbf = new CommonBaseFactory();

    private CommonBaseFactory() {
    }

    public IJSONO getJSONO() {
        return new JSONO(new JSONObject());
    }

    public IJSONA getJSONA() {
        return new JSONA(new JSONArray());
    }

    /**
     * Throws JSONException when the text is not a JSON object.
     */
    public IJSONO getJSONOFromString(final String text) {
        return new JSONO(new JSONObject(text));
    }

    /**
     * Throws JSONException when the text is not a JSON array.
     */
    public IJSONA getJSONAFromString(final String text) {
        return new JSONA(new JSONArray(text));
    }

    public IJSONO getJSONOFromInputStream(final InputStream in) {
        return new JSONO(new JSONObject(new JSONTokener(in)));
    }

    public IJSONO getJSONOFromFile(final String path) {
        try (InputStream in = Files.newInputStream(Path.of(path))) {
            return getJSONOFromInputStream(in);
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    /**
     * An object of the map's entries; lists become arrays.
     */
    public IJSONO getJSONOFromMap(final Map<String, ?> map) {
        return new JSONO(new JSONObject(map));
    }

    /**
     * {"jsonObj": the text parsed as an object, else as an array, else the text itself}.
     */
    public IJSONO getJSONOWrapped(final String text) {
        Object value;
        try {
            value = new JSONObject(text);
        } catch (JSONException ex) {
            try {
                value = new JSONArray(text);
            } catch (JSONException ex2) {
                value = text;
            }
        }
        return getJSONO().put("jsonObj", value);
    }

    public IMIMEType getMimeUtils() {
        return URLConnection.getFileNameMap()::getContentTypeFor;
    }
}
