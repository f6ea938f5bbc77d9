/*
 * Builds one outgoing package from a JSON string: the text is turned into bytes and encrypted,
 * compressed only when that pays off, and written after a magic header and three four-byte fields
 * for the compress flag, protocol and body length, the layout StreamDecoder reads back.
 */
package com.miroro.imclient.message.encoder;

import com.miroro.imclient.config.ImClientConfig;
import com.miroro.imclient.log.ImLogger;
import com.miroro.imclient.message.MessageCipher;
import com.miroro.imclient.message.RawMessage;
import com.miroro.imclient.util.ByteUtils;
import com.miroro.imclient.util.CompressUtils;

import java.util.Date;

public class MessageEncoder {
    private static ImLogger LOG = ImClientConfig.getLogger();

    /**
     * Encodes a json string into a {@link RawMessage} package as a byte array
     */
    public static byte[] encode(String jsonString) {
        // Version 1 is the only protocol RawMessageParser accepts.
        int version = 1;
        RawMessage message = new RawMessage();
        message.setProtocol(version);
        LOG.debug("[" + new Date() + "]Send IM message: " + jsonString);
        // Step 1: Encrypt the content
        byte[] bytes = MessageCipher.encrypt(ByteUtils.stringToBytes(jsonString));
        int oldSize = bytes.length;
        byte[] compressedBytes = CompressUtils.compress(bytes);
        // Step 2: Compress it if required
        int compress = oldSize > compressedBytes.length + 50 ? 1 : 0;

        if (compress == 1) {
            bytes = compressedBytes;
        }

        // Step 3: 构造成一个package
        byte[] lengthBytes = ByteUtils.intToBytes(bytes.length);
        byte[] compressBytes = ByteUtils.intToBytes(compress);
        byte[] protocolBytes = ByteUtils.intToBytes(message.getProtocol());

        byte[] sendMessages = new byte[RawMessage.MAGIC_HEADER.length + compressBytes.length +
                protocolBytes.length + lengthBytes.length
                + bytes.length];
        System.arraycopy(RawMessage.MAGIC_HEADER, 0, sendMessages, 0, RawMessage.MAGIC_HEADER.length);
        System.arraycopy(compressBytes, 0, sendMessages, RawMessage.MAGIC_HEADER.length, compressBytes.length);
        System.arraycopy(protocolBytes, 0, sendMessages, RawMessage.MAGIC_HEADER.length + compressBytes.length,
                protocolBytes.length);
        System.arraycopy(lengthBytes, 0, sendMessages, RawMessage.MAGIC_HEADER.length + compressBytes.length +
                protocolBytes.length, lengthBytes.length);
        System.arraycopy(bytes, 0, sendMessages, RawMessage.MAGIC_HEADER.length + compressBytes.length +
                protocolBytes.length + lengthBytes.length,
                bytes.length);

        return sendMessages;
    }
}
