/*
 * Receives the outcome of a call that returns no payload.
 */
package com.miroro.imclient.http;

import com.miroro.imclient.ErrorResponse;

public interface CompletionCallback {
    void onSuccess();

    void onFailure(ErrorResponse errorResponse);
}
