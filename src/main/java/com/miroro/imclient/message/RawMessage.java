package com.miroro.imclient.message;

/**
 * A message package with the following format:
 * <table>
 * <tr>
 * <td>MAGIC_HEADER(4)</td>
 * <td>COMPRESS(4)</td>
 * <td>PROTOCOL(4)</td>
 * <td>LENGTH(4)</td>
 * <td>BODY</td>
 * </tr>
 * <tr>
 * <td>MAGIC_HEADER</td>
 * <td>Fixed bytes used to identify a valid package</td>
 * </tr>
 * <tr>
 * <td>COMPRESS</td>
 * <td>1 if the body is compressed</td>
 * </tr>
 * <tr>
 * <td>PROTOCOL</td>
 * <td>Version of protocol belong to the body</td>
 * </tr>
 * <tr>
 * <td>LENGTH</td>
 * <td>Length of BODY</td>
 * </tr>
 * <tr>
 * <td>BODY</td>
 * <td>Encrypted, optionally compressed json string</td>
 * </tr>
 * </table>
 *
 */
public class RawMessage {

    public static final byte[] MAGIC_HEADER = {
            0x7C, 0x31, 0x0C, 0x2D
    };

    private String imClientId = "";

    private int compress = 0;

    private int protocol = -1;

    private byte[] content = null;

    public void setCompress(int compress) {
        this.compress = compress;
    }

    public int getProtocol() {
        return this.protocol;
    }

    public void setProtocol(int protocol) {
        this.protocol = protocol;
    }

    public byte[] getContent() {
        return content;
    }

    public void setContent(byte[] content) {
        this.content = content;
    }

    public boolean isCompress() {
        return compress == 1;
    }

    @Override
    public String toString() {
        return "RawMessage{" +
                "imClientId='" + imClientId + '\'' +
                ", compress=" + compress +
                ", protocol=" + protocol +
                ", content.length=" + (content == null ? "null" : String.valueOf(content.length)) +
                '}';
    }
}
