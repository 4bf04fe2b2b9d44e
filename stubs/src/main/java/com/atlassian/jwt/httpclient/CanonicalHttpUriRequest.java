// Stand-in for Atlassian's JWT library.
package com.atlassian.jwt.httpclient;

import java.util.Map;

/**
 * The parts of an HTTP request that its query string hash is computed from; the context path is unused.
 */
public class CanonicalHttpUriRequest {

    private final String method;
    private final String relativePath;
    private final Map<String, String[]> parameterMap;

    public CanonicalHttpUriRequest(final String method, final String relativePath, final String contextPath,
                                   final Map<String, String[]> parameterMap) {
        this.method = method;
        this.relativePath = relativePath;
        this.parameterMap = parameterMap;
    }

    public String getMethod() {
        return method;
    }

    public String getRelativePath() {
        return relativePath;
    }

    public Map<String, String[]> getParameterMap() {
        return parameterMap;
    }
}
