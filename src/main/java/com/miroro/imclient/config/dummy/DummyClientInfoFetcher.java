/*
 * Default client info source: each call builds a new ClientInfo filled with fixed token, app key,
 * source, version and identify values, so calls share no state.
 */
package com.miroro.imclient.config.dummy;

import com.miroro.imclient.ClientInfo;
import com.miroro.imclient.ClientInfoFetcher;

public class DummyClientInfoFetcher implements ClientInfoFetcher {
    @Override
    public ClientInfo get() {
        ClientInfo clientInfo = new ClientInfo();
        clientInfo.setToken("YOUR_TOKEN");
        clientInfo.setAppKey("CSAndroid");
        clientInfo.setAppSource("测试渠道505");
        clientInfo.setAppVersion("2.2");
        clientInfo.setIdentify("1314");
        return clientInfo;
    }
}
