/*
 * Records the cipher suite and the peer and local certificate chains of an SSL session as a value
 * object with field-by-field equality. fromSession is the usual way in: it reads the session and
 * turns missing chains into empty lists, so the three fields are non-null when built that way.
 */
package unnamed;

import com.squareup.okhttp.internal.Util;
import java.security.cert.Certificate;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;

/**
 * 描述 TLS 握手的密钥信息。
 */
public final class Handshake {

    public final String cipherSuite;
    public final List<Certificate> peerCertificates;
    public final List<Certificate> localCertificates;

    /**
     * Stores the given lists directly. Callers using this constructor must pass non-null values,
     * because equals and hashCode dereference all three fields.
     */
    public Handshake(String cipherSuite, List<Certificate> peerCertificates, List<Certificate> localCertificates) {
        this.cipherSuite = cipherSuite;
        this.peerCertificates = peerCertificates;
        this.localCertificates = localCertificates;
    }

    /**
     * A session without a cipher suite throws IllegalStateException. An unverified peer yields an
     * empty peer list instead of an exception, and a null local chain also becomes an empty list.
     */
    public static Handshake fromSession(SSLSession session) {
        String cipherSuite = session.getCipherSuite();
        if (cipherSuite == null) {
            throw new IllegalStateException("cipherSuite == null");
        }
        Certificate[] peerCertificates = null;
        try {
            peerCertificates = session.getPeerCertificates();
        } catch (SSLPeerUnverifiedException ignored) {
            // intentionally ignored
        }
        // Non-empty arrays are wrapped through Util.immutableList before storage.
        List<Certificate> peerCertificates1 = peerCertificates != null ? Util.immutableList(peerCertificates) : Collections.emptyList();

        Certificate[] localCertificates1 = session.getLocalCertificates();
        List<Certificate> localCertificates2 = localCertificates1 != null
            ? Util.immutableList(localCertificates1)
            : Collections.emptyList();
        return new Handshake(cipherSuite, peerCertificates1, localCertificates2);
    }

    public String getCipherSuite() {
        return this.cipherSuite;
    }

    public List<Certificate> getPeerCertificates() {
        return this.peerCertificates;
    }

    /**
     * Two handshakes are equal only when the suite and both certificate lists are equal in order.
     */
    public boolean equals(Object object) {
        if (!(object instanceof Handshake)) {
            return false;
        }
        Handshake that = (Handshake) object;
        return this.cipherSuite.equals(that.cipherSuite)
            && this.peerCertificates.equals(that.peerCertificates)
            && this.localCertificates.equals(that.localCertificates);
    }

    /**
     * Combines the same three fields as equals with the 31 multiplier, so equal handshakes hash
     * alike.
     */
    public int hashCode() {
        int result = 17;
        result = 31 * result + this.cipherSuite.hashCode();
        result = 31 * result + this.peerCertificates.hashCode();
        result = 31 * result + this.localCertificates.hashCode();
        return result;
    }
}
