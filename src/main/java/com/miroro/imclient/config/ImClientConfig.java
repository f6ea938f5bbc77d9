/*
 * Holds the client's process-wide settings in static volatile fields: server host and port, API
 * host, and pluggable logger, client info source, listeners, HTTP executor and request signer.
 * Each field starts with a usable default (the Dummy classes, port 8178, empty hosts), so any
 * getter can be read before the application configures anything. Volatile makes each single write
 * visible to other threads at once, but a run of setter calls is not applied as one atomic change.
 * Setters store whatever they receive, including null, without checks.
 */
package com.miroro.imclient.config;

import com.miroro.imclient.ClientInfoFetcher;
import com.miroro.imclient.app.AppImClientStateListener;
import com.miroro.imclient.app.AppImMessageListener;
import com.miroro.imclient.app.AppImUserLiveStatusListener;
import com.miroro.imclient.config.dummy.DummyAppImClientStateListener;
import com.miroro.imclient.config.dummy.DummyAppImMessageListener;
import com.miroro.imclient.config.dummy.DummyAppImUserLiveStatusListener;
import com.miroro.imclient.config.dummy.DummyClientInfoFetcher;
import com.miroro.imclient.config.dummy.DummyLogger;
import com.miroro.imclient.config.dummy.DummyRequestHandler;
import com.miroro.imclient.config.dummy.DummyRequestSigner;
import com.miroro.imclient.http.HttpExecutor;
import com.miroro.imclient.log.ImLogger;

public class ImClientConfig {

    /**
     * Empty by default, and ImSocketClient refuses to connect while it is null or empty, so it
     * must be set before a client is built.
     */
    private volatile static String host = "";
    private volatile static String apiHost = "";
    private volatile static String appKey = "";
    /**
     * ImSocketClient rejects only negative values; a port above 65535 makes InetSocketAddress
     * throw, which is logged as a failed connect.
     */
    private volatile static int port = 8178;
    /**
     * ImSocketClient and ImClientReader copy this into static final fields when those classes
     * initialise, so call setLogger before they are first used or they keep the old logger.
     */
    private volatile static ImLogger logger = new DummyLogger();
    private volatile static ClientInfoFetcher clientInfoFetcher = new DummyClientInfoFetcher();
    private volatile static AppImMessageListener messageListener = new DummyAppImMessageListener();
    private volatile static AppImUserLiveStatusListener userLiveStatusListener = new DummyAppImUserLiveStatusListener();
    private volatile static AppImClientStateListener clientStateListener = new DummyAppImClientStateListener();
    private volatile static HttpExecutor requestHandler = new DummyRequestHandler();
    /**
     * ImSocketClient also copies this once at class initialisation, so a later setRequestSigner
     * does not reach it.
     */
    private volatile static RequestSigner requestSigner = new DummyRequestSigner();

    public static String getHost() {
        return host;
    }

    public static void setHost(String host) {
        ImClientConfig.host = host;
    }

    public static String getApiHost() {
        return apiHost;
    }

    public static void setApiHost(String apiHost) {
        ImClientConfig.apiHost = apiHost;
    }

    public static int getPort() {
        return port;
    }

    public static void setPort(int port) {
        ImClientConfig.port = port;
    }

    public static ImLogger getLogger() {
        return logger;
    }

    public static void setLogger(ImLogger logger) {
        ImClientConfig.logger = logger;
    }

    public static ClientInfoFetcher getClientInfoFetcher() {
        return clientInfoFetcher;
    }

    public static void setClientInfoFetcher(ClientInfoFetcher clientInfoFetcher) {
        ImClientConfig.clientInfoFetcher = clientInfoFetcher;
    }

    public static AppImMessageListener getMessageListener() {
        return messageListener;
    }

    public static void setMessageListener(AppImMessageListener messageListener) {
        ImClientConfig.messageListener = messageListener;
    }

    public static AppImClientStateListener getClientStateListener() {
        return clientStateListener;
    }

    public static void setClientStateListener(AppImClientStateListener clientStateListener) {
        ImClientConfig.clientStateListener = clientStateListener;
    }

    public static HttpExecutor getRequestHandler() {
        return requestHandler;
    }

    public static void setRequestHandler(HttpExecutor requestHandler) {
        ImClientConfig.requestHandler = requestHandler;
    }

    public static AppImUserLiveStatusListener getUserLiveStatusListener() {
        return userLiveStatusListener;
    }

    public static void setUserLiveStatusListener(AppImUserLiveStatusListener userLiveStatusListener) {
        ImClientConfig.userLiveStatusListener = userLiveStatusListener;
    }

    public static RequestSigner getRequestSigner() {
        return requestSigner;
    }

    public static void setRequestSigner(RequestSigner requestSigner) {
        ImClientConfig.requestSigner = requestSigner;
    }
}
