/*
 * Checks how getapiJsono builds a request from users.json and a call's data without sending it, so
 * no server runs and BASE never needs to answer. The cases cover which request block is taken, the
 * apiName and the joined URL, values filled in for # keys, and jsonp edits that add, delete and
 * move keys in their numbered order, including one that comes from the file's metaInfo.
 */
package com.bh.at.apiutils;

import static com.bh.at.apiutils.TestServer.data;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bh.at.iapiutils.IAPIHelper;
import com.bh.icommonbaseutils.IJSONO;

import java.time.Duration;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Job 2: getapiJsono picks the request block, joins the URL, resolves "#" keys and applies jsonp
 * edits.
 */
class PrepareRequestTest {
    private static final String BASE = "http://localhost:8080";
    private final IAPIHelper helper = APIUtilsFactory.apif.getAPIHelper(List.of("resources:Apis"),
            "users.json", null, 0, false);

    @Test
    void requestTypeIsPickedAndUrlTakesJsonpUrlExt() {
        // Without cyborg:reqType the default block is used, and its type is get.
        assertEquals("get", helper.getapiJsono(data(BASE)).get("requestType"));
        IJSONO request = helper.getapiJsono(data(BASE, "cyborg:reqType", "post:json",
                "jsonp:1:add:/request/urlExt", "people/7"));
        assertEquals("post", request.get("requestType"));
        // apiName joins the file name without .json and the reqType: users:post:json.
        assertEquals("users:post:json", request.get("apiName"));
        // urlExt replaces the users part that the default URL ends with, giving .../api/people/7.
        assertEquals("http://localhost:8080/api/people/7", request.get("url"));
        assertEquals("http://localhost:8080/api/users",
                helper.getapiJsono(data(BASE + "/", "jsonp:1:add:/endPoint", "/api/")).get("url"));
    }

    @Test
    void hashKeysResolveFromDataMetaInfoAndFunctions() {
        IJSONO body = helper.getapiJsono(data(BASE, "cyborg:reqType", "post:json"))
                .getJSONO("/request/body");
        assertEquals("ann", body.get("name"));
        assertEquals("qa", body.get("team"));
        assertEquals("1-ann", body.get("tag"));
        // until is about now plus one day in milliseconds; a minute of slack covers the time
        // between building the request and checking it.
        long inADay = System.currentTimeMillis() + Duration.ofDays(1).toMillis();
        assertTrue(Math.abs(inADay - ((Number) body.get("until")).longValue()) < 60_000);
        assertEquals("[\"ann\",\"fixed\"]", body.getJSONA("list").toString());
    }

    @Test
    void jsonpAddsDeletesAndMoves() {
        IJSONO request = helper.getapiJsono(data(BASE, "cyborg:reqType", "post:json",
                "jsonp:1:add:/request/body/extra", "e",
                "jsonp:2:delete:/request/body/drop", "",
                "jsonp:3:move:/request/body/old", "/request/body/renamed",
                "jsonp:0:move:/response/note", "/response/moved"));
        assertEquals("qa", request.getJSONA("/request/headers/Team").get(0)); // a metaInfo jsonp edit
        assertEquals("n", request.get("/response/moved")); // in metaInfo and data, moved once
        IJSONO body = request.getJSONO("/request/body");
        assertEquals("e", body.get("extra"));
        // drop is deleted, and old now sits under renamed with its value y.
        assertFalse(body.hasKey("drop"));
        assertFalse(body.hasKey("old"));
        assertEquals("y", body.get("renamed"));
    }
}
