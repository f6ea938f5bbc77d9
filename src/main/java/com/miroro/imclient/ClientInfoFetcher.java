/*
 * Supplies the ClientInfo whose app key, source, version, identify and token fill the IM login
 * message.
 */
package com.miroro.imclient;

public interface ClientInfoFetcher {
    ClientInfo get();
}
