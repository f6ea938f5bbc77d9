/*
 * Resolves a hostname to IP address strings in two stages: the system resolver used by OkHttp
 * first, then a DNS manager that asks the device resolver and then a configurable public DNS
 * server. The manager is built lazily on the first lookup that needs the fallback, and is shared
 * by all later calls. The result is null when the hostname is empty or both stages fail.
 */
package tv.miroro.basis.http.support;

import android.app.Application;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.qiniu.android.dns.DnsManager;
import com.qiniu.android.dns.IResolver;
import com.qiniu.android.dns.NetworkInfo;
import com.qiniu.android.dns.local.AndroidDnsServer;
import com.qiniu.android.dns.local.Resolver;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.util.List;

import okhttp3.Dns;

import tv.miroro.basis.router.facade.component.DnsService;

public class DnsResolver implements DnsService {


         /**
          * Stays null until a lookup first falls back; volatile so the double-checked lock below
          * hands other threads a fully built manager.
          */
         private volatile DnsManager dnsManager;
         @Nullable
         @Override
         public String[] resolve(String hostname) {
                   // Null or empty input returns null without any lookup.
                   if (TextUtils.isEmpty(hostname)) {
                             return null;
                   }

                   String[] ips = null;
                   try {
                             // An unresolvable host throws UnknownHostException, which is
                             // swallowed so the fallback below still runs.
                             List<InetAddress> addrs = Dns.SYSTEM.lookup(
                             hostname);
                             if (addrs != null && addrs.size() > 0) {
                                       ips = new String[addrs.size()];

                                       for (int i = 0; i < addrs.size(); i++) {
                                                 // Each address becomes its textual literal, in the
                                                 // order the system resolver gave them.
                                                 ips[i] = addrs.get(i).getHostAddress();
                                       }
                             }
                   } catch (UnknownHostException ignore) {
                   }

                   if (ips != null) {
                             return ips;
                   }

                   // Fall back to the device resolver plus a public DNS server
                   if (dnsManager == null) {
                             // The second null check inside the lock stops two racing threads from
                             // each building a manager.
                             synchronized (this) {
                                       if (dnsManager == null) {
                                                 IResolver deviceResolver = AndroidDnsServer.defaultResolver();
                                                 Resolver publicResolver = null;
                                                 try {
                                                           // If the configured server host cannot be resolved,
                                                           // the IOException is swallowed and publicResolver
                                                           // stays null.
                                                           publicResolver = new Resolver(dnsServer());
                                                 } catch (IOException ignore) {

                                                 }
                                                 // The device resolver is listed first, so it is
                                                 // queried ahead of the public server.
                                                 dnsManager = new DnsManager(NetworkInfo.normal,
                                                 new IResolver[]{
                                                 deviceResolver, publicResolver
                                                 });
                                       }
                             }
                   }

                   try {
                             // A failing query is swallowed, leaving ips null, so the caller gets
                             // null.
                             ips = dnsManager.query(hostname);
                   } catch (IOException ignore) {

                   }


                   return ips;
         }

         /**
          * The public DNS server: setting oasis.dns.server, "ip" or "ip:port", default 119.29.29.29
          * on port 53.
          */
         private static InetSocketAddress dnsServer() throws IOException {
                   String[] server = System.getProperty("oasis.dns.server", "119.29.29.29").split(":");
                   return new InetSocketAddress(InetAddress.getByName(server[0]),
                   server.length > 1 ? Integer.parseInt(server[1]) : 53);
         }

         /**
          * Nothing is set up here, because the manager is built on first fallback instead.
          */
         @Override
         public void init(Application application) {

         }

         @Override
         public void destroy() {

         }
}
