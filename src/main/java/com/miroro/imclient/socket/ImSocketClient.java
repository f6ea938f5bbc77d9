/*
 * Owns one TCP connection to the IM server and the reader and writer threads built on it. The
 * constructor connects at once to the configured host and port; on any failure it logs and leaves
 * the client unconnected instead of throwing. Outgoing messages are wrapped to text and queued on
 * the writer, whose thread writes them, while incoming bytes are handled on the reader's thread.
 * isConnected also acts as a health check that tears everything down once any part has stopped,
 * and close is the one teardown path.
 */
package com.miroro.imclient.socket;

import com.miroro.imclient.ImClientExecutor;
import com.miroro.imclient.config.ImClientConfig;
import com.miroro.imclient.config.RequestSigner;
import com.miroro.imclient.log.ImLogger;
import com.miroro.imclient.message.ImMessage;
import com.miroro.imclient.message.category.heartbeat.ImClientHeartbeatMessage;
import com.miroro.imclient.socket.io.ImClientReader;
import com.miroro.imclient.socket.io.ImClientWriter;
import com.miroro.imclient.util.MessageWrapper;

import java.net.InetSocketAddress;
import java.nio.channels.SocketChannel;

public class ImSocketClient {

    /**
     * Read once at class initialisation, so a logger set later in ImClientConfig is not seen here.
     */
    private static final ImLogger logger = ImClientConfig.getLogger();
    private static final RequestSigner requestSigner = ImClientConfig.getRequestSigner();

    private volatile boolean connected = false;
    private volatile SocketChannel channel;
    private volatile ImClientReader reader;
    private volatile ImClientWriter writer;

    public ImSocketClient() {
        if (ImClientConfig.getHost() == null || ImClientConfig.getHost().isEmpty()) {
            logger.error("[ImClient] Im server host could not be empty. Invalid host:" + ImClientConfig.getHost());
            return;
        }
        if (ImClientConfig.getPort() < 0) {
            logger.error("[ImClient] Im server port could not be less than. Invalid port: " + ImClientConfig.getPort());
            return;
        }
        try {
            // Opening with an address connects in blocking mode before returning; a bad port or a
            // failed connect throws and lands in the catch below.
            this.channel = SocketChannel.open(new InetSocketAddress(ImClientConfig.getHost(), ImClientConfig.getPort()));
            this.reader = new ImClientReader(channel);
            this.writer = new ImClientWriter(channel);
            // Set only after channel, reader and writer all exist, so while it is false any of
            // them may still be null.
            connected = true;
        } catch (Exception e) {
            logger.exception("[ImClient] Create ImClient failed.", e);
        }
    }

    public boolean isConnected() {
        // Order matters: connected is tested first, so a client whose constructor failed never
        // touches its null reader, writer or channel.
        boolean ok = connected && reader.isRunning() && writer.isRunning() && channel.isConnected();
        if (!ok) {
            close();
        }
        return ok;
    }

    public void send(ImMessage message) {
        String wrapMessage = MessageWrapper.wrap(message);
        if (wrapMessage == null || wrapMessage.isEmpty()) {
            return;
        }
        logger.info("send wrap im message:\n" + wrapMessage);
        // Blocks the caller while the writer's queue already holds 500 messages.
        writer.send(wrapMessage);
    }

    public void sendHeartbeat() {
        try {
            ImClientHeartbeatMessage heartbeatMsg = new ImClientHeartbeatMessage();
            // 发送心跳包
            send(heartbeatMsg);
            logger.info("[ImClient] heartbeat Message write success. msg's length=, clientId=" + ImClientExecutor.getImClientId());
        } catch (Exception e) {
            logger.exception("[ImClient] Write message failed due to unexcepted exception: " + e.getMessage(), e);
        }
    }

    public void close() {
        // Cleared first so isConnected reports false at once; reader and writer close only set
        // their flags, and it is closing the channel that makes a blocked read throw and end.
        connected = false;
        if (null != reader) {
            reader.close();
        }
        if (null != writer) {
            writer.close();
        }
        if (channel != null) {
            try {
                channel.close();
            } catch (Exception e) {
                logger.exception("[ImClient] Close socket channel failed: " + e.getMessage(), e);
            }
        }
    }


}
