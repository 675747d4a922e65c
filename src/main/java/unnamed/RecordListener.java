package unnamed;

public interface RecordListener {
    /**
     * Called once per record, with the current time passed in by the caller as now.
     */
    void onRecordReceived(DnsCache dnsCache, long now, DnsEntry record);
}
