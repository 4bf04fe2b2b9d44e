// Stand-in for Atlassian's JWT library.
package com.atlassian.jwt.exception;

/**
 * The shared secret cannot sign with the algorithm asked for.
 */
public class JwtMalformedSharedSecretException extends Exception {

    public JwtMalformedSharedSecretException(final Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
