/*
 * Runs REST calls from users.json against one plain HTTP TestServer shared by every test in the
 * class. It checks both what the server received, read back through server.last(), and what the
 * helper reports. Each test builds helpers through helper() and passes call data made by
 * TestServer.data. Before a call that needs an answer other than 200 and {}, a test sets the
 * server's status and body fields. statusCodeAndBodyChecks puts both back to 200 and {} before it
 * ends, so tests that never set them see the same answer whatever order they run in.
 */
package com.bh.at.apiutils;

import static com.bh.at.apiutils.TestServer.data;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bh.at.iapiutils.IAPIHelper;
import com.bh.icommonbaseutils.IJSONO;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Jobs 3 and 6: REST calls against a server on 127.0.0.1, their checks, proxy, ignoreSSL and the
 * timing log.
 */
class CallApiTest {
    private static TestServer server;

    @BeforeAll
    static void start() throws Exception {
        // Plain HTTP; the server takes a free loopback port, so base() differs from run to run.
        server = new TestServer(false);
    }

    @AfterAll
    static void stop() {
        server.close();
    }

    /**
     * Looks up users.json in the classpath folder Apis; proxy, port and ssl pass straight to the
     * factory as proxy host, proxy port and the ignoreSSL flag.
     */
    private static IAPIHelper helper(final String proxy, final int port, final boolean ssl) {
        return APIUtilsFactory.apif.getAPIHelper(List.of("resources:Apis"), "users.json", proxy, port, ssl);
    }

    /**
     * The reqType doubles as the failure message, so a failing verb is named; the returned request
     * is whichever the server saw last, so it belongs to this call only if the call reached the
     * server.
     */
    private static TestServer.Request call(final IAPIHelper helper, final String reqType) {
        assertTrue(helper.callAPI(data(server.base(), "cyborg:reqType", reqType)), reqType);
        return server.last();
    }

    @Test
    void eachVerbSendsItsRequest() {
        IAPIHelper helper = helper(null, 0, false);
        TestServer.Request get = call(helper, "get:default");
        assertEquals("GET /api/users?page=1", get.method() + " " + get.uri());
        assertEquals("application/json", get.headers().getFirst("Accept"));
        // This call gives no reqType, so it uses the default request; the jsonp key adds a URL
        // parameter q whose value holds a space and an ampersand.
        assertTrue(helper.callAPI(data(server.base(), "jsonp:1:add:/request/urlParams/q", "a b&c")));
        // The query must carry q=a+b%26c: the space becomes + and the & becomes %26, so the value
        // does not split into a second parameter.
        assertTrue(server.last().uri().getRawQuery().contains("q=a+b%26c"), server.last().uri().toString());

        TestServer.Request post = call(helper, "post:json");
        assertEquals("POST /api", post.method() + " " + post.uri());
        assertEquals("application/json", post.headers().getFirst("Content-Type"));
        assertTrue(post.body().contains("\"name\":\"ann\""), post.body());
        // getRequestBodySent gives the body as the helper sent it, with name filled from the ann
        // that TestServer.data puts into every call's data.
        assertEquals("ann", helper.getRequestBodySent().get("name"));

        assertTrue(helper.callAPI(data(server.base(), "cyborg:reqType", "put:form",
                "jsonp:1:add:/request/body/n", 1)));
        // A form body is URL-encoded in order: first the a=b+c that the file gives, then the n
        // added by jsonp, with the number 1 written as 1.
        assertEquals("PUT a=b+c&n=1", server.last().method() + " " + server.last().body());

        TestServer.Request patch = call(helper, "patch:multipart");
        assertEquals("PATCH", patch.method());
        // The boundary value itself varies, so only the prefix is checked.
        assertTrue(patch.headers().getFirst("Content-Type").startsWith("multipart/form-data; boundary="));
        // The file part carries its field name, its file name and a text/plain type, then the
        // file's bytes including their trailing newline; the plain part note carries hi.
        assertTrue(patch.body().contains("name=\"doc\"; filename=\"upload.txt\"\r\n"
                + "Content-Type: text/plain\r\n\r\nfile content\n"), patch.body());
        assertTrue(patch.body().contains("name=\"note\"\r\n\r\nhi\r\n"), patch.body());

        TestServer.Request delete = call(helper, "delete:plain");
        // delete:plain sends a body too: the plain text bye.
        assertEquals("DELETE bye", delete.method() + " " + delete.body());
    }

    @Test
    void statusCodeAndBodyChecks() {
        IAPIHelper helper = helper(null, 0, false);
        // The equal rows show the expected body is {"id":1,"tags":["a"]}. With no, the body is not
        // compared, yet a 500 still fails. Equal needs the same JSON, so an extra x fails. Sub
        // passes when the expected body is contained in the actual one, so an extra x passes but
        // id 2 fails. Super is the reverse, the actual body inside the expected one, so {"id":1}
        // passes and an added x fails.
        String[][] cases = {
            // validateResponse, status, body, expected result
            {"no", "201", "{}", "true"},
            {"no", "500", "{}", "false"},
            {"equal", "200", "{\"id\":1,\"tags\":[\"a\"]}", "true"},
            {"equal", "200", "{\"id\":1,\"tags\":[\"a\"],\"x\":2}", "false"},
            {"sub", "200", "{\"id\":1,\"tags\":[\"a\"],\"x\":2}", "true"},
            {"sub", "200", "{\"id\":2,\"tags\":[\"a\"]}", "false"},
            {"super", "200", "{\"id\":1}", "true"},
            {"super", "200", "{\"id\":1,\"x\":2}", "false"},
        };
        for (String[] c : cases) {
            server.status = Integer.parseInt(c[1]);
            server.body = c[2];
            boolean passed = helper.callAPI(data(server.base(), "cyborg:reqType", "get:check",
                    "validateResponse", c[0]));
            assertEquals(Boolean.parseBoolean(c[3]), passed, String.join(" ", c));
            // The actual code is kept as a string, even when the check fails.
            assertEquals(c[1], helper.getActRespCode());
        }
        // with no validateResponse in the call's data, it comes from the cyborg block: "equal"
        server.status = 200;
        server.body = "{\"id\":1,\"tags\":[\"a\"]}";
        Map<String, Object> check = data(server.base(), "cyborg:reqType", "get:check");
        // A request prepared by getapiJsono and then passed to callAPI is checked the same way as
        // the map, as the two failing calls on the {} body show.
        assertTrue(helper.callAPI(helper.getapiJsono(check)));
        server.body = "{}";
        assertFalse(helper.callAPI(helper.getapiJsono(check)));
        assertFalse(helper.callAPI(check));
        // a prepared request with no response section expects status 200
        IJSONO noResponse = helper.getapiJsono(data(server.base()));
        noResponse.remove("response");
        assertTrue(helper.callAPI(noResponse));
    }

    @Test
    void proxyReceivesTheRequestForAnotherHost() {
        // The server's own port is given as the proxy, so it receives calls meant for any host.
        IAPIHelper helper = helper("127.0.0.1", server.port(), false);
        assertTrue(helper.callAPI(data("http://upstream.test")));
        assertEquals("http://upstream.test/api/users?page=1", server.last().uri().toString());
    }

    @Test
    void ignoreSslReachesSelfSignedServer() throws Exception {
        // A second server, HTTPS with the self-signed key from /selfsigned.p12, closed by the try
        // block.
        try (TestServer https = new TestServer(true)) {
            assertTrue(helper(null, 0, true).callAPI(data(https.base())));
            assertEquals("/api/users?page=1", https.last().uri().toString());
            // Without ignoreSSL the self-signed certificate is not trusted, so the call fails.
            assertFalse(helper(null, 0, false).callAPI(data(https.base())));
            // The JDK HttpClient reads this system property for hostname checks; ignoring SSL for
            // one helper must not leave it set for every other client in the JVM.
            assertNull(System.getProperty("jdk.internal.httpclient.disableHostnameVerification"));
        }
    }

    @Test
    void timingLogKeepsCallsAtOrAboveTimeMe() throws Exception {
        // The log lies beside the name given to the helper, with -perf.log appended; deleting it
        // first keeps lines from earlier runs out of the count.
        Path log = Path.of("target/timing.json-perf.log");
        Files.deleteIfExists(log);
        // Builds the helper from a name and a stream instead of a folder list; the name decides
        // where the timing log goes.
        IAPIHelper helper = APIUtilsFactory.apif.getAPIHelper("target/timing.json",
                getClass().getResourceAsStream("/Apis/users.json"), null, 0, false);
        assertTrue(helper.callAPI(data(server.base(), "cyborg:reqType", "get:timed")));
        assertTrue(helper.callAPI(data(server.base(), "cyborg:reqType", "get:untimed")));
        List<String> lines = Files.readAllLines(log);
        // Only get:timed is logged, as one line of URL, " : " and the elapsed digits; get:untimed
        // adds nothing.
        assertEquals(1, lines.size(), lines.toString());
        assertTrue(lines.get(0).matches(server.base() + "/api/timed : \\d+"), lines.get(0));
    }
}
