/*
 * Tests ConnectApplicationJwtInterceptor against an injected MockWebServer. With a target account
 * header, the interceptor forwards the request with an Authorization header carrying a MAC-signed
 * JWT. Without that header, or with a secret too short to sign with, it answers the call itself
 * with a made-up status, and no request reaches the server. Each call goes through a fresh client
 * whose interceptor reads a clock fixed at NOW, so the token's time claims are exact.
 */
package com.atlassian.okhttp.bitbucket.jwt;

import static com.atlassian.okhttp.bitbucket.jwt.ConnectApplicationJwtInterceptor.TARGET_ACCOUNT;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.atlassian.okhttp.MockWebServerExtension;
import com.nimbusds.jose.crypto.MACVerifier;
import com.nimbusds.jwt.JWTClaimsSet;
import com.nimbusds.jwt.SignedJWT;

import java.io.IOException;
import java.time.Clock;
import java.time.Instant;
import java.time.ZoneOffset;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

@ExtendWith(MockWebServerExtension.class)
class ConnectApplicationJwtInterceptorTest {

    /**
     * Nimbus MACSigner rejects secrets shorter than 256 bits; this one is 35 ASCII bytes, while
     * the 9 bytes of "too short" in the last test fail.
     */
    private static final String SECRET = "a shared secret of 32 bytes or more";
    private static final Instant NOW = Instant.ofEpochSecond(1700000000L);

    @Test
    void signsRequestForTargetAccount(final MockWebServer server) throws Exception {
        server.enqueue(new MockResponse());
        try (Response response = send(server, SECRET, "alice")) {
            assertEquals(200, response.code());
        }

        final RecordedRequest request = server.takeRequest();
        // The interceptor must strip the target account header before the request goes out; its
        // value only feeds the JWT subject.
        assertNull(request.getHeader(TARGET_ACCOUNT));
        final String authorization = request.getHeader("Authorization");
        assertTrue(authorization.startsWith("JWT "));
        // The header is "JWT " followed by the compact token, so the token starts at index 4.
        final SignedJWT jwt = SignedJWT.parse(authorization.substring(4));
        assertTrue(jwt.verify(new MACVerifier(SECRET)));
        final JWTClaimsSet claims = jwt.getJWTClaimsSet();
        assertEquals("my-issuer", claims.getIssuer());
        // The subject joins the account header value and the connect key, so account alice and key
        // my-app give this value.
        assertEquals("ari:cloud:bitbucket::app/alice/my-app", claims.getSubject());
        // Claims are compared in milliseconds: NOW is 1700000000 s, so iat must be 1700000000000
        // ms, and exp, 180 s later, 1700000180000 ms.
        assertEquals(NOW.toEpochMilli(), claims.getIssueTime().getTime());
        assertEquals(NOW.plusSeconds(180).toEpochMilli(), claims.getExpirationTime().getTime());
        // SHA-256 of "GET&/2.0/repositories/a%26b&a=a,b%20c&q=1"
        assertEquals("3b43bd98055f3dd6ec7c6ca3bc1f123630d4c515f188d48bd3096758a2fecb7d", claims.getClaim("qsh"));
    }

    @Test
    void answersItselfWithoutTargetAccount(final MockWebServer server) throws IOException {
        try (Response response = send(server, SECRET, null)) {
            // No response was queued and the server never sees a call; the interceptor builds this
            // 600 response itself, as the zero request count below confirms.
            assertEquals(600, response.code());
            assertEquals("Target account header 'X-TARGET-ACCOUNT' is required", response.message());
            assertEquals("Unknown account", response.body().string());
        }
        assertEquals(0, server.getRequestCount());
    }

    @Test
    void answersItselfWithShortSecret(final MockWebServer server) throws IOException {
        try (Response response = send(server, "too short", "alice")) {
            // The 724 status and the secret error in the body come from the interceptor when the
            // signer cannot be made from the short secret.
            assertEquals(724, response.code());
            assertEquals("Unable create JWT token: Bad secret provided.", response.body().string());
        }
        assertEquals(0, server.getRequestCount());
    }

    /**
     * A new client per call, with key my-app, issuer my-issuer and the fixed clock, so every
     * token's claims are predictable.
     */
    private static Response send(final MockWebServer server, final String secret, final String account)
            throws IOException {
        final OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new ConnectApplicationJwtInterceptor(
                        Clock.fixed(NOW, ZoneOffset.UTC), "my-app", "my-issuer", secret))
                .build();
        // The URL exercises canonicalisation: the trailing slash is dropped and & in the path
        // becomes %26. Parameters are sorted by name, so a comes before q. The values of a are
        // encoded and sorted, a before b%20c, then joined by a comma.
        final Request.Builder request = new Request.Builder().url(server.url("/2.0/repositories/a&b/?q=1&a=b c&a=a"));
        if (account != null) {
            request.header(TARGET_ACCOUNT, account);
        }
        return client.newCall(request.build()).execute();
    }
}
