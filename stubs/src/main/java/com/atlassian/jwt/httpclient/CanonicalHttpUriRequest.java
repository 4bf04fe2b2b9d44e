// Stand-in for Atlassian's JWT library.
package com.atlassian.jwt.httpclient;

/**
 * The parts of an HTTP request that its query string hash is computed from.
 */
public class CanonicalHttpUriRequest {

    private final String method;
    private final String relativePath;
    private final String contextPath;

    public CanonicalHttpUriRequest(final String method, final String relativePath, final String contextPath) {
        this.method = method;
        this.relativePath = relativePath;
        this.contextPath = contextPath;
    }

    public String getMethod() {
        return method;
    }

    public String getRelativePath() {
        return relativePath;
    }

    public String getContextPath() {
        return contextPath;
    }
}
