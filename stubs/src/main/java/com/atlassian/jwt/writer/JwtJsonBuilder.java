// Stand-in for Atlassian's JWT library.
package com.atlassian.jwt.writer;

/**
 * Builds the JSON of a JWT's claims.
 */
public interface JwtJsonBuilder {

    JwtJsonBuilder issuedAt(long secondsSinceEpoch);

    JwtJsonBuilder expirationTime(long secondsSinceEpoch);

    JwtJsonBuilder subject(String subject);

    JwtJsonBuilder issuer(String issuer);

    /**
     * Sets the qsh claim, Atlassian Connect's query string hash.
     */
    JwtJsonBuilder queryHash(String queryHash);

    String build();
}
