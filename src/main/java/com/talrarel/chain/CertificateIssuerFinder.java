/*
 * Finds a certificate's issuer among a fixed set of certificates. The constructor groups the given
 * certificates by subject name. findIssuer looks up the group named by the certificate's issuer
 * and returns the first member whose public key verifies the certificate's signature.
 */
package com.talrarel.chain;

import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.security.auth.x500.X500Principal;

/** Implementation of {@link IssuerLookup} that uses an in-memory {@link Map} */
public final class CertificateIssuerFinder implements IssuerLookup {
    /**
     * LinkedHashMap plus lists keep the certificates in the order given, and certificates sharing
     * a subject are all kept as candidates.
     */
    private final Map<X500Principal, List<X509Certificate>> issuersBySubject = new LinkedHashMap<>();

    public CertificateIssuerFinder(X509Certificate... certificates) {
        for (final X509Certificate certificate : certificates) {
            final X500Principal subject = certificate.getSubjectX500Principal();
            List<X509Certificate> subjectList = issuersBySubject.get(subject);
            if (subjectList == null) {
                subjectList = new ArrayList<>(1);
                issuersBySubject.put(subject, subjectList);
            }
            subjectList.add(certificate);
        }
    }

    /**
     * A name match alone is not enough, since several certificates can share a subject. Each
     * candidate is checked with verify. Any exception counts as a mismatch and moves on to the
     * next candidate. The result is null when no candidate exists or none verifies.
     */
    @Override
    public X509Certificate findIssuer(final X509Certificate certificate) {
        final X500Principal principal = certificate.getIssuerX500Principal();
        final List<X509Certificate> possibleIssuers = issuersBySubject.get(principal);
        if (possibleIssuers != null) {
            // check if possible issuers really are issuers.
            for (final X509Certificate possibleIssuer : possibleIssuers) {
                final PublicKey publicKey = possibleIssuer.getPublicKey();
                try {
                    // will throw if identified cert isn't actually the issuer.
                    certificate.verify(publicKey);
                    return possibleIssuer;
                } catch (Exception ignored) {
                }
            }
            return null;
        }
        return null;
    }

}
