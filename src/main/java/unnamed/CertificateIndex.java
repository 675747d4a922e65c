/*
 * Indexes CA certificates by subject name so that the issuer of a certificate can be found. The
 * constructor groups the given certificates by subject. Each lookup takes the certificates whose
 * subject equals the certificate's issuer and returns the first whose public key verifies its
 * signature, or null.
 */
package unnamed;

import com.squareup.okhttp.internal.tls.TrustRootIndex;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.security.auth.x500.X500Principal;

public final class CertificateIndex implements TrustRootIndex {
  /**
   * Several CAs may share one subject, so each key maps to a list, kept in the order the
   * certificates were passed.
   */
  public final Map<X500Principal, List<X509Certificate>> certificatesBySubject = new LinkedHashMap<>();

  public CertificateIndex(X509Certificate... caCerts) {
    for (X509Certificate caCert : caCerts) {
      X500Principal subject = caCert.getSubjectX500Principal();
      List<X509Certificate> subjectCaCerts = this.certificatesBySubject.get(subject);
      if (subjectCaCerts == null) {
        subjectCaCerts = new ArrayList<>(1);
        this.certificatesBySubject.put(subject, subjectCaCerts);
      }
      subjectCaCerts.add(caCert);
    }
  }

  @Override
  public X509Certificate findByIssuerAndSignature(X509Certificate cert) {
    List<X509Certificate> list = this.certificatesBySubject.get(cert.getIssuerX500Principal());
    if (list == null) {
      return null;
    }

    for (X509Certificate rootCert : list) {
      PublicKey publicKey = rootCert.getPublicKey();
      try {
        // Any exception from verify, not only a bad signature, moves on to the next candidate.
        cert.verify(publicKey);
        return rootCert;
      } catch (Exception ignored) {
      }
    }

    return null;
  }
}
