// Stand-in for Atlassian's JWT library.
package com.atlassian.jwt.core.writer;

import com.atlassian.jwt.core.SimpleSymmetricSigningInfo;
import com.atlassian.jwt.exception.JwtMalformedSharedSecretException;
import com.atlassian.jwt.exception.JwtSigningException;
import com.atlassian.jwt.writer.JwtWriter;
import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.JOSEObjectType;
import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.JWSHeader;
import com.nimbusds.jose.JWSObject;
import com.nimbusds.jose.Payload;
import com.nimbusds.jose.crypto.MACSigner;

/**
 * Creates {@link JwtWriter}s that sign with Nimbus JOSE+JWT.
 */
public class NimbusJwtWriterFactory {

    /**
     * @throws JwtMalformedSharedSecretException if the secret is too short for the algorithm
     */
    public JwtWriter signingWriter(final SimpleSymmetricSigningInfo signingInfo)
            throws JwtMalformedSharedSecretException {
        final JWSHeader header = new JWSHeader.Builder(JWSAlgorithm.parse(signingInfo.getSigningAlgorithm().name()))
                .type(JOSEObjectType.JWT)
                .build();
        final MACSigner signer;
        try {
            signer = new MACSigner(signingInfo.getSharedSecret());
        } catch (JOSEException e) {
            throw new JwtMalformedSharedSecretException(e);
        }
        return json -> {
            final JWSObject jws = new JWSObject(header, new Payload(json));
            try {
                jws.sign(signer);
            } catch (JOSEException e) {
                throw new JwtSigningException(e);
            }
            return jws.serialize();
        };
    }
}
