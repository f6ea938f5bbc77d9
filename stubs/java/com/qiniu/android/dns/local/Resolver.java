// Stand-in for Qiniu happy-dns's local.Resolver (com.qiniu:happy-dns, not served).
package com.qiniu.android.dns.local;

import com.qiniu.android.dns.IResolver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * A resolver for one DNS server: asks it for the A records of a name over UDP (port 53 unless
 * given). Without a server it resolves through the system's resolver (InetAddress).
 */
public class Resolver implements IResolver {
    private static final int TIMEOUT_MS = 5000;
    private static final Random random = new Random();
    private final InetSocketAddress server;

    public Resolver(InetAddress address) {
        this(address == null ? null : new InetSocketAddress(address, 53));
    }

    /** A server on another port than 53. */
    public Resolver(InetSocketAddress server) {
        this.server = server;
    }

    @Override
    public String[] resolve(String domain) throws IOException {
        if (server == null) {
            InetAddress[] addresses = InetAddress.getAllByName(domain);
            String[] ips = new String[addresses.length];
            for (int i = 0; i < addresses.length; i++) {
                ips[i] = addresses[i].getHostAddress();
            }
            return ips;
        }
        int id = random.nextInt(0xffff);
        ByteArrayOutputStream query = new ByteArrayOutputStream();
        // Header: id, recursion desired, one question.
        query.write(new byte[]{(byte) (id >> 8), (byte) id, 1, 0, 0, 1, 0, 0, 0, 0, 0, 0});
        for (String label : domain.split("\\.")) {
            query.write(label.length());
            query.write(label.getBytes("US-ASCII"));
        }
        // End of name, type A, class IN.
        query.write(new byte[]{0, 0, 1, 0, 1});
        byte[] buf = new byte[512];
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setSoTimeout(TIMEOUT_MS);
            socket.connect(server);
            socket.send(new DatagramPacket(query.toByteArray(), query.size()));
            socket.receive(new DatagramPacket(buf, buf.length));
        }
        ByteBuffer answer = ByteBuffer.wrap(buf);
        if ((answer.getShort(0) & 0xffff) != id) {
            throw new IOException("dns id mismatch");
        }
        List<String> ips = new ArrayList<>();
        if ((answer.getShort(2) & 0xf) != 0) {
            // An error code (e.g. no such name): no addresses.
            return new String[0];
        }
        int count = answer.getShort(6) & 0xffff;
        answer.position(12);
        skipName(answer);
        answer.position(answer.position() + 4);
        for (int i = 0; i < count; i++) {
            skipName(answer);
            int type = answer.getShort() & 0xffff;
            // Class and TTL.
            answer.position(answer.position() + 6);
            int length = answer.getShort() & 0xffff;
            int p = answer.position();
            if (type == 1 && length == 4) {
                ips.add((buf[p] & 0xff) + "." + (buf[p + 1] & 0xff) + "." + (buf[p + 2] & 0xff) + "." + (buf[p + 3] & 0xff));
            }
            answer.position(p + length);
        }
        return ips.toArray(new String[0]);
    }

    private static void skipName(ByteBuffer buffer) {
        while (true) {
            int length = buffer.get() & 0xff;
            if (length == 0) {
                return;
            }
            if ((length & 0xc0) == 0xc0) {
                // A compression pointer ends the name.
                buffer.get();
                return;
            }
            buffer.position(buffer.position() + length);
        }
    }
}
