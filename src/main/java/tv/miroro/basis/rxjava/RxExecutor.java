package tv.miroro.basis.rxjava;

import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.plugins.RxJavaPlugins;
import tv.miroro.basis.rxjava.annotation.Subscribe;
import tv.miroro.basis.rxjava.thread.EventThread;
import tv.miroro.internal.core.log.Logger;

/**
 * Runs tasks on the thread an EventThread names, and delivers events to the @Subscribe methods of
 * registered subscribers. A task handed with a CompositeDisposable is added to it, so disposing
 * the container cancels the task.
 */
public class RxExecutor {
    private static final String TAG = "RxExecutor";
    private static final List<Object> subscribers = new CopyOnWriteArrayList<>();

    /**
     * Errors that RxJava cannot deliver (after dispose) are logged instead of crashing the app.
     */
    public static void initRxJavaPlugins() {
        RxJavaPlugins.setErrorHandler(e -> Logger.getInstance().error(TAG, "undeliverable", e));
    }

    public static Disposable post(CompositeDisposable disposables, EventThread thread, Runnable task) {
        return add(disposables, thread.scheduler().scheduleDirect(task));
    }

    public static Disposable postDelayed(CompositeDisposable disposables, EventThread thread, long delay,
                                         TimeUnit unit, Runnable task) {
        return add(disposables, thread.scheduler().scheduleDirect(task, delay, unit));
    }

    public static Disposable schedulePeriodically(CompositeDisposable disposables, EventThread thread,
                                                  long initialDelay, long period, TimeUnit unit, Runnable task) {
        return add(disposables, thread.scheduler().schedulePeriodicallyDirect(task, initialDelay, period, unit));
    }

    private static Disposable add(CompositeDisposable disposables, Disposable d) {
        if (disposables != null) {
            disposables.add(d);
        }
        return d;
    }

    public static void register(Object subscriber) {
        if (!subscribers.contains(subscriber)) {
            subscribers.add(subscriber);
        }
    }

    public static void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }

    /**
     * Hands event to each @Subscribe method, of every registered subscriber, whose parameter type
     * accepts it, on the method's thread.
     */
    public static void dispatch(Object event) {
        for (Object subscriber : subscribers) {
            for (Method m : subscriber.getClass().getMethods()) {
                Subscribe s = m.getAnnotation(Subscribe.class);
                if (s == null || m.getParameterTypes().length != 1
                        || !m.getParameterTypes()[0].isInstance(event)) {
                    continue;
                }
                Runnable delivery = () -> {
                    // A subscriber unregistered before its turn no longer gets the event.
                    if (!subscribers.contains(subscriber)) {
                        return;
                    }
                    try {
                        m.invoke(subscriber, event);
                    } catch (IllegalAccessException | InvocationTargetException e) {
                        Logger.getInstance().error(TAG, "deliver " + m.getName(), e);
                    }
                };
                // Posted on the main thread to a main-thread method: delivered at once.
                if (s.thread() == EventThread.MAIN_THREAD && Looper.myLooper() == Looper.getMainLooper()) {
                    delivery.run();
                } else {
                    post(null, s.thread(), delivery);
                }
            }
        }
    }
}
