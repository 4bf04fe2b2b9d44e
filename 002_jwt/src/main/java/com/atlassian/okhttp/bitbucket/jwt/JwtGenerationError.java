package com.atlassian.okhttp.bitbucket.jwt;

/**
 * Exception thrown by the interceptor when a JWT cannot be generated.
 */
class JwtGenerationError extends RuntimeException {
    /**
     * Creates a new JwtGenerationError with the specified cause.
     * @param cause    The cause of the failure.
     */
    JwtGenerationError(final Throwable cause) {
        // The message is fixed, and the detail lives in the cause, which the interceptor reports
        // in preference.
        super("Failed to generate JWT token", cause);
    }

    /**
     * Creates a new JwtGenerationError with the specified message.
     * @param message  The message of the failure.
     */
    JwtGenerationError(final String message) {
        super(message);
    }
}
