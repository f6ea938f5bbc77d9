/*
 * Keeps one shared IM socket client and its connection state in static fields. init queues an
 * InitTask on a single-thread executor. The task creates the client if absent or disconnected,
 * starts the survive guard once, and sends a login message while the state is not ready. State
 * code 0 means ready. send refuses with onError until setImClientState stores 0, and every state
 * change is pushed to the configured listener.
 */
package com.miroro.imclient;

import com.miroro.imclient.config.ImClientConfig;
import com.miroro.imclient.guard.ImClientSurviveGuard;
import com.miroro.imclient.log.ImLogger;
import com.miroro.imclient.message.ImMessage;
import com.miroro.imclient.message.category.login.ImLoginMessage;
import com.miroro.imclient.socket.ImSocketClient;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ImClientExecutor {
    private static final ImLogger LOG = ImClientConfig.getLogger();
    /**
     * Empty until setImClientState stores an id.
     */
    private static volatile String IM_CLIENT_ID = "";
    /**
     * Starts at 900; only 0 lets send go through.
     */
    private static volatile int IM_CLIENT_STATE_CODE = ErrorResponse.NOT_CONNECTED_CODE;
    private static volatile String IM_CLIENT_STATE_MESSAGE = ErrorResponse.NOT_CONNECTED_MESSAGE;
    private static Object SYNC_LOCK = new Object();
    private static volatile ImSocketClient IM_CLIENT = null;
    private static volatile ImClientSurviveGuard imClientSurviveGuard;
    /**
     * A single thread, so queued InitTasks run one after another and never overlap each other.
     */
    private static ExecutorService INIT_EXECUTOR_SERVICE = Executors.newSingleThreadExecutor();

    public static void init() {
        synchronized (SYNC_LOCK) {
            // A task is queued unless the client exists, is connected and the state is 0. Repeated
            // calls each queue one, and the task re-checks before acting.
            if (IM_CLIENT == null || !IM_CLIENT.isConnected() || IM_CLIENT_STATE_CODE != 0) {
                LOG.info("[ImClientExecutor] Recreate IM client.");
                INIT_EXECUTOR_SERVICE.submit(new InitTask());
            }
        }
    }

    public static void send(ImMessage message, ImMessageSendCallback callback) {
        // init only queues work, so the state check below sees the state as it stands. A first
        // send with no client, for example, sees 900 and gets onError with the not-connected
        // message.
        if (IM_CLIENT == null || !IM_CLIENT.isConnected()) {
            init();
        }
        if (IM_CLIENT_STATE_CODE != 0) {
            callback.onError(new ErrorResponse(IM_CLIENT_STATE_CODE, IM_CLIENT_STATE_MESSAGE), message);
            return;
        }
        // onSuccess follows directly once IM_CLIENT.send returns. An exception from send reaches
        // the caller and skips the callback.
        IM_CLIENT.send(message);
        callback.onSuccess(message);
    }

    public static void ping() {
        // Nothing is sent before a client has been created.
        if (IM_CLIENT != null) {
            IM_CLIENT.sendHeartbeat();
        }
    }

    public static void reConnect() {
        // Pings the current client first, then queues an InitTask if the client or state is not
        // ready.
        ping();
        init();
    }

    public static void close() {
        // Closes the client but keeps the reference and the stored state. The guard is stopped and
        // cleared so the next InitTask that creates a client starts a fresh one.
        synchronized (SYNC_LOCK) {
            if (IM_CLIENT != null) {
                IM_CLIENT.close();
            }
            if (imClientSurviveGuard != null) {
                imClientSurviveGuard.stop();
                imClientSurviveGuard = null;
            }
        }
    }

    public static void setImClientState(String imClientId, int code, String message) {
        // The id, code and message change together under the lock that init reads under. The
        // listener is then called outside it.
        synchronized (SYNC_LOCK) {
            IM_CLIENT_STATE_CODE = code;
            IM_CLIENT_STATE_MESSAGE = message;
            IM_CLIENT_ID = imClientId;
        }
        // The listener is called on every call, including the two steps InitTask makes, 900 then
        // 901.
        ImClientConfig.getClientStateListener().onStateChanged(code, message);
    }

    public static String getImClientId() {
        return IM_CLIENT_ID;
    }

    private static class InitTask implements Runnable {
        @Override
        public void run() {
            try {
                // Re-checked here because several tasks can be queued for one disconnection; later
                // ones skip creation.
                if (ImClientExecutor.IM_CLIENT == null || !ImClientExecutor.IM_CLIENT.isConnected()) {
                    ImClientExecutor.setImClientState(ErrorResponse.EMPTY_IM_CLIENT_ID, ErrorResponse.NOT_CONNECTED_CODE, ErrorResponse.NOT_CONNECTED_MESSAGE);
                    ImClientExecutor.IM_CLIENT = new ImSocketClient();
                    ImClientExecutor.setImClientState(ErrorResponse.EMPTY_IM_CLIENT_ID, ErrorResponse.NOT_LOGIN_CODE, ErrorResponse.NOT_LOGIN_MESSAGE);
                    ImClientExecutor.LOG.info("[ImClientExecutor] Create IM client success.");
                    if (ImClientExecutor.imClientSurviveGuard == null) {
                        ImClientExecutor.imClientSurviveGuard = new ImClientSurviveGuard();
                        ImClientExecutor.imClientSurviveGuard.start();
                        ImClientExecutor.LOG.info("[ImClientExecutor] survive guard task start success.");
                    }
                }
                // A login is sent only when connected and the state is neither 0 (already ready)
                // nor 403. The fetched ClientInfo is copied field by field into the message.
                if (ImClientExecutor.IM_CLIENT.isConnected() && ImClientExecutor.IM_CLIENT_STATE_CODE != 0 && ImClientExecutor.IM_CLIENT_STATE_CODE != 403) {
                    ClientInfo clientInfo = ImClientConfig.getClientInfoFetcher().get();
                    ImLoginMessage message = new ImLoginMessage();
                    message.setAppKey(clientInfo.getAppKey());
                    message.setAppSource(clientInfo.getAppSource());
                    message.setAppVersion(clientInfo.getAppVersion());
                    message.setIdentify(clientInfo.getIdentify());
                    message.setToken(clientInfo.getToken());
                    ImClientExecutor.IM_CLIENT.send(message);
                    ImClientExecutor.LOG.info("[ImClientExecutor] Send IM login message success.");
                }
            } catch (Exception e) {
                // Any failure is only logged, and the state stays at the last value set, e.g. 900
                // if creating the socket throws.
                ImClientExecutor.LOG.error("[ImClientExecutor] init error.", e);
            }
        }
    }
}
