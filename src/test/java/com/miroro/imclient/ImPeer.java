package com.miroro.imclient;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.zip.InflaterInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The IM server side of the tests, on 127.0.0.1 with a free port. It speaks the frame format on
 * its own: magic 7C 31 0C 2D, then compress flag, protocol and body length as 4-byte big-endian
 * ints, then the body: DES/ECB/PKCS5 of the UTF-8 json with key "CHANGEME", zlib-deflated after
 * encryption when the flag is 1.
 */
public class ImPeer implements AutoCloseable {
    static final byte[] MAGIC = {0x7C, 0x31, 0x0C, 0x2D};

    final ServerSocket server;
    Socket socket;

    ImPeer() throws IOException {
        server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        server.setSoTimeout(10000);
    }

    int port() {
        return server.getLocalPort();
    }

    void accept() throws IOException {
        socket = server.accept();
        socket.setSoTimeout(10000);
    }

    /**
     * Reads one frame and returns its json text.
     */
    String readFrame() throws Exception {
        return readFrame(socket.getInputStream());
    }

    /**
     * Reads one frame from stream (as from a client socket of the IM server) and returns its json text.
     */
    public static String readFrame(InputStream stream) throws Exception {
        DataInputStream in = new DataInputStream(stream);
        byte[] magic = new byte[4];
        in.readFully(magic);
        if (!java.util.Arrays.equals(MAGIC, magic)) {
            throw new IOException("bad magic");
        }
        int compress = in.readInt();
        int protocol = in.readInt();
        if (protocol != 1) {
            throw new IOException("bad protocol " + protocol);
        }
        byte[] body = new byte[in.readInt()];
        in.readFully(body);
        if (compress == 1) {
            InputStream inflater = new InflaterInputStream(new ByteArrayInputStream(body));
            body = inflater.readAllBytes();
        }
        return new String(des(Cipher.DECRYPT_MODE, body), StandardCharsets.UTF_8);
    }

    /**
     * Encodes json as an uncompressed frame.
     */
    static byte[] frame(String json) throws Exception {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        byte[] body = des(Cipher.ENCRYPT_MODE, json.getBytes(StandardCharsets.UTF_8));
        out.write(MAGIC);
        out.writeInt(0);
        out.writeInt(1);
        out.writeInt(body.length);
        out.write(body);
        return bytes.toByteArray();
    }

    void write(byte[] bytes) throws IOException {
        socket.getOutputStream().write(bytes);
        socket.getOutputStream().flush();
    }

    static byte[] des(int mode, byte[] bytes) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec("CHANGEME".getBytes(StandardCharsets.UTF_8), "DES"));
        return cipher.doFinal(bytes);
    }

    @Override
    public void close() throws IOException {
        if (socket != null) {
            socket.close();
        }
        server.close();
    }
}
