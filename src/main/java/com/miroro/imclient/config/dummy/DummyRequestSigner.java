/*
 * Default signer that ignores its input and always returns the same constant string.
 */
package com.miroro.imclient.config.dummy;

import com.miroro.imclient.config.RequestSigner;

import java.util.Map;

public class DummyRequestSigner implements RequestSigner {

    @Override
    public String sign(Map<String, String> data) {
        return "I am wsign";
    }

}
