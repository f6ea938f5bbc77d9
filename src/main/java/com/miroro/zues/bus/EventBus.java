package com.miroro.zues.bus;

import android.os.Handler;
import android.os.Looper;

import com.miroro.zues.utils.LogUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import tv.miroro.basis.rxjava.annotation.Subscribe;

/**
 * App-wide event bus. {@link #register} finds the public one-argument methods of the object
 * marked {@link Subscribe}; {@link #post} calls each one whose parameter type accepts the event,
 * on the main thread (directly when posted there, else through the main looper).
 */
public class EventBus {
    private static final String TAG = "EventBus";
    private static final Map<Object, List<Method>> SUBSCRIBERS = new ConcurrentHashMap<>();
    private static Handler mainHandler;

    public static void register(Object subscriber) {
        if (subscriber == null || SUBSCRIBERS.containsKey(subscriber)) {
            return;
        }
        List<Method> methods = new ArrayList<>();
        for (Method method : subscriber.getClass().getMethods()) {
            if (method.isAnnotationPresent(Subscribe.class) && method.getParameterTypes().length == 1) {
                methods.add(method);
            }
        }
        SUBSCRIBERS.put(subscriber, methods);
    }

    public static void unregister(Object subscriber) {
        if (subscriber != null) {
            SUBSCRIBERS.remove(subscriber);
        }
    }

    public static void post(final Object event) {
        if (event == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            dispatch(event);
            return;
        }
        synchronized (EventBus.class) {
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
        }
        mainHandler.post(() -> dispatch(event));
    }

    private static void dispatch(Object event) {
        for (Map.Entry<Object, List<Method>> entry : SUBSCRIBERS.entrySet()) {
            for (Method method : entry.getValue()) {
                if (!method.getParameterTypes()[0].isInstance(event)) {
                    continue;
                }
                // A subscriber unregistered by an earlier handler of this event gets nothing more.
                if (!SUBSCRIBERS.containsKey(entry.getKey())) {
                    break;
                }
                try {
                    method.invoke(entry.getKey(), event);
                } catch (InvocationTargetException e) {
                    LogUtils.error(TAG, "subscriber failed: " + method, e.getCause());
                } catch (IllegalAccessException e) {
                    LogUtils.error(TAG, "subscriber not accessible: " + method, e);
                }
            }
        }
    }
}
