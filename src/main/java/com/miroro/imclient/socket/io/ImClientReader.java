/*
 * Runs a background thread, started by the constructor, that reads bytes from the socket channel
 * into one 4096-byte buffer and passes a copy of each chunk to a StreamDecoder in arrival order.
 * The loop stops once closed is set, whether by close from another thread, by end of stream or by
 * an IOException; other exceptions are logged and reading goes on. Closing the reader does not
 * close the channel.
 */
package com.miroro.imclient.socket.io;

import com.miroro.imclient.config.ImClientConfig;
import com.miroro.imclient.log.ImLogger;
import com.miroro.imclient.message.decoder.StreamDecoder;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

public class ImClientReader {

    private static final ImLogger logger = ImClientConfig.getLogger();

    private final SocketChannel channel;
    private final ByteBuffer buffer = ByteBuffer.allocate(4096);
    private final StreamDecoder decoder = new StreamDecoder();

    private volatile boolean closed = false;

    public ImClientReader(SocketChannel channel) {
        this.channel = channel;
        // receive loop
        new Thread(new ReadLoop()).start();
    }

    public boolean isRunning() {
        return !closed;
    }

    public void close() {
        closed = true;
    }

    private class ReadLoop implements Runnable {
        /**
         * 循环接收数据
         */
        @Override
        public void run() {
            while (!closed) {
                try {
                    // clear before use
                    buffer.clear();
                    int read;
                    // Each pass copies exactly the bytes just read; a read of 0, possible only on
                    // a non-blocking channel, ends the inner loop so the thread sleeps a second
                    // before polling again.
                    while ((read = channel.read(buffer)) > 0) {
                        buffer.flip();
                        byte[] temp = new byte[buffer.remaining()];
                        buffer.get(temp);
                        decoder.feed(temp);
                        // clear after use
                        buffer.clear();
                    }
                    if (read < 0) {
                        // end of stream: the peer closed the connection
                        close();
                        break;
                    }
                    Thread.sleep(1000);
                } catch (IOException ex) {
                    logger.exception("[ImClientReadHandler] Receive message failed due to IOException: " + ex.getMessage(), ex);
                    close();
                } catch (Exception ex) {
                    logger.exception("[ImClientReadHandler] Receive message failed due to unexcepted exception: " + ex.getMessage(), ex);
                }
            }
        }
    }

}
