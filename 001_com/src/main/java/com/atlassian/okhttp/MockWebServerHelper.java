package com.atlassian.okhttp;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class MockWebServerHelper {

    /**
     * Throws even when reached by reflection.
     */
    private MockWebServerHelper() {
        throw new UnsupportedOperationException(getClass().getSimpleName() + " only contains static utility methods " +
                "and should not be instantiated.");
    }

    /**
     * A helper method to record all of the incoming requests to a {@link MockWebServer}. Useful
     * for simple assertions in tests
     * @param mockWebServer the server to record requests from
     * @return the list of all the requests served by the {@link MockWebServer}, in the order they were received
     * @throws InterruptedException if interrupted while waiting on
     * {@link MockWebServer#takeRequest(long, TimeUnit)}
     */
    public static List<RecordedRequest> recordedRequests(MockWebServer mockWebServer) throws InterruptedException {
        // The count is read once, so requests arriving during the loop are not collected.
        int requestCount = mockWebServer.getRequestCount();
        List<RecordedRequest> recordedRequests = new ArrayList<>(requestCount);

        for (int i = 0; i < requestCount; ++i) {
            // Each take removes a request from the server's queue; after 10 ms with nothing
            // available it yields null, which is added as is.
            recordedRequests.add(mockWebServer.takeRequest(10, TimeUnit.MILLISECONDS));
        }

        return recordedRequests;
    }
}
