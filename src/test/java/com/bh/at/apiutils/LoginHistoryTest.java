/*
 * Checks logging in through the authenticator, and the keeping of call history, against one plain
 * HTTP TestServer shared by the tests. A successful login posts the user and password as JSON to
 * /api/login. After it, later calls through the same helper carry an Authorization header built
 * from the response; a refused login adds none. Each test sets the server's status before calling,
 * because the tests share the server.
 */
package com.bh.at.apiutils;

import static com.bh.at.apiutils.TestServer.data;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bh.at.iapiutils.IAPIHelper;
import com.bh.at.iapiutils.IRestApiHelper;
import com.bh.at.iapiutils.IRestApiHistorian;
import com.bh.commonbaseutils.CommonBaseFactory;

import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Jobs 4 and 5: logging in through post:login, and the call history.
 */
class LoginHistoryTest {
    private static TestServer server;

    @BeforeAll
    static void start() throws Exception {
        server = new TestServer(false);
    }

    @AfterAll
    static void stop() {
        server.close();
    }

    /**
     * Helpers share a RestAPI, and so its default headers, by proxy setting: each login test takes
     * a proxy port of its own, which a null proxy does not use.
     */
    private static IRestApiHelper helper(final int ownPort) {
        return (IRestApiHelper) APIUtilsFactory.apif.getAPIHelper(List.of("resources:Apis"),
                "users.json", null, ownPort, false);
    }

    @Test
    void loginTokenIsSentOnLaterCalls() {
        IRestApiHelper helper = helper(41);
        server.status = 200;
        // Login reads token_type and access_token; the later call must send them joined by a
        // space, as Bearer abc.
        server.body = "{\"token_type\":\"Bearer\",\"access_token\":\"abc\"}";
        assertTrue(APIUtilsFactory.apif.getAuthenticator(helper).login(data(server.base()),
                "alice", "secret"));
        assertEquals("/api/login", server.last().uri().getPath());
        // Compared as JSON, so key order and spacing in the sent body do not matter.
        assertTrue(CommonBaseFactory.cbf.getJSONOFromString("{\"user\":\"alice\",\"pass\":\"secret\"}")
                .isEqual(CommonBaseFactory.cbf.getJSONOFromString(server.last().body())));

        assertTrue(helper.callAPI(data(server.base())));
        assertEquals("Bearer abc", server.last().headers().getFirst("Authorization"));
    }

    @Test
    void failedLoginAddsNoHeader() {
        IRestApiHelper helper = helper(42);
        // A 401 makes login return false; status is then set back to 200 so the next call passes.
        server.status = 401;
        assertFalse(APIUtilsFactory.apif.getAuthenticator(helper).login(data(server.base()),
                "alice", "wrong"));
        server.status = 200;
        assertTrue(helper.callAPI(data(server.base())));
        // No Authorization header means the failed login left the RestAPI's headers as they were.
        assertNull(server.last().headers().getFirst("Authorization"));
    }

    private static int n(final Object callData) {
        // The generic call data is cast to RestAPICallData; response bodies sit under jsonObj, so
        // the dotted key reads n inside it, or 0 when it is missing.
        return ((RestAPICallData) callData).getResponseBody().getInt("jsonObj.n", 0);
    }

    @Test
    void callsAreKeptByNameAndIndexPerUser() {
        IRestApiHistorian alice = APIUtilsFactory.apif.getRestAPIHistorian("alice", "history");
        // Built directly over a RestAPI that holds alice's historian, so its calls are recorded in
        // alice's history.
        IAPIHelper helper = APIHelper.getApiHelper("users.json",
                CommonBaseFactory.cbf.getJSONOFromInputStream(getClass().getResourceAsStream("/Apis/users.json")),
                new RestAPI(null, 0, false, alice));
        server.status = 200;
        // The response n is 1, 2 and 3 on the three calls, which tells the kept entries apart.
        for (int i = 1; i <= 3; i++) {
            server.body = "{\"n\":" + i + "}";
            // the first two are kept under the file's name and request key, the third under its own
            assertTrue(helper.callAPI(3 == i ? data(server.base(), "cyborg:apiName", "mine") : data(server.base())));
        }
        // Two calls are kept under users:get:default. Index 0 gives the first (n 1), and -1 counts
        // from the end and gives the second (n 2). -3 reaches before the first and gives null, and
        // no index gives the latest (n 2). The name mine holds the third call, and no name at all
        // gives the latest call overall (n 3).
        assertEquals(1, n(helper.getApiCallData("users:get:default", 0)));
        assertEquals(2, n(helper.getApiCallData("users:get:default", -1)));
        assertNull(helper.getApiCallData("users:get:default", -3));
        assertEquals(2, n(helper.getApiCallData("users:get:default")));
        assertEquals(3, n(helper.getApiCallData("mine")));
        assertEquals(3, n(helper.getApiCallData()));

        // The factory keeps one historian per user and name, so the same pair returns the same
        // object; a new user, bob, has recorded nothing, so getCallData is null.
        assertSame(alice, APIUtilsFactory.apif.getRestAPIHistorian("alice", "history"));
        assertNull(APIUtilsFactory.apif.getRestAPIHistorian("bob", "history").getCallData());
    }
}
