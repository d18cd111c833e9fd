/*
 * Declares one check of signed bytes against a DNSKEY and an RRSIG, returning a boolean or
 * throwing DnssecValidationFailedException.
 */
package app.dnssec;

import org.minidns.dnssec.DnssecValidationFailedException;
import org.minidns.record.RRSIG;
import org.minidns.record.DNSKEY;

public interface SignatureVerifier {
    boolean verify(byte[] signedData, DNSKEY dnskey, RRSIG sig)
            throws DnssecValidationFailedException;
}
