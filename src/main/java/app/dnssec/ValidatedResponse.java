/*
 * Bundles a DNS message, its raw query result, a set of DNSKEY records and the reasons DNSSEC
 * verification did not succeed. Both sets are exposed only as read-only views.
 */
package app.dnssec;

import java.util.Collections;
import java.util.Set;

import org.minidns.dnsmessage.DnsMessage;
import org.minidns.dnsqueryresult.DnsQueryResult;
import org.minidns.record.Record;
import org.minidns.record.DNSKEY;

/**
 * Holds a DNS response together with its records and DNSSEC results.
 */
public class ValidatedResponse {

    public final Set<Record<DNSKEY>> records;
    public final Set<org.minidns.dnssec.DnssecUnverifiedReason> dnssecResults;

    public final DnsMessage response;
    public final DnsQueryResult queryResult;

    public ValidatedResponse(DnsMessage response, DnsQueryResult queryResult,
                      Set<Record<DNSKEY>> records,
                      Set<org.minidns.dnssec.DnssecUnverifiedReason> dnssecResults) {
        this.response = response;
        this.queryResult = queryResult;
        // The set is wrapped rather than copied, so later changes the caller makes to the passed
        // set still show through. A null records set makes Collections.unmodifiableSet throw
        // NullPointerException.
        this.records = Collections.unmodifiableSet(records);
        // A null reasons set becomes an empty immutable set, so getDnssecResults never returns
        // null.
        if (dnssecResults == null)
            this.dnssecResults = Collections.emptySet();
        else
            this.dnssecResults = Collections.unmodifiableSet(dnssecResults);
    }

    public Set<org.minidns.dnssec.DnssecUnverifiedReason> getDnssecResults() {
        return dnssecResults;
    }
}
