// Stand-in for Atlassian's JWT library.
package com.atlassian.jwt.core;

import com.atlassian.jwt.SigningAlgorithm;

/**
 * The algorithm and the shared secret that a JWT is signed with.
 */
public class SimpleSymmetricSigningInfo {

    private final SigningAlgorithm signingAlgorithm;
    private final String sharedSecret;

    public SimpleSymmetricSigningInfo(final SigningAlgorithm signingAlgorithm, final String sharedSecret) {
        this.signingAlgorithm = signingAlgorithm;
        this.sharedSecret = sharedSecret;
    }

    public SigningAlgorithm getSigningAlgorithm() {
        return signingAlgorithm;
    }

    public String getSharedSecret() {
        return sharedSecret;
    }
}
