/*
 * Reassembles packages from an arbitrarily chunked byte stream with a byte-at-a-time state
 * machine: the magic header, then four-byte compress, protocol and length fields, then the body.
 * Position counters record how far each stage has got, so a package may span many feed calls and
 * one call may hold several packages. A finished body is decompressed if flagged, decrypted,
 * parsed and dispatched inside feed, and then the state is reset for the next package.
 */
package com.miroro.imclient.message.decoder;

import com.miroro.imclient.message.ImMessage;
import com.miroro.imclient.message.MessageCipher;
import com.miroro.imclient.message.RawMessage;
import com.miroro.imclient.message.dispatch.ImMessageDispatcher;
import com.miroro.imclient.util.ByteUtils;
import com.miroro.imclient.util.CompressUtils;

import java.util.Arrays;
import java.util.List;

/**
 * Decodes a byte stream to {@link RawMessage}
 * 
 */
public class StreamDecoder {

    // 幻数
    private int magicPos = 0;
    private int magicLength = RawMessage.MAGIC_HEADER.length;

    // 是否压缩
    private int compressPos = 0;
    private byte[] compressBytes = new byte[4];
    private int compressLength = compressBytes.length;

    // 协议号
    private byte[] protocolBytes = new byte[4];
    private int protocolPos = 0;
    private int protocolLength = protocolBytes.length;

    // 长度
    private byte[] lengthBytes = new byte[4];
    private int lengthPos = 0;
    private int lengthBytesLength = lengthBytes.length;

    // 包体
    private int bodyLength = -1;
    private int bodyPos = 0;
    /**
     * Starts empty once a positive length is read and grows on demand, so memory follows the bytes
     * actually received rather than the declared length.
     */
    private byte[] bodyBuffer = null;

    private RawMessage rawMessage = null;

    public synchronized void feed(byte[] buffer) {
        if (buffer != null) {
            for (int i = 0; i < buffer.length; ++i) {
                byte b = buffer[i];
                if (magicPos < magicLength) {
                    if (b == RawMessage.MAGIC_HEADER[magicPos]) {
                        magicPos++;
                        if (magicPos == magicLength) {
                            rawMessage = new RawMessage();
                        }
                    } else {
                        reset();
                        // After a mismatch the byte is checked again as the possible start of a
                        // new header, so a stray byte just before a real package does not cost
                        // that package its first magic byte.
                        if (b == RawMessage.MAGIC_HEADER[0]) {
                            magicPos = 1;
                        }
                    }
                } else if (compressPos < compressLength) {
                    compressBytes[compressPos++] = b;
                    if (compressPos == compressLength) {
                        rawMessage.setCompress(ByteUtils.bytesToInt(compressBytes));
                    }
                } else if (protocolPos < protocolLength) {
                    protocolBytes[protocolPos++] = b;
                    if (protocolPos == protocolLength) {
                        rawMessage.setProtocol(ByteUtils.bytesToInt(protocolBytes));
                    }
                } else if (lengthPos < lengthBytesLength) {
                    lengthBytes[lengthPos++] = b;
                    if (lengthPos == lengthBytesLength) {
                        bodyLength = ByteUtils.bytesToInt(lengthBytes);
                        // A zero or negative length discards the header and returns to the magic
                        // search.
                        if (bodyLength > 0) {
                            bodyBuffer = new byte[0];
                        } else {
                            reset();
                        }
                    }
                } else if (bodyPos < bodyLength) {
                    // Copy as much of the body as this buffer holds

                    int copyLength = Math.min(bodyLength - bodyPos, buffer.length - i);
                    // The buffer grows to the larger of the bytes needed and double its size,
                    // capped at bodyLength. For bodyLength 1000 with chunks of 100, 300 and 50
                    // bytes it grows to 100, then 400, then 800; the cap makes it exactly
                    // bodyLength once the body completes, which matters because the whole array is
                    // then decompressed or decrypted.
                    if (bodyPos + copyLength > bodyBuffer.length) {
                        int newLength = (int) Math.min((long) bodyLength,
                                Math.max((long) bodyPos + copyLength, 2L * bodyBuffer.length));
                        bodyBuffer = Arrays.copyOf(bodyBuffer, newLength);
                    }
                    System.arraycopy(buffer, i, bodyBuffer, bodyPos, copyLength);
                    // Skips past the copied bytes; the loop's ++i then lands on the first byte
                    // after them, which may begin the next package.
                    i = i + copyLength - 1;
                    bodyPos += copyLength;

                    if (bodyPos >= bodyLength) {
                        // handle the buffer when one package is ready
                        byte[] bytes = bodyBuffer;
                        // Decompression comes before decryption, the reverse of the encoder's
                        // encrypt-then-compress order.
                        if (rawMessage.isCompress()) {
                            bytes = CompressUtils.decompress(bodyBuffer);
                        }

                        if (bytes.length == 0) {
                            reset();
                            continue;
                        }

                        byte[] decodedBytes = MessageCipher.decrypt(bytes);

                        if (decodedBytes.length == 0) {
                            reset();
                            continue;
                        }

                        rawMessage.setContent(decodedBytes);
                        List<ImMessage> messages = RawMessageParser.parse(rawMessage);
                        if (!messages.isEmpty()) {
                            // Dispatch runs on the feeding thread while the lock is held, so a
                            // slow handler delays the next feed call.
                            ImMessageDispatcher.process(messages);
                        }
                        reset();

                    }
                }
            }
        }
    }

    /**
     * Clears the positions and the partial package but leaves the three four-byte arrays as they
     * are; each is fully overwritten before it is read again.
     */
    private synchronized void reset() {
        magicPos = 0;
        protocolPos = 0;

        compressPos = 0;

        lengthPos = 0;

        bodyLength = -1;
        bodyPos = 0;
        bodyBuffer = null;

        rawMessage = null;
    }
}
