// Stand-in for Qiniu happy-dns's IResolver (com.qiniu:happy-dns, not served).
package com.qiniu.android.dns;

import java.io.IOException;

/**
 * A source of the IP addresses of a host name.
 */
public interface IResolver {
    String[] resolve(String domain) throws IOException;
}
