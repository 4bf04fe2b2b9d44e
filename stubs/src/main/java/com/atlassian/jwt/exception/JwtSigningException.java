// Stand-in for Atlassian's JWT library.
package com.atlassian.jwt.exception;

/**
 * A JWT could not be signed.
 */
public class JwtSigningException extends Exception {

    public JwtSigningException(final Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
