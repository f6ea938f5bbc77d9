// Stand-in for Qiniu happy-dns's local.AndroidDnsServer (com.qiniu:happy-dns, not served).
package com.qiniu.android.dns.local;

import com.qiniu.android.dns.IResolver;

import java.net.InetAddress;

/**
 * The device's own DNS settings.
 */
public final class AndroidDnsServer {
    private AndroidDnsServer() {
    }

    /** A resolver that uses the device's resolver (InetAddress). */
    public static IResolver defaultResolver() {
        return new Resolver((InetAddress) null);
    }
}
