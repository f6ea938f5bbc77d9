package com.miroro.zues.bus;

import tv.miroro.basis.rxjava.RxExecutor;
import tv.miroro.basis.rxjava.annotation.Subscribe;

/**
 * The app's event bus: objects register to have their {@link Subscribe} methods called with the
 * posted events whose type they accept, on the thread each method names.
 */
public class EventBus {
    public static void register(Object subscriber) {
        RxExecutor.register(subscriber);
    }

    public static void unregister(Object subscriber) {
        RxExecutor.unregister(subscriber);
    }

    public static void post(Object event) {
        RxExecutor.dispatch(event);
    }
}
