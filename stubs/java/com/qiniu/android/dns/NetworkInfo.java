// Stand-in for Qiniu happy-dns's NetworkInfo (com.qiniu:happy-dns, not served).
package com.qiniu.android.dns;

/**
 * The network the queries run on.
 */
public final class NetworkInfo {
    public static final NetworkInfo normal = new NetworkInfo();
}
