/*
 * Reports whether a payment succeeded; AliPayManager calls it from a worker thread.
 */
package com.miroro.oasis.toolkit.pay;

public interface PayCallback {

    void onResult(boolean success);
}
