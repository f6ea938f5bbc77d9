package com.miroro.oasis.bean;

/**
 * Answer of the music recognizer.
 */
public class MusicRecognizeResult {
    private Status status;
    private Metadata metadata;

    public Status getStatus() { return status; }
    public Metadata getMetadata() { return metadata; }

    public static class Status {
        private int code;
        private String msg;

        public int getCode() { return code; }
        public String getMsg() { return msg; }
    }
}
