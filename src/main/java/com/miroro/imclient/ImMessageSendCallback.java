/*
 * Receives the outcome of ImClientExecutor.send: onError with the current state code and message,
 * or onSuccess.
 */
package com.miroro.imclient;

import com.miroro.imclient.message.ImMessage;

public interface ImMessageSendCallback {
    void onError(ErrorResponse errorResponse, ImMessage imMessage);

    void onSuccess(ImMessage imMessage);
}
