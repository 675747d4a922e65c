/*
 * Callback taking a received DNS entry, its cache and a timestamp.
 */
package unnamed;

import javax.jmdns.impl.DNSCache;
import javax.jmdns.impl.DNSEntry;

public interface RecordListener {
    void onRecordReceived(DNSCache dnsCache, long now, DNSEntry record);
}
