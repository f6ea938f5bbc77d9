// Stand-in for Qiniu happy-dns's DnsManager (com.qiniu:happy-dns, not served).
package com.qiniu.android.dns;

import java.io.IOException;

/**
 * Asks its resolvers in turn and answers with the first non-empty list of IP addresses. Null
 * resolvers are skipped.
 */
public final class DnsManager {
    private final IResolver[] resolvers;

    public DnsManager(NetworkInfo info, IResolver[] resolvers) {
        this.resolvers = resolvers.clone();
    }

    public String[] query(String domain) throws IOException {
        IOException last = null;
        for (IResolver resolver : resolvers) {
            if (resolver == null) {
                continue;
            }
            try {
                String[] ips = resolver.resolve(domain);
                if (ips != null && ips.length > 0) {
                    return ips;
                }
            } catch (IOException e) {
                last = e;
            }
        }
        if (last != null) {
            throw last;
        }
        return new String[0];
    }
}
