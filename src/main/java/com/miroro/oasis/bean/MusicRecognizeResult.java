/*
 * Unlike the API answers, this does not extend BaseResponse, so success is read from status.code
 * instead. Status exposes only its code, because msg has no getter. Each Humming pairs a title
 * with a double score.
 */
package com.miroro.oasis.bean;

import java.util.List;

/**
 * Answer of the music (humming) recognizer: {"status": {"code", "msg"}, "metadata": {"humming":
 * [{"title", "score"}]}}, code 0 on success.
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
    }

    public static class Metadata {
        private List<Humming> humming;

        public List<Humming> getHumming() { return humming; }
    }

    public static class Humming {
        private String title;
        private double score;

        public String getTitle() { return title; }
        public double getScore() { return score; }
    }
}
