/*
 * Adds a signed JWT Authorization header to each outgoing OkHttp request that names a target
 * account, then sends the rewritten request on down the chain. The signing writer is built once
 * from the shared secret in the constructor. A bad secret does not stop construction; instead it
 * yields a writer that fails on every call. Each request gets fresh claims: times from the
 * injected clock, the issuer, a subject built from the account and connect key, and claims taken
 * from the request's method, path and query. A missing account header or a signing failure is
 * answered locally with a synthetic response carrying a non-HTTP status code, so that request
 * never reaches the network.
 */
package com.atlassian.okhttp.bitbucket.jwt;

import com.atlassian.jwt.SigningAlgorithm;
import com.atlassian.jwt.core.SimpleSymmetricSigningInfo;
import com.atlassian.jwt.core.writer.JsonSmartJwtJsonBuilder;
import com.atlassian.jwt.core.writer.JwtClaimsBuilder;
import com.atlassian.jwt.core.writer.NimbusJwtWriterFactory;
import com.atlassian.jwt.exception.JwtMalformedSharedSecretException;
import com.atlassian.jwt.exception.JwtSigningException;
import com.atlassian.jwt.httpclient.CanonicalHttpUriRequest;
import com.atlassian.jwt.writer.JwtJsonBuilder;
import com.atlassian.jwt.writer.JwtWriter;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.time.Clock;
import java.time.Instant;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Nonnull;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Okhttp3 interceptor that emulates 'Connect' JWT authentication.
 *
 * Requests carrying the target account header are signed with a JWT whose subject
 * names that account and the connect key; the target account header is removed.
 */
public class ConnectApplicationJwtInterceptor implements Interceptor {

    private static final Logger log = LoggerFactory.getLogger(ConnectApplicationJwtInterceptor.class);

    /**
     * These codes lie outside the HTTP range, so callers can tell the locally built responses
     * apart from real server replies.
     */
    public static final int BAD_REQUEST_CODE = 600;
    public static final int SECRET_JWT_GENERATION_ERROR_CODE = 724;

    public static final String TARGET_ACCOUNT = "X-TARGET-ACCOUNT";
    private static final MediaType PLAIN_TEXT = MediaType.parse("text/plain; charset=utf-8");

    /**
     * The clock is injected and read on every request, which makes token issue and expiry times
     * controllable in tests.
     */
    private final Clock clock;
    private final String connectKey;
    private final String issuer;
    private final JwtWriter writer;

    /**
     * Creates a new instance of the JWT interceptor.
     *
     * @param clock      System clock.
     * @param connectKey The connectKey that signed the Connect requests
     *                   this interceptor tries to emulate
     * @param issuer     The issuer, to be entered in the jwt payload
     * @param secret     The shared token to sign the request with
     */
    public ConnectApplicationJwtInterceptor(final Clock clock, final String connectKey, final String issuer,
                                            final String secret) {
        Objects.requireNonNull(clock, "clock");
        Objects.requireNonNull(connectKey, "connectKey");
        Objects.requireNonNull(issuer, "issuer");
        Objects.requireNonNull(secret, "secret");
        this.connectKey = connectKey;
        this.clock = clock;
        this.issuer = issuer;
        // The secret is parsed once here, so a malformed secret only shows up later, as a 724
        // response from each intercept call.
        this.writer = createWriter(secret);
    }

    @Override
    public Response intercept(final Chain chain) throws IOException {
        Objects.requireNonNull(chain, "chain");
        final Request original = chain.request();
        final String account = original.header(TARGET_ACCOUNT);
        // Without the header no subject can be built, so the request is answered with a 600
        // response instead of being sent unsigned.
        if (account == null) {
            return accountRequired(original);
        }

        try {
            final String jwt = createJwtToken(original, account);

            // The target account header is removed, so the account reaches the server only inside
            // the signed subject claim.
            return chain.proceed(original.newBuilder()
                    .addHeader("Authorization", "JWT " + jwt)
                    .removeHeader(TARGET_ACCOUNT)
                    .build()
            );
        } catch (JwtGenerationError e) {
            log.error(Error.SECRET_JWT_GENERATION_ERROR.message, e);

            // The message is chosen in order: the cause's message, then the exception's own, then
            // a fixed text, so the response body is never null. For example, the bad-secret
            // writer's error has no cause, so its own message is used.
            String errorMsg = null;
            if (e.getCause() != null) {
                errorMsg = e.getCause().getMessage();
            }

            if (errorMsg == null) {
                errorMsg = e.getMessage();
            }

            if (errorMsg == null) {
                errorMsg = "Unable to generate JWT token.";
            }

            return jwtError(original, errorMsg);
        }
    }

    @SuppressWarnings({"unused"})
    public enum Error {
        BAD_REQUEST(BAD_REQUEST_CODE,
                "Target account header '" + TARGET_ACCOUNT + "' is required"),
        SECRET_JWT_GENERATION_ERROR(SECRET_JWT_GENERATION_ERROR_CODE,
                "Failed to generate JWT token"),
        ;

        private final int code;
        private final String message;

        Error(int code, String message) {
            this.code = code;
            this.message = message;
        }
    }

    /**
     * OkHttp's Response builder needs a protocol and a request before build, so both are filled in
     * here for every synthetic response.
     */
    private static Response.Builder defaultResponse(Request original) {
        return new Response.Builder()
                .protocol(Protocol.HTTP_1_1)
                .request(original);
    }

    private static Response jwtError(final Request request, final String errorMsg) {
        return errorResponse(request, Error.SECRET_JWT_GENERATION_ERROR, errorMsg);
    }

    private static Response accountRequired(final Request request) {
        return errorResponse(request, Error.BAD_REQUEST, "Unknown account");
    }

    /**
     * The enum supplies the status code and reason phrase, while the plain-text body carries the
     * detailed message.
     */
    private static Response errorResponse(final Request request, final Error errorEnum, final String errorMsg) {
        return defaultResponse(request)
                .code(errorEnum.code)
                .message(errorEnum.message)
                .body(ResponseBody.create(PLAIN_TEXT, errorMsg))
                .build();
    }

    private static JwtWriter createWriter(String secret) {
        try {
            return new NimbusJwtWriterFactory()
                    .signingWriter(new SimpleSymmetricSigningInfo(SigningAlgorithm.HS256, secret));
        } catch (JwtMalformedSharedSecretException e) {
            log.error("Bad secret provided. All signing attempts will fail.", e);

            // This fallback throws JwtGenerationError, which intercept catches and turns into a
            // 724 response.
            return new JwtWriter() {
                @Nonnull
                @Override
                public String jsonToJwt(@Nonnull String json) {
                    throw new JwtGenerationError("Unable create JWT token: Bad secret provided.");
                }
            };
        }
    }

    private String createJwtToken(final Request request, final String account) throws JwtGenerationError {
        final Instant now = clock.instant();

        final long issuedAt = now.getEpochSecond();
        // The token is valid for 180 seconds from the clock's instant; for example, issued at
        // epoch second 1000, it expires at 1180.
        final long expiry = now.plusSeconds(180).getEpochSecond();

        final JwtJsonBuilder jsonBuilder = new JsonSmartJwtJsonBuilder()
                .issuedAt(issuedAt)
                .expirationTime(expiry)
                .subject(subject(account))
                .issuer(issuer);

        try {
            // Add atlassian connect specific claims and write and sign the token
            final String encodedPath = request.url().encodedPath();
            // Each query name maps to all of its values in order; for example, ?a=1&a=2 gives a ->
            // ["1","2"]. A name with no parameters gives an empty map.
            final Map<String, String[]> parameters = new HashMap<>();
            for (final String name : request.url().queryParameterNames()) {
                parameters.put(name, request.url().queryParameterValues(name).toArray(new String[0]));
            }

            final CanonicalHttpUriRequest canonicalRequest = new CanonicalHttpUriRequest(request.method(), encodedPath, null, parameters);
            JwtClaimsBuilder.appendHttpRequestClaims(jsonBuilder, canonicalRequest);

            return writer.jsonToJwt(jsonBuilder.build());
        } catch (UnsupportedEncodingException | IllegalArgumentException
                | NoSuchAlgorithmException | JwtMalformedSharedSecretException
                | JwtSigningException e) {
            // Checked and library exceptions are wrapped in the unchecked JwtGenerationError, so
            // intercept can handle every signing failure in one catch.
            throw new JwtGenerationError(e);
        }
    }

    private String subject(final String account) {
        // For example, account "acme" and connect key "k" give ari:cloud:bitbucket::app/acme/k.
        return String.format("ari:cloud:bitbucket::app/%s/%s", account, connectKey);
    }
}
