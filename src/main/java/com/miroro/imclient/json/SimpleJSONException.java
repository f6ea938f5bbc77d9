package com.miroro.imclient.json;

/**
 * Thrown when a source is no valid JSON, or a required value is missing or of another kind.
 */
public class SimpleJSONException extends RuntimeException {

    public SimpleJSONException(String message) {
        super(message);
    }

    public SimpleJSONException(String message, Throwable cause) {
        super(message, cause);
    }
}
