package com.talrarel.chain;

import java.security.cert.X509Certificate;

/**
 * Classes that allow lookups of certificate issuer by subject by implementing the {@link
 * #findIssuer(X509Certificate)} method.
 */
public interface IssuerLookup {
    /**
     * Finds the issuer of the passed in certificate.
     *
     * @param certificate certificate to find issuer for
     * @return null if issuer is not found, otherwise an instance of {@link X509Certificate} that
     *     represents the issuer certficate of the passed in certificate
     */
    X509Certificate findIssuer(X509Certificate certificate);
}
