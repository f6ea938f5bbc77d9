/*
 * Receives a typed result on success or an ErrorResponse on failure.
 */
package com.miroro.imclient.http;

import com.miroro.imclient.ErrorResponse;

public interface ResultCallback<T> {
    void onSuccess(T response);

    void onFailure(ErrorResponse errorResponse);
}
