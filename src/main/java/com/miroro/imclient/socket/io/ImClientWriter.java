package com.miroro.imclient.socket.io;

import com.miroro.imclient.ImClientExecutor;
import com.miroro.imclient.config.ImClientConfig;
import com.miroro.imclient.log.ImLogger;
import com.miroro.imclient.message.encoder.MessageEncoder;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.concurrent.ArrayBlockingQueue;

/**
 * Messages are queued by callers and written by one thread, so socket writes never interleave.
 */
public class ImClientWriter {

    private static final ImLogger logger = ImClientConfig.getLogger();

    /**
     * Holds at most 500 messages; send blocks while it is full.
     */
    private final ArrayBlockingQueue<String> queue = new ArrayBlockingQueue<String>(500);
    private final SocketChannel channel;

    private volatile boolean closed = false;

    public ImClientWriter(SocketChannel channel) {
        this.channel = channel;
        // send loop
        new Thread(new WriteLoop()).start();
    }

    public boolean isRunning() {
        return !closed;
    }

    public void send(String message) {
        try {
            queue.put(message);
        } catch (InterruptedException ex) {
            logger.exception("[ImClientWriteHandler] send message failed due to InterruptedException: " + ex.getMessage(), ex);
        }
    }

    /**
     * Clearing first leaves room for the quit marker. The offer wakes a WriteLoop blocked in take,
     * so it sees closed and exits. The queue is cleared again until the offer succeeds.
     */
    public void close() {
        // set close flag
        closed = true;
        // clear queue waiting writing
        queue.clear();
        // offer the quit flag, clearing again if the queue filled up meanwhile
        while (!queue.offer("QueueQuitImMessage")) {
            queue.clear();
        }
    }

    private class WriteLoop implements Runnable {
        /**
         * 循环发送消息
         */
        @Override
        public void run() {
            String takenWrapMessage;
            while (!closed) {
                try {
                    // take from wrap message queue
                    takenWrapMessage = queue.take();
                    // quit if external interrupted or queue flag tell to quit
                    if (null == takenWrapMessage || "QueueQuitImMessage".equals(takenWrapMessage)) {
                        // The quit marker is never written, so a real message equal to it is
                        // skipped. Continue returns to the closed check.
                        continue;
                    }
                    // encode message with wrap sign
                    byte[] wrappedMessage = MessageEncoder.encode(takenWrapMessage);
                    ByteBuffer sendBuffer = ByteBuffer.wrap(wrappedMessage);
                    channel.write(sendBuffer);
                    // A write may send only part of the buffer, so writing repeats until nothing
                    // remains.
                    while (sendBuffer.remaining() > 0) {
                        channel.write(sendBuffer);
                    }
                    logger.info("[ImClientWriteHandler] Message write success. msg's length=" + wrappedMessage.length + ", clientId=" + ImClientExecutor.getImClientId());
                } catch (IOException ex) {
                    logger.exception("[ImClientWriteHandler] Write message failed due to IOException: " + ex.getMessage(), ex);
                    // An I/O error closes the writer, so isRunning becomes false and the owning
                    // client tears down on its next isConnected check.
                    close();
                } catch (Exception ex) {
                    logger.exception("[ImClientWriteHandler] Write message failed due to unexcepted exception: " + ex.getMessage(), ex);
                }
            }
        }
    }

}
