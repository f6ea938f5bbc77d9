package com.miroro.imclient.guard;

import com.miroro.imclient.ImClientExecutor;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Keeps the IM client alive: every 30 seconds it sends a heartbeat and rebuilds or logs in the
 * client when needed, through {@link ImClientExecutor#reConnect()}.
 */
public class ImClientSurviveGuard {

    private static final long PERIOD_SECONDS = 30;

    private ScheduledExecutorService scheduler;

    public void start() {
        scheduler = Executors.newSingleThreadScheduledExecutor();
        scheduler.scheduleWithFixedDelay(ImClientExecutor::reConnect, PERIOD_SECONDS, PERIOD_SECONDS, TimeUnit.SECONDS);
    }

    public void stop() {
        if (scheduler != null) {
            scheduler.shutdownNow();
        }
    }
}
