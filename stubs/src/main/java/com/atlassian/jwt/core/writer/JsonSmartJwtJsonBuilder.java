// Stand-in for Atlassian's JWT library.
package com.atlassian.jwt.core.writer;

import com.atlassian.jwt.writer.JwtJsonBuilder;

import net.minidev.json.JSONObject;

/**
 * A {@link JwtJsonBuilder} that writes the claims with json-smart.
 */
public class JsonSmartJwtJsonBuilder implements JwtJsonBuilder {

    private final JSONObject claims = new JSONObject();

    @Override
    public JwtJsonBuilder issuedAt(final long secondsSinceEpoch) {
        return claim("iat", secondsSinceEpoch);
    }

    @Override
    public JwtJsonBuilder expirationTime(final long secondsSinceEpoch) {
        return claim("exp", secondsSinceEpoch);
    }

    @Override
    public JwtJsonBuilder subject(final String subject) {
        return claim("sub", subject);
    }

    @Override
    public JwtJsonBuilder issuer(final String issuer) {
        return claim("iss", issuer);
    }

    @Override
    public JwtJsonBuilder queryHash(final String queryHash) {
        return claim("qsh", queryHash);
    }

    @Override
    public String build() {
        return claims.toJSONString();
    }

    private JwtJsonBuilder claim(final String name, final Object value) {
        claims.put(name, value);
        return this;
    }
}
