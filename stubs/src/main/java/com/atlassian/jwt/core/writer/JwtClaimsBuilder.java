// Stand-in for Atlassian's JWT library.
package com.atlassian.jwt.core.writer;

import com.atlassian.jwt.httpclient.CanonicalHttpUriRequest;
import com.atlassian.jwt.writer.JwtJsonBuilder;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * Adds the claims that Atlassian Connect asks of a JWT sent with an HTTP request.
 */
public final class JwtClaimsBuilder {

    private JwtClaimsBuilder() {
    }

    /**
     * Sets qsh: the hex SHA-256 of "METHOD&amp;path&amp;query", the query being empty here.
     */
    public static void appendHttpRequestClaims(final JwtJsonBuilder jsonBuilder, final CanonicalHttpUriRequest request)
            throws UnsupportedEncodingException, NoSuchAlgorithmException {
        String path = request.getRelativePath();
        final String contextPath = request.getContextPath();
        if (contextPath != null && path.startsWith(contextPath)) {
            path = path.substring(contextPath.length());
        }
        if (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        if (path.isEmpty()) {
            path = "/";
        }
        final String canonical = request.getMethod().toUpperCase(Locale.ROOT) + "&" + path.replace("&", "%26") + "&";
        final byte[] hash = MessageDigest.getInstance("SHA-256").digest(canonical.getBytes("UTF-8"));
        jsonBuilder.queryHash(String.format("%064x", new BigInteger(1, hash)));
    }
}
