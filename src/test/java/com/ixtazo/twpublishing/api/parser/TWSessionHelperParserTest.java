/*
 * Runs TWSessionHelperParser.openNewSession against a JDK HttpServer that answers the OpenSession
 * path with canned JSON, then checks the preferences it writes. The server starts before each test
 * and its address is saved as the API URL, so the parser calls it. Each test sets answer before
 * opening the session, and the handler reads it on the server's thread.
 */
package com.ixtazo.twpublishing.api.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.ixtazo.twpublishing.utils.TWPreferencesHelper;
import com.ixtazo.twpublishing.utils.TWUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

@RunWith(RobolectricTestRunner.class)
public class TWSessionHelperParserTest {
    /**
     * %d receives the server's port, so the returned ApiUrl points back here under /v2/. Two
     * credit types and two channel products let the test see which ones are kept.
     */
    private static final String SESSION = "{'ReturnCode':null,"
            + "'AppData':{'ForceUpdate':true,'AskForUpdate':false,'Communication':[]},"
            + "'SessionInfo':{'SessionId':4711,'UserId':42},"
            + "'AppConfigData':{'ErTag':null,'PublicationTitles':[],"
            + "  'DefaultUrls':{'ApiUrl':'http://localhost:%d/v2/','FreeContentBucketUrl':''}},"
            + "'UserData':{'Technical':false,'Preview':true,"
            + "  'UserCredits':[{'CreditTypeId':1,'Credits':3},{'CreditTypeId':2,'Credits':5}],"
            + "  'UserProfiles':[{'Key':'SupportedProducts','Value':'{\\\"Products\\\":[]}'}]},"
            + "'ProductData':{'ChannelSubscriptionProducts':["
            + "  {'ChannelProductPrice':'9.99','ChannelProductReference':'subscription_month','ChannelId':'2','ChannelProductDuration':'month'},"
            + "  {'ChannelProductPrice':'1.99','ChannelProductReference':'web_only','ChannelId':'7','ChannelProductDuration':'day'}]}}";

    private final Context context = RuntimeEnvironment.getApplication();
    private HttpServer server;
    /**
     * Set by each test before openSession; a request arriving without it fails in the handler.
     */
    private String answer;

    @Before
    public void startServer() throws Exception {
        // Port 0 takes a free port; a backlog of 0 leaves the queue length to the system default.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/Session/SessionService.svc/json/OpenSession", exchange -> {
            // Every single quote becomes a double quote, so the canned answers must contain no
            // apostrophes in their values.
            byte[] body = answer.replace('\'', '"').getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            // The length is that of the encoded bytes, so the announced length matches what is
            // written.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        TWPreferencesHelper.saveStringValue(context, "http://localhost:" + port() + "/", "UD_APIURL");
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private int port() {
        return server.getAddress().getPort();
    }

    /** openNewSession blocks on the network, so it runs off the main thread as the app runs it. */
    private boolean openSession() throws Exception {
        // The test thread keeps idling the main looper meanwhile, so work the parser posts to the
        // main thread can run.
        Future<Boolean> result = Executors.newSingleThreadExecutor().submit((Callable<Boolean>) () -> new TWSessionHelperParser(context).openNewSession());
        while (!result.isDone()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // get returns the parser's result, or rethrows its exception wrapped in
        // ExecutionException.
        return result.get();
    }

    @Test
    public void openSessionStoresSessionUserCreditsUpdateFlagsProductsAndTheNewApiBase() throws Exception {
        answer = String.format(SESSION, port());
        assertTrue(openSession());

        assertEquals(4711, TWPreferencesHelper.getIntvalue(context, "UD_SESSION_ID"));
        assertEquals(42, TWPreferencesHelper.getIntvalue(context, "UD_USER_ID"));
        // Credit type 1 (3) lands in the free-downloads entry and credit type 2 (5) in the credits
        // entry.
        assertEquals(3, TWPreferencesHelper.getIntvalue(context, "UD_NUMBER_FREE_DOWNLOADS"));
        assertEquals(5, TWPreferencesHelper.getIntvalue(context, "UD_NUMBER_CREDITS"));
        assertTrue(TWPreferencesHelper.getBooleanValue(context, "UD_FORCE_UPDATE"));
        assertTrue(TWPreferencesHelper.isPreviewUser(context));
        // The profile value is stored as the unescaped JSON text under its own key.
        assertEquals("{\"Products\":[]}", TWPreferencesHelper.getStringValue(context, "SupportedProducts"));
        // The answer's ApiUrl replaces the saved base, so later calls go to /v2/ on this server.
        assertEquals("http://localhost:" + port() + "/v2/", TWPreferencesHelper.getStringValue(context, "UD_APIURL"));
        assertEquals("http://localhost:8765/bucket/", TWPreferencesHelper.getStringValue(context, "UD_FREECONTENTBUCKETURL"));
        // only this app's channel (2) is kept
        assertEquals(1, TWUtils.getChannelProducts(context).size());
        assertEquals("subscription_month", TWUtils.getChannelProducts(context).get(0).getChannelProductReference());
    }

    @Test
    public void aRefusedSessionStoresNothing() throws Exception {
        // A non-null ReturnCode with a message is the refused case, and openNewSession returns
        // false.
        answer = "{'ReturnCode':3,'ReturnMessage':'unknown app'}";
        assertFalse(openSession());
        // The session id is still 0, so nothing from the refused answer was saved.
        assertEquals(0, TWPreferencesHelper.getIntvalue(context, "UD_SESSION_ID"));
    }
}
