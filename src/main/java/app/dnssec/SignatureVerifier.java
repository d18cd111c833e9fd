package app.dnssec;

import org.minidns.dnssec.DnssecValidationFailedException;
import org.minidns.record.f_2;
import org.minidns.record.q_2;

/**
 * Reports whether sig verifies signedData with dnskey. It can also fail by throwing instead of
 * returning false.
 */
public interface SignatureVerifier {
    boolean verify(byte[] signedData, q_2 dnskey, f_2 sig)
            throws DnssecValidationFailedException;
}
