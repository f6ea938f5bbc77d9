// Stand-in for Qiniu happy-dns's local.Resolver (com.qiniu:happy-dns, not served).
package com.qiniu.android.dns.local;

import com.qiniu.android.dns.IResolver;

import java.io.IOException;
import java.net.InetAddress;

/**
 * A resolver for one DNS server. The stand-in resolves through the system's resolver
 * (InetAddress), not by asking that server itself.
 */
public class Resolver implements IResolver {
    private final InetAddress address;

    public Resolver(InetAddress address) {
        this.address = address;
    }

    @Override
    public String[] resolve(String domain) throws IOException {
        InetAddress[] addresses = InetAddress.getAllByName(domain);
        String[] ips = new String[addresses.length];
        for (int i = 0; i < addresses.length; i++) {
            ips[i] = addresses[i].getHostAddress();
        }
        return ips;
    }

    @Override
    public String toString() {
        return "Resolver(" + address + ")";
    }
}
