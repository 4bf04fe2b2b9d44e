/*
 * Runs the JWT interceptor against a local MockWebServer from the command line. The first three
 * arguments are the connect key, issuer and shared secret, and each later argument is sent as the
 * target account of one GET to /2.0/user. A final request without an account follows. The path and
 * Authorization header of each recorded request that MockWebServerHelper returns are then printed,
 * and the server is shut down.
 */
package com.atlassian.okhttp.example;

import com.atlassian.okhttp.MockWebServerHelper;
import com.atlassian.okhttp.bitbucket.jwt.ConnectApplicationJwtInterceptor;

import java.io.IOException;
import java.time.Clock;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Sends requests through the JWT interceptor to a MockWebServer standing in for Bitbucket's API.
 * Arguments: connectKey issuer secret account...
 */
public final class Example {

    private Example() {
    }

    /**
     * Fewer than three arguments end in an ArrayIndexOutOfBoundsException before any request is
     * sent.
     */
    public static void main(final String[] args) throws Exception {
        final MockWebServer server = new MockWebServer();
        server.start();
        final OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new ConnectApplicationJwtInterceptor(Clock.systemUTC(), args[0], args[1], args[2]))
                .build();
        for (int i = 3; i < args.length; i++) {
            send(server, client, args[i]);
        }
        // With no account, the interceptor answers with its own status (600 in the test), so this
        // line prints null with that status.
        send(server, client, null);

        for (final RecordedRequest request : MockWebServerHelper.recordedRequests(server)) {
            System.out.println("received " + request.getPath() + " Authorization: " + request.getHeader("Authorization"));
        }
        server.shutdown();
    }

    private static void send(final MockWebServer server, final OkHttpClient client, final String account)
            throws IOException {
        final Request.Builder request = new Request.Builder().url(server.url("/2.0/user"));
        if (account != null) {
            request.header(ConnectApplicationJwtInterceptor.TARGET_ACCOUNT, account);
        }
        // Queued before the call because the server answers each request from its queue; the call
        // without an account leaves its response unused.
        server.enqueue(new MockResponse());
        try (Response response = client.newCall(request.build()).execute()) {
            System.out.println(account + ": " + response.code() + " " + response.message());
        }
    }
}
