// Stand-in for Atlassian's JWT library.
package com.atlassian.jwt.writer;

import com.atlassian.jwt.exception.JwtMalformedSharedSecretException;
import com.atlassian.jwt.exception.JwtSigningException;

/**
 * Turns the JSON of a JWT's claims into a signed JWT.
 */
public interface JwtWriter {

    String jsonToJwt(String json) throws JwtSigningException, JwtMalformedSharedSecretException;
}
