// Stand-in for iFlytek MSC's InitListener (Msc.jar, not served).
package com.iflytek.cloud;

/**
 * Told when an engine has started, with 0 for success.
 */
public interface InitListener {
    void onInit(int code);
}
