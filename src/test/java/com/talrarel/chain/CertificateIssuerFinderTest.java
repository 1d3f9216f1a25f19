/*
 * Loads three PEM certificates from the test resources. It checks that CertificateIssuerFinder
 * picks the candidate whose key signed the leaf, not one that only shares the issuer's subject. It
 * also checks that the finder gives null when no candidate fits.
 */
package com.talrarel.chain;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.InputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.junit.Test;

public class CertificateIssuerFinderTest {

    private static X509Certificate load(String name) throws Exception {
        // The resource name is resolved against this class's package.
        try (InputStream in = CertificateIssuerFinderTest.class.getResourceAsStream(name)) {
            return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
        }
    }

    @Test
    public void findsTheIssuerWhoseKeySignedTheCertificate() throws Exception {
        X509Certificate ca = load("ca.pem");
        X509Certificate impostor = load("other.pem"); // same subject, another key
        X509Certificate leaf = load("leaf.pem");

        assertSame(ca, new CertificateIssuerFinder(impostor, ca).findIssuer(leaf));
        assertNull(new CertificateIssuerFinder(impostor).findIssuer(leaf));
        // The leaf offered as its own candidate is not taken as its issuer.
        assertNull(new CertificateIssuerFinder(leaf).findIssuer(leaf));
    }
}
