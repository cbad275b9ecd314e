/*
 * Sends requests through HTTPS.getWebPage to the local GateStub server and reads the server's
 * request log to check method, headers, body, timestamp and status. HTTPS keeps its settings and
 * the last status in static fields. setUp therefore turns the timestamp off and clears basic
 * authorisation, and each test sets the method and content type it needs.
 */
package eu.talririo.GeoFencing.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.GateStub;

@RunWith(RobolectricTestRunner.class)
public class HTTPSTest {

    private GateStub gate;

    @Before
    public void setUp() throws Exception {
        gate = eu.talririo.GeoFencing.HostAccess.gate();
        HTTPS.addTimeSpan = false;
        // Cleared so each logged request shows auth=false.
        HTTPS.clearBasicAuthorisation();
    }

    @After
    public void tearDown() {
        gate.stop();
    }

    private String lastRequest() {
        return gate.log.get(gate.log.size() - 1);
    }

    @Test
    public void getIsSentAsGetWithoutBody() {
        HTTPS.requestMethod = HTTPS.REQUEST_METHOD_GET;
        HTTPS.contentType = "";

        // With GET, the second argument is not sent: the logged line must end with an empty
        // "body=".
        String answer = HTTPS.getWebPage("http://localhost:" + gate.port() + "/sensor/close", "ignored");

        // The server starts closed and not moving, so the close sensor answers "hi":true; the
        // trailing newline is added by getWebPage, since the server sends none.
        assertEquals("{\"connected\":true,\"hi\":true}\n", answer);
        assertTrue(lastRequest(), lastRequest().startsWith("GET /sensor/close ") && lastRequest().endsWith("body="));
    }

    @Test
    public void nameValueContentTypeIsSentAsHeaderAndTimeStampIsAppended() {
        HTTPS.requestMethod = HTTPS.REQUEST_METHOD_POST;
        // A content type in name:value form is sent as a header of that name; the server's Headers
        // map normalises names, so it is logged as "X-gate=front".
        HTTPS.contentType = "X-Gate:front";
        HTTPS.addTimeSpan = true;

        HTTPS.getWebPage("http://localhost:" + gate.port() + "/open?a=1", "go");

        // The URL already has a query, so the timestamp is appended with "&TS=" followed by
        // digits; a Content-Type header is still present.
        assertTrue(lastRequest(), lastRequest().matches("POST /open\\?a=1&TS=\\d+ Content-Type=\\S+ X-gate=front auth=false body=go"));
        assertEquals(200, HTTPS.requestStatus);
    }

    @Test
    public void errorStatusIsKeptAndNotOk() {
        HTTPS.requestMethod = HTTPS.REQUEST_METHOD_PUT;
        HTTPS.contentType = "";

        HTTPS.getWebPage("http://localhost:" + gate.port() + "/nothing", "x");

        // An unknown path gets 404 from the server; requestStatus keeps that code and isRequestOK
        // reports failure.
        assertEquals(404, HTTPS.requestStatus);
        assertTrue(!HTTPS.isRequestOK());
    }
}
