/*
 * DNS task that drives resolution of one ServiceInfo until it reports itself resolved. The
 * constructor binds the service to the shared Dns object and registers it as a listener for
 * any-type records on its qualified name, so replies reach it directly. Each outgoing message asks
 * for the SRV and TXT records and, once a server name is known, its A and AAAA records. addAnswers
 * lists the matching records already in the cache. cancel removes the listener unless the service
 * is already canceled.
 */
package unnamed;

import java.io.IOException;

public class ServiceInfoResolver extends DnsTask {
    public final ServiceInfo serviceInfo;

    @Override
    public DnsMessage addAnswers(DnsMessage out) throws IOException {
        // Once the service is resolved, the message passes through unchanged.
        if (!this.serviceInfo.isResolved()) {
            long now = System.currentTimeMillis();
            // Each addAnswer returns the message to chain onto; every record in one message uses
            // the same now value.
            out = addAnswer(addAnswer(out, (DnsRecord) getDns().getCache().getRecord(this.serviceInfo.getQualifiedName(), DnsRecordType.TYPE_SRV, DnsRecordClass.CLASS_IN), now), (DnsRecord) getDns().getCache().getRecord(this.serviceInfo.getQualifiedName(), DnsRecordType.TYPE_TXT, DnsRecordClass.CLASS_IN), now);
            // Address records are only listed, and only asked for in addQuestions, when a server
            // name is known; an empty name skips them.
            if (this.serviceInfo.getServer().length() > 0) {
                for (DnsEntry record : getDns().getCache().getRecords(this.serviceInfo.getServer(), DnsRecordType.TYPE_A, DnsRecordClass.CLASS_IN)) {
                    out = addAnswer(out, (DnsRecord) record, now);
                }
                for (DnsEntry dnsEntry : getDns().getCache().getRecords(this.serviceInfo.getServer(), DnsRecordType.TYPE_AAAA, DnsRecordClass.CLASS_IN)) {
                    out = addAnswer(out, (DnsRecord) dnsEntry, now);
                }
            }
        }
        return out;
    }

    public ServiceInfoResolver(Dns dns, ServiceInfo info) {
        super(dns);
        this.serviceInfo = info;
        this.serviceInfo.setDns(getDns());
        getDns().addListener(info, DnsQuestion.create(info.getQualifiedName(), DnsRecordType.TYPE_ANY, DnsRecordClass.CLASS_IN, false));
    }

    @Override
    public String describe() {
        return "ServiceInfoResolver(" + (getDns() != null ? getDns().getName() : "") + ")";
    }

    @Override
    public String describeTask() {
        return "querying service info: " + (this.serviceInfo != null ? this.serviceInfo.getQualifiedName() : "null");
    }

    @Override
    public boolean cancel() {
        boolean result = super.cancel();
        if (!this.serviceInfo.isCanceled()) {
            getDns().removeListener((RecordListener) this.serviceInfo);
        }
        return result;
    }

    @Override
    public DnsMessage addQuestions(DnsMessage out) throws IOException {
        if (!this.serviceInfo.isResolved()) {
            out = addQuestion(addQuestion(out, DnsQuestion.create(this.serviceInfo.getQualifiedName(), DnsRecordType.TYPE_SRV, DnsRecordClass.CLASS_IN, false)), DnsQuestion.create(this.serviceInfo.getQualifiedName(), DnsRecordType.TYPE_TXT, DnsRecordClass.CLASS_IN, false));
            if (this.serviceInfo.getServer().length() > 0) {
                out = addQuestion(addQuestion(out, DnsQuestion.create(this.serviceInfo.getServer(), DnsRecordType.TYPE_A, DnsRecordClass.CLASS_IN, false)), DnsQuestion.create(this.serviceInfo.getServer(), DnsRecordType.TYPE_AAAA, DnsRecordClass.CLASS_IN, false));
            }
        }
        return out;
    }
}
