// Stand-in for ACRCloud's ACRCloudExtrTool (ACRCloud Android SDK, not served).
package com.acrcloud.utils;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Audio helpers of ACRCloud. The stand-in has no decoder: decodeAudioFile gives the file's bytes
 * as they are (empty when the file cannot be read), which only the recognizer reads.
 */
public class ACRCloudExtrTool {
    private ACRCloudExtrTool() {
    }

    public static byte[] decodeAudioFile(String fileName, int startSeconds, int audioLenSeconds) {
        try (RandomAccessFile file = new RandomAccessFile(fileName, "r")) {
            byte[] data = new byte[(int) file.length()];
            file.readFully(data);
            return data;
        } catch (IOException e) {
            return new byte[0];
        }
    }
}
