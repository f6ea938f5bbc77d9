/*
 * Holds the IM client's info fetcher, user info and message listener, copied from a Builder at
 * construction; the fields are package-private, so same-package code reads them directly.
 */
package tv.miroro.athena;

import com.miroro.imclient.ClientInfoFetcher;

import tv.miroro.athena.im.callback.ImMessageListener;
import tv.miroro.athena.model.user.IMUserInfo;

/**
 * ImClient的配置类
 */

public class ImClientConfig {

    ClientInfoFetcher clientInfoFetcher;
    IMUserInfo userInfo;
    ImMessageListener messageListener;

    private ImClientConfig(Builder builder) {
        clientInfoFetcher = builder.clientInfoFetcher;
        userInfo = builder.userInfo;
        messageListener = builder.messageListener;
    }

    public static class Builder{
        ClientInfoFetcher clientInfoFetcher;
        IMUserInfo userInfo;
        ImMessageListener messageListener;

        public Builder setClientInfoFetcher(ClientInfoFetcher fetcher) {
            clientInfoFetcher = fetcher;
            return this;
        }

        public Builder setUserInfo(IMUserInfo userInfo) {
            this.userInfo = userInfo;
            return this;
        }
        /**
         * Each call creates a new config from the builder's current values; anything never set
         * stays null.
         */
        public ImClientConfig build(){
            return new ImClientConfig(this);
        }
    }
}
