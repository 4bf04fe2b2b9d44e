// Stand-in for Atlassian's JWT library.
package com.atlassian.jwt;

/**
 * The algorithms a JWT is signed with.
 */
public enum SigningAlgorithm {
    HS256
}
