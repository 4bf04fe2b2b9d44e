/*
 * Checks that MockWebServerExtension gives a test method a MockWebServer that is already started.
 * It also checks that MockWebServerHelper returns the requests the server recorded in the order
 * they arrived, and that the server's port is closed once the tests are done.
 */
package com.atlassian.okhttp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.net.Socket;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

@ExtendWith(MockWebServerExtension.class)
class MockWebServerExtensionTest {

    private static int port;

    @Test
    void startedServerRecordsRequestsInOrder(final MockWebServer server) throws Exception {
        // start() must throw IllegalStateException, which the test takes as proof that the
        // injected server was already started.
        assertThrows(IllegalStateException.class, server::start);
        // Kept static so the @AfterAll method, which gets no server parameter, can check this port
        // afterwards.
        port = server.getPort();
        final OkHttpClient client = new OkHttpClient();
        for (final String path : new String[] {"/first", "/second"}) {
            server.enqueue(new MockResponse());
            client.newCall(new Request.Builder().url(server.url(path)).build()).execute().close();
        }

        final List<RecordedRequest> requests = MockWebServerHelper.recordedRequests(server);
        assertEquals(2, requests.size());
        assertEquals("/first", requests.get(0).getPath());
        assertEquals("/second", requests.get(1).getPath());
    }

    @AfterAll
    static void serverIsShutDownAfterTheTest() {
        // Connecting must fail with an IOException, such as a refused connection, which shows the
        // server is no longer listening on the saved port.
        assertThrows(IOException.class, () -> new Socket("localhost", port).close());
    }
}
