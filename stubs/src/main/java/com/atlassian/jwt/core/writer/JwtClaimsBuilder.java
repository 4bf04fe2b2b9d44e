// Stand-in for Atlassian's JWT library.
package com.atlassian.jwt.core.writer;

import com.atlassian.jwt.httpclient.CanonicalHttpUriRequest;
import com.atlassian.jwt.writer.JwtJsonBuilder;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Adds the claims that Atlassian Connect asks of a JWT sent with an HTTP request.
 */
public final class JwtClaimsBuilder {

    private JwtClaimsBuilder() {
    }

    /**
     * Sets qsh: the hex SHA-256 of "METHOD&amp;path&amp;query", the query's parameters encoded and sorted.
     */
    public static void appendHttpRequestClaims(final JwtJsonBuilder jsonBuilder, final CanonicalHttpUriRequest request)
            throws UnsupportedEncodingException, NoSuchAlgorithmException {
        String path = request.getRelativePath();
        if (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        if (path.isEmpty()) {
            path = "/";
        }
        final Map<String, String> query = new TreeMap<>();
        // Every parameter goes into the hash here, a jwt parameter included, whereas Atlassian's
        // canonicalizer leaves the jwt parameter out.
        for (final Map.Entry<String, String[]> parameter : request.getParameterMap().entrySet()) {
            final String[] values = parameter.getValue().clone();
            for (int i = 0; i < values.length; i++) {
                values[i] = encode(values[i]);
            }
            Arrays.sort(values);
            final String name = encode(parameter.getKey());
            query.put(name, name + "=" + String.join(",", values));
        }
        final String canonical = request.getMethod().toUpperCase(Locale.ROOT) + "&" + path.replace("&", "%26") + "&"
                + String.join("&", query.values());
        final byte[] hash = MessageDigest.getInstance("SHA-256").digest(canonical.getBytes("UTF-8"));
        jsonBuilder.queryHash(String.format("%064x", new BigInteger(1, hash)));
    }

    private static String encode(final String value) throws UnsupportedEncodingException {
        return URLEncoder.encode(value == null ? "" : value, "UTF-8")
                .replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }
}
