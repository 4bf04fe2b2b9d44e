/*
 * Gives each JUnit 5 test its own MockWebServer, kept in the extension-context store under a
 * class-scoped namespace and one key. Before each test the server is created if absent and
 * started, a test parameter of type MockWebServer receives that same stored instance, and after
 * each test it is removed from the store and shut down.
 */
package com.atlassian.okhttp;

import java.io.IOException;

import okhttp3.mockwebserver.MockWebServer;

import org.junit.jupiter.api.extension.AfterEachCallback;
import org.junit.jupiter.api.extension.BeforeEachCallback;
import org.junit.jupiter.api.extension.ExtensionContext;
import org.junit.jupiter.api.extension.ParameterContext;
import org.junit.jupiter.api.extension.ParameterResolutionException;
import org.junit.jupiter.api.extension.ParameterResolver;

/**
 * JUnit 5 extension to manage MockWebServer in tests
 */
public class MockWebServerExtension implements ParameterResolver, BeforeEachCallback, AfterEachCallback {

    private static final ExtensionContext.Namespace MOCK_WEB_SERVER = ExtensionContext.Namespace.create(MockWebServerExtension.class);
    private static final String KEY = "MockWebServer";

    @Override
    public boolean supportsParameter(ParameterContext parameterContext, ExtensionContext extensionContext)
            throws ParameterResolutionException {
        return parameterContext.getParameter().getType() == MockWebServer.class;
    }

    @Override
    public Object resolveParameter(ParameterContext parameterContext, ExtensionContext extensionContext)
            throws ParameterResolutionException {
        return getOrCreateMockWebServer(extensionContext);
    }

    @Override
    public void beforeEach(ExtensionContext context) throws IOException
    {
        getOrCreateMockWebServer(context).start();
    }

    @Override
    public void afterEach(ExtensionContext context) throws IOException
    {
        // Removing the entry instead of only reading it means the next test gets a new server;
        // null means nothing was stored.
        MockWebServer server = context.getStore(MOCK_WEB_SERVER).remove(KEY, MockWebServer.class);
        if (server != null) {
            server.shutdown();
        }
    }

    private MockWebServer getOrCreateMockWebServer(ExtensionContext context)
    {
        // Creating on first access lets the server start and parameter resolution share one
        // instance, whichever asks first.
        return context.getStore(MOCK_WEB_SERVER).getOrComputeIfAbsent(KEY, k -> new MockWebServer(), MockWebServer.class);
    }
}
